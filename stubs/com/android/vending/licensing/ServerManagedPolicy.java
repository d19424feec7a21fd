/*
 * Stand-in for the Android licence library's server-managed policy (the library can't be had
 * here). See README: stubs/.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    /**
     * Ignores both arguments, unlike the library's policy.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
