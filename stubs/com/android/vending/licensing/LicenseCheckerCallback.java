/*
 * Stand-in for the Android licence library's callback (the library can't be had here).
 * See README: stubs/.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow();

    void dontAllow();

    void applicationError(ApplicationErrorCode errorCode);

    enum ApplicationErrorCode {
        /**
         * Only one value, where the library's enum has several error codes.
         */
        NOT_MARKET_MANAGED
    }
}
