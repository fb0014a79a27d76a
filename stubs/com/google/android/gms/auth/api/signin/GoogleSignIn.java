// Stand-in for Google sign-in (not served here): signs in one local player on this device.
// The player is signed in for the app that asked, and stays so while that app runs.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static Context askingApp;
    private static Context signedInApp;
    private static GoogleSignInAccount account;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        askingApp = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    /** No data means the sign-in screen was cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || askingApp == null) {
            return Task.forException(new ApiException("Sign-in was cancelled"));
        }
        // Any non-null intent signs in; the SDK reads the result's extras.
        signedInApp = askingApp;
        account = new GoogleSignInAccount("local_player", "Player");
        return Task.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return context.getApplicationContext() == signedInApp ? account : null;
    }
}
