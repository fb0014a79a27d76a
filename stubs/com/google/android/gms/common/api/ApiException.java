// Stand-in for Google sign-in (not served here): signs in one local player on this device.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    /**
     * Takes a message; the SDK's takes a Status.
     */
    public ApiException(String message) {
        super(message);
    }
}
