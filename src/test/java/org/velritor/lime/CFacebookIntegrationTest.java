/*
 * Checks the Facebook bridge end to end through the running GameActivity, with the sign-in state
 * set on AccessToken before each step. Results are read from m_Haxe by callback name.
 */
package org.velritor.lime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import org.junit.Test;

public class CFacebookIntegrationTest extends GameTestBase
{
	/** Logs in, and the log-in screen answers OK. */
	private void logIn()
	{
		startActivity();
		CFacebookIntegration.setHaxeCB(m_Haxe);
		CFacebookIntegration.logIn();
		// Feeds the log-in screen's request code back through the activity, so the answer reaches
		// the callback manager by way of GameActivity.onActivityResult.
		m_Activity.onActivityResult(shadowOf(m_Activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
	}

	@Test
	public void logInReportsIdNameAndToken() throws Exception
	{
		AccessToken.signInAccount("42", "Ann");
		logIn();
		idleMainLooper();
		assertEquals("42,Ann," + AccessToken.getCurrentAccessToken().getToken(), m_Haxe.await1("onLogInCompleted"));
	}

	@Test
	public void logInFailures() throws Exception
	{
		logIn();
		// With no signed-in account, the OK answer still ends as a cancel.
		assertEquals("CanceledByUser", m_Haxe.await1("onErrorEncountered"));

		AccessToken.signInAccount("42", "Ann");
		CFacebookIntegration.logIn();
		m_Activity.onActivityResult(shadowOf(m_Activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
		// The account changes before the me-request completes, and the test expects that to
		// surface as UnknownError.
		AccessToken.signInAccount("7", "Bob");
		idleMainLooper();
		assertEquals("UnknownError", m_Haxe.await1("onErrorEncountered"));
	}

	@Test
	public void photoIsUploadedForTheAccount() throws Exception
	{
		AccessToken.signInAccount("42", "Ann");
		logIn();
		idleMainLooper();
		m_Haxe.await("onLogInCompleted");
		CFacebookIntegration.uploadPhotoToAlbum(Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP));
		idleMainLooper();
		assertEquals("Success", m_Haxe.await1("onUploadPhotoToAlbumCompleteCB"));
		assertEquals(1, GraphRequest.getPhotos("42").size());

		// Signing out before the upload takes the error path instead of storing a photo.
		AccessToken.signInAccount(null, null);
		CFacebookIntegration.uploadPhotoToAlbum(Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP));
		idleMainLooper();
		assertEquals("UnknownError", m_Haxe.await1("onErrorEncountered"));
	}
}
