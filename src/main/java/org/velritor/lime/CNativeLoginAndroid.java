/*
 * Bridges Google Play Games sign-in to Haxe code and keeps all of its state in static fields.
 * onCreate must run first to build the GoogleApiClient, and the extension must set m_View before
 * any callback fires. login() starts a connection, and the outcome arrives asynchronously:
 * onConnected sends the player ID, while onConnectionFailed either maps the error code to a string
 * or opens a resolution screen. The result of that screen comes back through
 * processActivityResult, which can call login(0) again. Every report to Haxe goes through
 * callBackToHaxe, which queues the call on the GLSurfaceView's rendering thread.
 */
package org.velritor.lime;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Registers itself with the client for both connection outcomes, so a single instance handles
 * success, suspension and failure.
 */
class CNativeLoginAndroid implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {
    /**
     * The activity passed to onCreate; package lookups, availability checks and resolution intents
     * all use it.
     */
    public static FragmentActivity m_Activity;
    public static Context m_Context;
    public static GoogleApiClient m_GoogleApiClient;
    public static GLSurfaceView m_View;
    /**
     * Nonzero lets onConnectionFailed launch the resolution UI, while zero makes it report
     * ServiceMissing instead.
     */
    public static int m_nShowInstallDlg;

    /**
     * Request code given to startResolutionForResult; processActivityResult ignores any other
     * request code.
     */
    private static int REQUEST_RESOLVE_ERROR = 2000;
    /**
     * Result codes that processActivityResult treats as the user cancelling the resolution screen.
     */
    private static int REQUEST_CANCELED = 10002;
    private static int REQUEST_CANCELED2 = 0;
    /**
     * Same value as Activity.RESULT_OK; only this code can trigger the automatic retry.
     */
    private static int REQUEST_OK = -1;

    /**
     * Must be set through setHaxeCB before any callback runs, because the queued runnables
     * dereference it without a check.
     */
    public static HaxeObject m_Callback = null;

