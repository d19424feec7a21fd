/*
 * Groups the alert API: refresh passes straight to the AlertManager singleton, and three nested
 * interfaces describe where alerts come from, what an alert can report and do, and how a dialog is
 * shown.
 */
package com.tormerio.app.alerts;

import android.app.Activity;
import android.content.DialogInterface;

import com.tormerio.app.alerts.impl.AlertManager;

import java.util.List;

/** Alert 的主要管理类. */

public class Alerts {

    /**
     * 刷新 Alert 状态.
     */
    public static void refresh() {
        AlertManager.getInstance().refresh();
    }


    /**
     * 自定义 Alert 对象来源.
     */
    public interface AlertSource {

        List<AlertItem> getAlerts(int weeksToExpire);
    }


    /**
     * Alert 接口.
     */
    public interface AlertItem {

        boolean isAvailable();

        boolean isShown();

        void show();
    }


    /** Alert 弹窗接口 */
    public interface AlertDialogShower {

        boolean showDialog(Activity activity, String alertText, String listItemsTitle
                , String cancelButtonText, List<String> buttonsText, List<DialogInterface.OnClickListener> buttonsListener);
    }

}
