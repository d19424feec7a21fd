/*
 * Stand-in for the Android licence library's checker (the library and its licence server can't be
 * had here). It always refuses: every check answers dontAllow on the main thread, as the answer of
 * a licence server would arrive. Nothing passes it. See README: stubs/.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                // Always refuses, unlike the library, which asks the licensing service and answers
                // by its policy.
                callback.dontAllow();
            }
        });
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
