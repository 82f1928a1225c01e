/*
 * Drives Facebook log-in and photo upload and reports each outcome to Haxe. onCreate must run
 * first: it builds the callback manager and registers the log-in callback. onActivityResult feeds
 * the log-in screen's answer into that manager, which then calls onSuccess, onCancel or onError. A
 * success issues a me-request that CLoginCompletedCB answers. Every report goes through
 * callbackToHaxe and needs setHaxeCB to have been called.
 */
package org.velritor.lime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.velritor.extension.Extension;

/**
 * Facebook log-in and photo upload for Haxe. The log-in reports "onLogInCompleted" through
 * CLoginCompletedCB, the upload "onUploadPhotoToAlbumCompleteCB" through CUploadPhotoRequestCB,
 * and failures "onErrorEncountered".
 */
class CFacebookIntegration extends Extension
{
	public static HaxeObject m_Callback = null;
	public static CallbackManager m_CallbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity)
	{
		// Created here rather than when the class loads, so onActivityResult must not run before
		// onCreate or m_CallbackManager is still null.
		m_CallbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(m_CallbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult result)
			{
				AccessToken token = result.getAccessToken();
				// The me-request answers with the id and name; CLoginCompletedCB adds the token.
				GraphRequest.newMeRequest(token, new CLoginCompletedCB(token.getToken())).executeAsync();
			}

			@Override
			public void onCancel()
			{
				callbackToHaxe("onErrorEncountered", "CanceledByUser");
			}

			@Override
			public void onError(FacebookException e)
			{
				callbackToHaxe("onErrorEncountered", "UnknownError");
			}
		});
	} // onCreate(Bundle, Activity)

	public static void setHaxeCB(HaxeObject callBack)
	{
		m_Callback = callBack;
	} // setHaxeCB(HaxeObject)

	public static void logIn()
	{
		// Asks only for the public_profile read permission; the answer arrives later through
		// onActivityResult and the callback registered in onCreate.
		LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("public_profile"));
	} // logIn()

	/**
	 * szBase64Pic is a Base64 JPEG, as onImageGotFromGallery gives it to Haxe.
	 */
	public static void uploadPhotoToAlbum(String szBase64Pic)
	{
		byte[] aPic = Base64.decode(szBase64Pic, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(aPic, 0, aPic.length);
		// Uses the token that is current at call time rather than one kept from logIn.
		GraphRequest.newUploadPhotoRequest(AccessToken.getCurrentAccessToken(), "me/photos", bitmap, null, null, new CUploadPhotoRequestCB()).executeAsync();
	} // uploadPhotoToAlbum(String)

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		m_CallbackManager.onActivityResult(requestCode, resultCode, data);
		// Always true, so extensions after this one in GameActivity's list still see every result,
		// including ones not meant for Facebook.
		return true;
	} // onActivityResult(int, int, Intent)

	public static void callbackToHaxe(final String function, final String value)
	{
		// Marshals onto the GL thread; m_Callback is read only when the event runs, so it must be
		// set by then.
		mainView.queueEvent(new Runnable()
		{
			public void run()
			{
				m_Callback.call1(function, value);
			} // run()
		});
	} // callbackToHaxe(String, String)
}
