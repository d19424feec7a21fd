/*
 * Launcher screen that checks the app's license and, when the check allows, opens one of five tool
 * screens chosen by the saved launch state, then closes itself. onCreate loads animations and the
 * launch state, builds the tool intents, finds the status views, builds the license checker and
 * starts an app-indexing view action. It then starts the check, whose answer arrives in
 * LicenseResponder. Status updates go through showStatus, which posts to the handler made in
 * onCreate. A denied check shows dialog 0, offering buy or quit. onStop ends the indexing action,
 * disconnects the client and finishes the activity.
 */
package com.ralraria.carpenter.toolkit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.levelbar.Level;
import com.ralraria.carpenter.toolkit.orientation.RotateAnimations;
import com.ralraria.carpenter.toolkit.plumbbob.Plumb;
import com.ralraria.carpenter.toolkit.protractor.Protractor;
import com.ralraria.carpenter.toolkit.ruler.Ruler;
import com.ralraria.carpenter.toolkit.surfacebar.Surface;
import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.commons.utils.Logger;

public class Carpenter extends HSActivity {
    /**
     * Set to true here on pause and by CarpenterTools when Back is pressed.
     */
    public static boolean exitRequested = true;
    /**
     * Made visible by checkLicense and hidden again by showStatus once an answer arrives.
     */
    private static ProgressBar progressBar;
    public static boolean toolsEnabled = true;
    private Handler handler;
    private TextView statusText;
    /**
     * Indexed by CarpenterSettings.launchState in allow(), so that value must lie in 0..4 or
     * startActivity is never reached.
     */
    public static Intent[] toolIntents;
    private LicenseChecker licenseChecker;
    private LicenseCheckerCallback licenseCallback;
    private GoogleApiClient apiClient;
    private Uri siteUri;
    private String indexTitle, indexDesc;
    private static final byte[] salt = new byte[] {};

    /**
     * Posts to the handler instead of touching views directly, so the text and both progress
     * indicators change on the handler's thread; handler must already exist, so this works only
     * after onCreate.
     */
    private void showStatus(final String str) {
        handler.post(new Runnable() {
            public void run() {
                statusText.setText(str);
                progressBar.setVisibility(View.INVISIBLE);
                setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    /**
     * Shows the progress indicators first; the checker then reports to licenseCallback, whose
     * methods call showStatus to hide them again.
     */
    private void checkLicense() {
        setProgressBarIndeterminateVisibility(true);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(R.string.checking_license);
        licenseChecker.checkAccess(licenseCallback);
    }

    /**
     * Builds a new, equal action on each call, so onStart-time and onStop-time calls describe the
     * same page with the same title, description and URI.
     */
    public Action createViewAction() {
        Thing object = new Thing.Builder().setName(indexTitle)
                .setDescription(indexDesc)
                .setUrl(siteUri).build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        siteUri = Uri.parse("http://www.toolmaker.example/com.example.carpenter.toolkit");
        indexTitle = getString(R.string.carpenter_index_title);
        indexDesc = getString(R.string.carpenter_index_desc);

        // Loaded before the intents are built; launchState read here is the value allow() later
        // uses to pick the tool.
        RotateAnimations.loadAnimations(this);
        CarpenterSettings.loadLaunchState(this);

        // Slot order must match the launchState values: 0 plumb, 1 surface, 2 level, 3 ruler, 4
        // protractor.
        toolIntents = new Intent[5];
        toolIntents[0] = new Intent(this, Plumb.class);
        toolIntents[1] = new Intent(this, Surface.class);
        toolIntents[2] = new Intent(this, Level.class);
        toolIntents[3] = new Intent(this, Ruler.class);
        toolIntents[4] = new Intent(this, Protractor.class);

        setContentView(R.layout.mainlvl);
        // Both views must be found before checkLicense writes to them.
        statusText = (TextView) findViewById(R.id.status_text);
        progressBar = (ProgressBar) findViewById(R.id.widget110);

        handler = new Handler();
        
        String androidId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        licenseCallback = new LicenseResponder();
        licenseChecker = new LicenseChecker(
                this, new ServerManagedPolicy(
                this, new AESObfuscator(
                    salt, getPackageName(), androidId)
                ), ""
                );
        // The client is connected and the view action started before the license check begins.
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, createViewAction());
        checkLicense();
    }

    private class LicenseResponder implements LicenseCheckerCallback {
        public void allow() {
            // With debug logging on, the tool opens even while this screen is finishing. The tool
            // starts before finish() so the launcher drops out of the back stack.
            if (Logger.isDebugging() || !isFinishing()) {
                startActivity(toolIntents[CarpenterSettings.launchState]);
                showStatus(getString(R.string.allow));
                finish();
            }
        }

        public void dontAllow() {
            if (!isFinishing()) {
                // Dialog id 0 is built by onCreateDialog.
                showStatus(getString(R.string.dont_allow));
                showDialog(0);
            }
        }

        public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
            if (!isFinishing()) {
                // The format resource receives the error code enum value.
                String result = String.format(getString(R.string.application_error), errorCode);
                showStatus(result);
            }
        }
    }

    /**
     * The id is ignored, so every dialog id yields this same buy-or-quit dialog.
     */
    protected Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(this)
            .setTitle(R.string.unlicensed_dialog_title)
            .setMessage(R.string.unlicensed_dialog_body)
            .setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the store page for this package; the activity is not finished here.
                    Intent marketIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                    startActivity(marketIntent);
                }
            })
            .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .create();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Lets the checker release its connection to the licensing service.
        licenseChecker.onDestroy();
    }

    /**
     * Empty body without super or setIntent, so a new intent sent to a running instance is ignored
     * and getIntent() keeps the first one.
     */
    protected void onNewIntent(Intent intent) {
    }

    protected void onPause() {
        super.onPause();
        exitRequested = true;
    }

    protected void onStop() {
        super.onStop();
        // A freshly built action matching the one passed to start in onCreate.
        AppIndex.AppIndexApi.end(apiClient, createViewAction());
        apiClient.disconnect();
        // The launcher never stays alive once stopped; returning to the app starts it anew.
        finish();
    }
}
