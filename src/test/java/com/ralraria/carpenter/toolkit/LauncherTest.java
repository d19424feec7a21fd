/*
 * Checks the launcher Carpenter as it comes up under Robolectric, where the licence check ends
 * refused. The tests cover the status text, the unlicensed dialog and its two buttons, and the
 * message shown for an application error. Every test starts from freshProcess and a launcher built
 * by AppRun.
 */
package com.ralraria.carpenter.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.android.vending.licensing.LicenseCheckerCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Carpenter launcher;

    @Before
    public void start() {
        AppRun.freshProcess();
        launcher = AppRun.launcher().get();
    }

    private String status() {
        return ((TextView) launcher.findViewById(R.id.status_text)).getText().toString();
    }

    @Test
    public void refusedLicenceShowsStatusAndUnlicensedDialog() {
        assertEquals(launcher.getString(R.string.dont_allow), status());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
        // Five intents, one for each AppRun tool index from PLUMB to PROTRACTOR.
        assertEquals(5, Carpenter.toolIntents.length);
    }

    @Test
    public void buyOpensTheMarketPageOfThisPackage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // The positive button leaves the launcher running and starts a view intent, which the
        // shadow activity records.
        Intent market = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(market);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("http://market.android.com/details?id=com.ralraria.carpenter.toolkit", market.getDataString());
    }

    @Test
    public void quitFinishesTheLauncher() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void applicationErrorShowsTheFormattedCode() {
        // Calls the private licence callback directly, the way the checker would report an error.
        LicenseCheckerCallback callback = ReflectionHelpers.getField(launcher, "licenseCallback");
        callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED);
        AppRun.idle();
        // The status is the application_error format string with the name of the enum constant
        // filled in.
        assertEquals(String.format(launcher.getString(R.string.application_error), "NOT_MARKET_MANAGED"), status());
    }
}
