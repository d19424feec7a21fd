/*
 * Keeps per-session task data fetched from a server, keyed by task name, and reports task events
 * back. The private constructor of the eager singleton registers two observers. Session start may
 * call fetchTasks, which empties the map, sends a GET and fills the map from the response; session
 * end cancels any fetch still running and empties the map. getTaskContent and sendEvent read the
 * map, so they only find tasks between a finished fetch and the next session end, and the
 * connection field is shared by fetchTasks and the session-end observer.
 */
package com.tormerio.app.rtot;

import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.info.AppInfo;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.connection.HSHttpConnection;
import com.tormerio.commons.connection.HSServerAPIConnection;
import com.tormerio.commons.connection.httplib.HttpRequest;
import com.tormerio.commons.country.CountryManager;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationObserver;
import com.tormerio.commons.utils.DataBundle;
import com.tormerio.commons.utils.ErrorInfo;
import com.tormerio.commons.utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtotManager {

    /**
     * Created eagerly, so the session observers are registered as soon as the class is
     * initialised.
     */
    private static final RtotManager INSTANCE = new RtotManager();
    private static final String BASE_URL = "http://server.example/api/";

    /**
     * Written by the fetch callback, read by getTaskContent and sendEvent, and emptied by
     * clearTasks.
     */
    private final Map<String, RtotTask> tasks = new ConcurrentHashMap<>();

    /**
     * Holds only the task fetch in flight; sendEvent uses its own local connection.
     */
    private HSServerAPIConnection connection;


    private RtotManager() {

        // register session start event
        NotificationObserver notification = new NotificationObserver() {
            @Override
            public void onReceive(String eventName, DataBundle info) {
                // Any exception here, such as from reading the config, is swallowed and the fetch
                // is skipped.
                try {
                    int percentage = ConfigManager.getUserPercentage();
                    int configPercentage = ConfigManager.getInteger(0, new String[]{"libRtot", "RequestPercentage"});
                    List tasksConfig = ConfigManager.getList("libRtot", "Tasks");
                    if (Logger.isDebugging()) {
                        Logger.debug("Rtot percentage " + percentage + " < " + configPercentage + " ?");
                        Logger.debug("Rtot config tasks " + tasksConfig.size());
                    }
                    // Fetches only when the user's percentage is below the configured one and
                    // tasks are configured; a user at 30 fetches with a config of 50 but not with
                    // 20, and the default config of 0 excludes any user at 0 or above.
                    if (percentage < configPercentage && tasksConfig.size() > 0) {
                        fetchTasks();
                    }
                } catch (Exception ignored) {
                }
            }
        };
        NotificationCenter.addObserver("hs.diverse.session.SESSION_START", notification);

        // register session end event
        notification = new NotificationObserver() {
            @Override
            public void onReceive(String notificationName, DataBundle info) {
                // A fetch still in flight is cancelled, so its response can't fill the tasks
                // after the session.
                if (connection != null) {
                    connection.cancel();
                    connection = null;
                }
                // After this, getTaskContent returns an empty object and sendEvent sends nothing
                // until the next fetch fills the map.
                clearTasks();
            }
        };
        NotificationCenter.addObserver("hs.diverse.session.SESSION_END", notification);
    }


    public static RtotManager getInstance() {
        return INSTANCE;
    }

    public static JSONObject getTaskContent(String task) {
        RtotTask rtotTask = RtotManager.getInstance().getTask(task);
        JSONObject content = rtotTask != null ? rtotTask.getContent() : null;
        // Never returns null: an unknown task or missing content yields a new empty JSONObject.
        return content != null ? content : new JSONObject();
    }


    public static void sendEvent(String task, final String action) {
        RtotTask rtotTask = RtotManager.getInstance().getTask(task);
        // Events for tasks not in the current map are dropped without a request.
        if (rtotTask == null) {
            return;
        }

        JSONObject params = RtotManager.getInstance().buildBaseParams();
        try {
            params.put("task", rtotTask.getTaskName());
            params.put("test_id", rtotTask.getTestId());
            params.put("content_id", rtotTask.getContentId());
            params.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Logger.isDebugging()) {
            Logger.log("rtot", BASE_URL + "event?" + params);
        }

        final HSServerAPIConnection serverAPIConnection = new HSServerAPIConnection(BASE_URL + "event", HttpRequest.Method.GET, params);
        // The request is started from a task posted to the main looper, whatever thread sendEvent
        // was called on, and its result is not checked.
        new Handler(HSApplication.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                serverAPIConnection.startAsync();
            }
        });
    }


    /**
     * Whether the HS Http response is success.
     */
    private boolean isSuccessResponse(HSHttpConnection connection) {
        // Success needs both a succeeded connection and a meta.code of 200 in the body; a missing
        // meta or code reads as 0 and fails.
        if (connection.isSucceeded()) {
            JSONObject response = connection.getBodyJSON();
            if (response != null) {
                JSONObject meta = response.optJSONObject("meta");
                if (meta != null) {
                    int code = meta.optInt("code");
                    if (code == 200) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private RtotTask getTask(String task) {
        return tasks != null ? tasks.get(task) : null;
    }


    /**
     * 构造基本的请求参数.
     * <p>
     * app_id: 应用ID, 用于识别具体的应用; <br>
     * platform: android;
     */
    private JSONObject buildBaseParams() {
        JSONObject params = new JSONObject();
        try {
            // The app id defaults to 0 when not configured.
            int appId = ConfigManager.getInteger(0, new String[]{"libCommons", "AppID"});
            params.put("app_id", appId);
            params.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     * 构造请求 task 数据的参数.
     * <p>
     * country: 国家代号; <br>
     * version: 版本号; <br>
     * capacity: 配置中的 tasks 名称数组, 为空时不加入.
     */
    private JSONObject buildRequestParams() {
        JSONObject params = buildBaseParams();
        try {
            params.put("country", CountryManager.getInstance().getCountryCode());
            params.put("version", AppInfo.getVersionName());
            JSONArray tasksArray = new JSONArray();
            List<String> tasksConfig = (List<String>) (List) ConfigManager.getList("libRtot", "Tasks");
            for (String task : tasksConfig) {
                tasksArray.put(task);
            }
            if (tasksArray.length() > 0) {
                params.put("capacity", tasksArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


    private void clearTasks() {
        if (Logger.isDebugging()) {
            Logger.debug("Clear tasks content");
        }
        tasks.clear();
    }


    private void fetchTasks() {
        // A previous fetch is cancelled so only the newest response can fill the map.
        if (connection != null) {
            connection.cancel();
            connection = null;
        }

        JSONObject params = buildRequestParams();
        if (Logger.isDebugging()) {
            Logger.log("rtot", BASE_URL + "get?" + params);
        }

        // Cleared before the new request, so tasks from an earlier fetch are not served while this
        // one is pending or after it fails.
        clearTasks();

        connection = new HSServerAPIConnection(BASE_URL + "get", HttpRequest.Method.GET, params);
        connection.setConnectionFinishedListener(new HSHttpConnection.OnConnectionFinishedListener() {
            @Override
            public void onConnectionFinished(HSHttpConnection hsConnection) {
                if (Logger.isDebugging()) {
                    Logger.log("rtot", "get response: " + hsConnection.getBodyJSON());
                }
                if (isSuccessResponse(hsConnection)) {
                    JSONObject response = hsConnection.getBodyJSON();
                    JSONArray data = response.optJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject task = data.optJSONObject(i);
                            if (task != null) {
                                String taskName = task.optString("task");
                                String testId = task.optString("test_id");
                                JSONObject content = task.optJSONObject("content");
                                // An entry is kept only with a non-empty task and test_id and a
                                // content object holding a non-empty content_id; other entries are
                                // skipped, and a later entry with the same task name replaces an
                                // earlier one.
                                if (!TextUtils.isEmpty(taskName) && !TextUtils.isEmpty(testId) && content != null) {
                                    String contentId = content.optString("content_id");
                                    if (!TextUtils.isEmpty(contentId)) {
                                        RtotManager.this.tasks.put(taskName, new RtotTask(taskName, testId, contentId, content));
                                    }
                                }
                            }
                        }
                    }
                }
                // Sent whether or not the response passed the checks, so listeners must call
                // getTaskContent and handle an empty object.
                NotificationCenter.sendNotification("rtot_get_task_content_finished");
            }

            @Override
            public void onConnectionFailed(HSHttpConnection hsConnection, ErrorInfo error) {
                // Failure sends the same notification as success, so listeners can't tell them
                // apart; after a failure the map stays empty.
                NotificationCenter.sendNotification("rtot_get_task_content_finished");
                if (Logger.isDebugging()) {
                    Logger.log("rtot", "get failed: " + error);
                }
            }
        });

        connection.startAsync();
    }


    /**
     * Empty; it can only be called on the singleton, whose construction has already registered the
     * session observers.
     */
    public void init() {
    }

}
