package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Facebook's log-in. The log-in screen answers as an activity result, which the
 * callback manager hands back here: a confirmed log-in gives a token for the account signed in on
 * the device, and with nobody signed in it is cancelled.
 */
public class LoginManager
{
	private static final int LOGIN_REQUEST_CODE = 0xFB;
	private static final LoginManager s_Instance = new LoginManager();

	public static LoginManager getInstance()
	{
		return s_Instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
	{
		callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler()
		{
			public void onActivityResult(int resultCode, Intent data)
			{
				if (resultCode == Activity.RESULT_CANCELED)
				{
					callback.onCancel();
					return;
				}
				if (resultCode != Activity.RESULT_OK)
				{
					callback.onError(new FacebookException("Log-in failed: " + resultCode));
					return;
				}
				// The result Intent goes unread here, while the real LoginManager takes the token
				// or the error from it.
				AccessToken token = AccessToken.issue();
				if (token == null)
					callback.onCancel();
				else
					callback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		// Unlike the real LoginManager, publish permissions pass here without a FacebookException.
		Intent intent = new Intent("com.facebook.LOGIN");
		intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}
}
