/*
 * Signs the player in through the game-services client and reports either the player ID or a
 * failure reason back to Haxe. login sets the static flags and calls onPause then onResume, which
 * initializes the client with amazonCallback; onServiceReady stores the client and calls
 * getPlayerID, whose response handler reports through callBackToHaxe. All state is static and
 * shared, so m_Activity must already hold an activity from an earlier onResume, and m_View and
 * m_Callback must be set before any result arrives.
 */
package org.velritor.lime;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.ags.api.player.RequestPlayerResponse;

import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

class CNativeLoginAmazon
{
    public static HaxeObject m_Callback = null;
	public static GLSurfaceView m_View;
	public static Activity m_Activity;

	/**
	 * Gates onPause and onResume so they only release or initialize the client while a login
	 * attempt is running; login sets it, and a success or any handled error except the first
	 * authentication error clears it.
	 */
	public static Boolean m_bAllowResumeToBeCalled = false;
	/**
	 * When 1, the first authentication error shows the sign-in page instead of failing, then it is
	 * reset to 0, so the page is shown at most once per login.
	 */
	public static int m_nShowInstallDlg = 0;
	/**
	 * Set to 1 once the sign-in page is shown, so a later initialization delays the player request
	 * by 7500 ms; only login resets it to 0.
	 */
	public static int m_nWaitForInstallDlg = 0;

	static AmazonGamesClient m_CircleClient;

