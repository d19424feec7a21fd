/*
 * Stand-in for Google Play services' API client (not to be had here): it only keeps whether it is
 * connected, for the app-indexing stand-in. See README: stubs/.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private boolean connected;

    public void connect() {
        // Connected at once; the library connects asynchronously and reports through callbacks.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
