/*
 * Stand-in for the Android licence library's obfuscator (the library can't be had here). The
 * stand-in checker stores nothing, so it keeps nothing. See README: stubs/.
 */
package com.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