    static AmazonGamesCallback amazonCallback = new AmazonGamesCallback()
	{
        @Override
        public void onServiceNotReady(AmazonGamesStatus status)
		{
            // Each not-ready status is mapped to an onFailed reason; any other status reports
            // nothing.
            if (status == AmazonGamesStatus.CANNOT_INITIALIZE)
			{
                Log.i("nativeLogin", "CANNOT_INITIALIZE");
				Log.i("nativeLogin", "IMPORTANT: API Key is missing from /export/android/bin/assets - https://developer.amazon.com/public/apis/engage/gamecircle/docs/create-a-gamecircle-configuration");
                CNativeLoginAmazon.callBackToHaxe("onFailed", "MissingAPIKey");
            }
			else if (status == AmazonGamesStatus.INITIALIZING)
			{
                Log.i("nativeLogin", "Initializing");
                CNativeLoginAmazon.callBackToHaxe("onFailed", "Initializing");
            }
			else if (status == AmazonGamesStatus.NOT_AUTHENTICATED)
			{
                Log.i("nativeLogin", "NotAuthenticated");
                CNativeLoginAmazon.callBackToHaxe("onFailed", "NotAuthenticated");
            }
			else if (status == AmazonGamesStatus.NOT_AUTHORIZED)
			{
                Log.i("nativeLogin", "NotAuthorized");
                CNativeLoginAmazon.callBackToHaxe("onFailed", "NotAuthorized");
            } // if
        } // onServiceNotReady(AmazonGamesStatus)

        @Override
        public void onServiceReady(AmazonGamesClient amazonGamesClient)
		{
			m_CircleClient = amazonGamesClient;
			// The returned player client is not kept; getPlayerID asks the stored client for it
			// again.
			m_CircleClient.getPlayerClient();

			// After the sign-in page was shown, wait before requesting the player; otherwise request it right away.
			if (CNativeLoginAmazon.m_nWaitForInstallDlg == 1)
			{
				// The Timer runs getPlayerID on its own background thread 7.5 seconds later rather
				// than on the callback's thread.
				Timer t = new Timer();
				t.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						CNativeLoginAmazon.getPlayerID();
					} // run()
				}, 7500);
			}
			else
				CNativeLoginAmazon.getPlayerID();
		} // onServiceReady(AmazonGamesClient)
    };

	public static void login(int nShowInstallDlg)
	{
		m_bAllowResumeToBeCalled = true;
		CNativeLoginAmazon.m_nShowInstallDlg = nShowInstallDlg;
		CNativeLoginAmazon.m_nWaitForInstallDlg = 0;
		Log.i("nativeLogin", "login being called: Show install dlg: " + nShowInstallDlg);

		CNativeLoginAmazon.onPause();
		CNativeLoginAmazon.onResume(m_Activity);
	} // login(int)
	
	/**
	 * The call is queued with queueEvent, so Haxe runs it on the view's render thread instead of
	 * the service or timer thread that triggered it.
	 */
	public static void callBackToHaxe(final String function)
	{
		m_View.queueEvent(new Runnable()
		{
			public void run()
			{
				m_Callback.call0(function);
			} // run()
		});
	} // callBackToHaxe(String)

	public static void callBackToHaxe(final String function, final String param1)
	{
		m_View.queueEvent(new Runnable()
		{
			public void run()
			{
				m_Callback.call1(function, param1);
			} // run()
		});
	} // callBackToHaxe(String, String)

	public static void showSignInPage()
	{
		m_CircleClient.showSignInPage();
	} // showSignInPage()

	public static void getPlayerID()
	{
		PlayerClient playerClient = m_CircleClient.getPlayerClient();

		// The request is asynchronous; onComplete runs later and is the only place a login result
		// is reported.
		playerClient.getLocalPlayer().setCallback(new AGResponseCallback()
		{
			public void onComplete(RequestResponse response)
			{
				// Handle specific errors
				if (response.isError())
				{
					ErrorCode error = response.getError();

					// Error codes not handled below fall through with no callback, leaving
					// m_bAllowResumeToBeCalled true.
					if (error == ErrorCode.AUTHENTICATION_ERROR)
					{
						if (CNativeLoginAmazon.m_nShowInstallDlg == 1)
						{
							Log.i("nativeLogin", "Indicates the device is not currently authenticated to perform an action - BUT WERE SHOWING SIGN IN PAGE.");
							// The flags are swapped so that, if onResume runs again with the flag
							// still true, the client is reinitialized and onServiceReady takes the
							// delayed path.
							CNativeLoginAmazon.showSignInPage();
							CNativeLoginAmazon.m_nShowInstallDlg = 0;
							CNativeLoginAmazon.m_nWaitForInstallDlg = 1;
						}
						else
						{
							Log.i("nativeLogin", "Indicates the device is not currently authenticated to perform an action.");
							CNativeLoginAmazon.callBackToHaxe("onFailed", "AuthenticationError");
							m_bAllowResumeToBeCalled = false;
						} // if
					}
					else if (error == ErrorCode.CONNECTION_ERROR)
					{
						m_bAllowResumeToBeCalled = false;
						Log.i("nativeLogin", "Indicates a network connection error has occurred, most likely due to losing internet connectivity.");
						CNativeLoginAmazon.callBackToHaxe("onFailed", "ConnectionError");
					}
					else if (error == ErrorCode.DATA_VALIDATION_ERROR)
					{
						m_bAllowResumeToBeCalled = false;
						Log.i("nativeLogin", "General data validation error indicates data provided is not valid.");
						CNativeLoginAmazon.callBackToHaxe("onFailed", "DataValidationError");
					}
					else if (error == ErrorCode.SERVICE_NOT_READY)
					{
						m_bAllowResumeToBeCalled = false;
						Log.i("nativeLogin", "Indicates the Amazon Games Service is not bound and ready.");
						CNativeLoginAmazon.callBackToHaxe("onFailed", "ServiceNotReady");
					}
					else if (error == ErrorCode.UNRECOVERABLE)
					{
						m_bAllowResumeToBeCalled = false;
						Log.i("nativeLogin", "Indicates an error by the Service that it could not recover from.");
						CNativeLoginAmazon.callBackToHaxe("onFailed", "Unrecoverable");
					} // if
				} else {
					// Success responses to getLocalPlayer are cast to RequestPlayerResponse to
					// read the player.
					RequestPlayerResponse re = (RequestPlayerResponse)response;
					Log.i("nativeLogin", "Player ID: " + re.getPlayer().getPlayerId());

					// Cleared before reporting, so lifecycle calls after a successful login stop
					// reinitializing the client.
					m_bAllowResumeToBeCalled = false;
					CNativeLoginAmazon.callBackToHaxe("onLoginSuccess", re.getPlayer().getPlayerId());
				} // if
		    } // onComplete(RequestResponse)
		});
	} // getPlayerID()

	public static void setHaxeCB(HaxeObject callBack)
	{
		m_Callback = callBack;
	} // setHaxeCB(HaxeObject)

	/**
	 * Only logs the result codes; nothing is forwarded to the client.
	 */
	public static void processActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("nativeLogin", "processActivityResult: " + requestCode + " " + resultCode);
	} // processActivityResult(int, int, Intent)

	public static void onResume(Activity activity)
	{
		// The activity is stored even when the gate is closed, so login can reuse the last one
		// passed in.
		m_Activity = activity;

		if (m_bAllowResumeToBeCalled == false)
			return;

		EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(AmazonGamesFeature.Progress);
		Log.i("nativeLogin", "onResume being called");
		// Each allowed call starts a fresh initialization; its outcome arrives through
		// amazonCallback.
		AmazonGamesClient.initialize(activity, amazonCallback, myGameFeatures);
	} // onResume(Activity)

	public static void onPause()
	{
		if (m_bAllowResumeToBeCalled == false)
			return;

		// Release only once a client has been received.
		if (m_CircleClient != null)
			m_CircleClient.release();
	} // onPause()
}
