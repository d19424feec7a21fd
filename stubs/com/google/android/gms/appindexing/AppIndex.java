/*
 * Stand-in for Google app indexing (the service can't be had here): start and end only log the
 * action, on a connected client. See README: stubs/.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {
    public static final Object API = new Object();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        /**
         * Only logs; the library's start returns a PendingResult from the indexing service.
         */
        public void start(GoogleApiClient client, Action action) {
            if (client.isConnected()) {
                Log.i("AppIndex", "start " + action);
            }
        }

        public void end(GoogleApiClient client, Action action) {
            if (client.isConnected()) {
                Log.i("AppIndex", "end " + action);
            }
        }
    }
}
