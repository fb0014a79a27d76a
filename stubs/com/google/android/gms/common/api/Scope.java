// Stand-in for Google sign-in (not served here): signs in one local player on this device.
package com.google.android.gms.common.api;

public class Scope {

    /**
     * The URI is dropped; the SDK's Scope keeps it.
     */
    public Scope(String scopeUri) {
    }
}