    /**
     * Builds the client with the Games API only and does not connect; login() does that later.
     */
    public void onCreate(FragmentActivity Activity) {
        m_Activity = Activity;

        // Create the Google API Client with access to Games
        m_GoogleApiClient = new GoogleApiClient.Builder(Activity)
                .addApi(Games.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Stores the dialog flag before connecting because onConnectionFailed reads it when the
     * asynchronous result arrives.
     */
    public static void login(int nShowInstallDlg) {
        m_nShowInstallDlg = nShowInstallDlg;
        m_GoogleApiClient.connect();
    }

    public static void setHaxeCB(HaxeObject CB) {
        Log.i("nativeLogin", "setHaxeCB works");
        m_Callback = CB;
    }

    /**
     * The call runs later on the GL thread rather than on the caller's thread, so Haxe code sees
     * it in its own thread context.
     */
    public static void callBackToHaxe(final String Function) {
        m_View.queueEvent(new Runnable() { public void run() { m_Callback.call0(Function); } });
    }

    public static void callBackToHaxe(final String Function, final String szVal1 ) {
        m_View.queueEvent( new Runnable() { public void run() { m_Callback.call1(Function, szVal1); } });
    }

    /**
     * A resolvable failure is handled first, whatever its error code, so the code-by-code chain
     * below only sees failures without a resolution; a code outside the chain produces no callback
     * at all.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {

            // Zero flag: this is also the state after the retry login(0) in processActivityResult,
            // so a second resolvable failure reports ServiceMissing rather than opening the screen
            // again.
            if(m_nShowInstallDlg == 0) {
                callBackToHaxe("onFailed", "ServiceMissing");
            } else {

                // Ask the user to resolve the error.
                try {
                    Log.i("nativeLogin", "Completing the connection requires some form of resolution."); 
                    // The result of this screen returns through the activity's onActivityResult,
                    // which the extension forwards to processActivityResult with this request
                    // code.
                    result.startResolutionForResult(m_Activity, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // Let's try connecting again.
                    m_GoogleApiClient.connect();
                }

            }

        } else if (result.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            // One of the API components you attempted to connect to is not available.
            Log.i("nativeLogin", "One of the API components you attempted to connect to is not available.");
            callBackToHaxe("onFailed", "ApiUnavailable");
        } else if (result.getErrorCode() == ConnectionResult.CANCELED) {
            // The google play games dialog has been cancelled.
            callBackToHaxe("onFailed", "CanceledByUser");
        } else if (result.getErrorCode() == ConnectionResult.DEVELOPER_ERROR) {
            // There is something misconfigured in the app.
            Log.i("nativeLogin", "The application is misconfigured.");
            callBackToHaxe("onFailed", "DeveloperError");
        } else if (result.getErrorCode() == ConnectionResult.INTERNAL_ERROR) {
            // An internal error occurred.
            Log.i("nativeLogin", "An internal error occurred.");
            callBackToHaxe("onFailed", "InternalError");
        } else if (result.getErrorCode() == ConnectionResult.INTERRUPTED) {
            // An interrupt occurred while waiting for the connection to complete.
            Log.i("nativeLogin", "An interrupt occurred while waiting for the connection complete.");
            callBackToHaxe("onFailed", "Interrupted");
        } else if (result.getErrorCode() == ConnectionResult.INVALID_ACCOUNT) {
            // The client attempted to connect to the service with an invalid account name specified.
            Log.i("nativeLogin", "The client attempted to connect to the service with an invalid account name specified.");
            callBackToHaxe("onFailed", "InvalidAccount");
        } else if (result.getErrorCode() == ConnectionResult.LICENSE_CHECK_FAILED) {
            // The application is not licensed to the user.
            Log.i("nativeLogin", "The application is not licensed to the user.");
            callBackToHaxe("onFailed", "LicenseCheckFailed");
        } else if (result.getErrorCode() == ConnectionResult.NETWORK_ERROR) {
            // Several errors could explain this one
            Log.i("nativeLogin", "A network error occurred.");
            callBackToHaxe("onFailed", "NetworkError");
        } else if (result.getErrorCode() == ConnectionResult.SERVICE_INVALID) {
            // The version of the Google Play services installed on this device is not authentic.
            Log.i("nativeLogin", "The version of the Google Play services installed on this device is not authentic.");
            callBackToHaxe("onFailed", "ServiceInvalid");
        } else if (result.getErrorCode() == ConnectionResult.SERVICE_MISSING) {
            // Google Play services is missing on this device.
            Log.i("nativeLogin", "Google Play services is missing on this device.");
            callBackToHaxe("onFailed", "ServiceMissing");
        } else if (result.getErrorCode() == ConnectionResult.SERVICE_MISSING_PERMISSION) {
            // Google Play services lacks one or more required permissions.
            Log.i("nativeLogin", "Google Play service doesn't have one or more required permissions.");
            callBackToHaxe("onFailed", "ServiceMissingPermission");
        } else if (result.getErrorCode() == ConnectionResult.SERVICE_UPDATING) {
            // Google Play service is currently updating, so may not be available.
            Log.i("nativeLogin", "Google Play service is currently being updated on this device.");
            callBackToHaxe("onFailed", "ServiceUpdating");
        } else if (result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            // The installed version of Google Play services is out of date.
            Log.i("nativeLogin", "The installed version of Google Play services is out of date.");
            callBackToHaxe("onFailed", "ServiceVersionUpdateRequired");
        } else if (result.getErrorCode() == ConnectionResult.SIGN_IN_FAILED) {
            // The sign-in attempt failed.
            Log.i("nativeLogin", "The client attempted to connect to the service but the user is not signed in.");
            callBackToHaxe("onFailed", "SignInFailed");
        } else if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
            // The user is not signed in.
            Log.i("nativeLogin", "The client attempted to connect to the service but the user is not signed in.");
            callBackToHaxe("onFailed", "SignInRequired");
        } else if (result.getErrorCode() == ConnectionResult.TIMEOUT) {
            // The timeout was exceeded while waiting for the connection to complete.
            Log.i("nativeLogin", "The timeout was exceeded while waiting for the connection to complete.");
            callBackToHaxe("onFailed", "TimeOut");
        }
    }

    /**
     * Only logs; Haxe gets no notification when the connection is suspended.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i("test", "onConnectionSuspended");
    }

    /**
     * Runs once connect() succeeds and sends the current player ID string as the single argument
     * of onLoginSuccess.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Pass the player id to Haxe.
        String szPlayerID = Games.Players.getCurrentPlayerId(m_GoogleApiClient);
        callBackToHaxe("onLoginSuccess", szPlayerID);
    }

    /**
     * Returns the enabled flag of the Play Games package, or false when the package is not
     * installed at all.
     */
    public static boolean isGooglePlayEnabled() {
        PackageManager packageManager = m_Activity.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo("com.google.android.play.games", 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The result depends only on whether the package lookup throws; the loaded label does not
     * affect it.
     */
    public static boolean isGooglePlayInstalled() {
        PackageManager pm = m_Activity.getPackageManager();
        boolean app_installed = false;
        try {
           PackageInfo info = pm.getPackageInfo("com.google.android.play.games", PackageManager.GET_ACTIVITIES);
           String label = (String) info.applicationInfo.loadLabel(pm);
           app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
           app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Has side effects: each of the four listed statuses sends an onFailed callback and returns
     * false. Every other status, including success, returns true without a callback.
     */
    public static boolean isGoogleServicesInstalled() {
        boolean bGoodsToGo = false;
        GoogleApiAvailability inst = GoogleApiAvailability.getInstance();
        int result = inst.isGooglePlayServicesAvailable(m_Activity);

        if(result == ConnectionResult.SERVICE_MISSING) {
            Log.i("nativeLogin", "Google Play services is missing on this device.");
            callBackToHaxe("onFailed", "ServiceMissing");
        }else if(result == ConnectionResult.SERVICE_UPDATING) {
            Log.i("nativeLogin", "Google Play service is currently being updated on this device.");
            callBackToHaxe("onFailed", "ServiceUpdating");
        } else if(result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            Log.i("nativeLogin", "The installed version of Google Play services is out of date.");
            callBackToHaxe("onFailed", "ServiceVersionUpdateRequired");
        } else if(result == ConnectionResult.SERVICE_INVALID) {
            Log.i("nativeLogin", "The version of the Google Play services installed on this device is not authentic.");
            callBackToHaxe("onFailed", "ServiceInvalid");
        }else{
            bGoodsToGo = true;
        }
        
        return bGoodsToGo;
    }

    /**
     * Only the resolution request code is handled. The checks run in order: app missing, app
     * disabled, a cancel result code, then a success result code. For example, requestCode 2000
     * with resultCode -1 and an idle client calls login(0).
     */
    public static void processActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("nativeLogin", requestCode + " " + resultCode);
        if(requestCode == REQUEST_RESOLVE_ERROR) {
            if(!isGooglePlayInstalled()) {
                // The google play games dialog has been cancelled.
                Log.i("nativeLogin", "The google play games dialog has been cancelled.");
                callBackToHaxe("onFailed", "CanceledByUser");
            } else if(!isGooglePlayEnabled()) {
                // The google play games dialog has been cancelled.
                Log.i("nativeLogin", "The google play games dialog has been cancelled.");
                callBackToHaxe("onFailed", "CanceledByUser");
            } else if(resultCode == REQUEST_CANCELED || resultCode == REQUEST_CANCELED2) {
                // The google play games dialog has been cancelled.
                Log.i("nativeLogin", "The google play games dialog has been cancelled.");
                Log.i("nativeLogin", "This might be due to the fact that Google likes to use @googlemail.com instead of @gmail.com for some google accounts when testing.");
                callBackToHaxe("onFailed", "CanceledByUser");
            } else if (resultCode == REQUEST_OK && !m_GoogleApiClient.isConnecting() && !m_GoogleApiClient.isConnected()) {
                Log.i("nativeLogin", "Succesfully logging into Google Play Games");
                login(0);
            }
        }
    }

}
