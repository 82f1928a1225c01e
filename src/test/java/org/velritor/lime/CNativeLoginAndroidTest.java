/*
 * Tests the Google Play games log-in bridge, with GoogleApiClient set up per test and packages
 * installed on demand. The login helper runs the main looper and then the GL thread, since results
 * reach Haxe through both. It returns the first callback name with its argument, so a missing
 * answer shows as null.
 */
package org.velritor.lime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;

public class CNativeLoginAndroidTest extends GameTestBase
{
	private void start()
	{
		startActivity();
		CNativeLoginAndroid.setHaxeCB(m_Haxe);
	}

	private void install(String packageName)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(m_Activity.getPackageManager()).installPackage(info);
	}

	/** What Haxe got for the login, as "function argument", or null when it got nothing. */
	private String login(int nShowInstallDlg) throws InterruptedException
	{
		CNativeLoginAndroid.login(nShowInstallDlg);
		idleMainLooper();
		waitForGlThread();
		// Nothing recorded means no callback reached Haxe, as happens when a resolution screen was
		// started instead.
		if (m_Haxe.names().isEmpty())
			return null;
		String function = m_Haxe.names().get(0);
		return function + " " + m_Haxe.await1(function);
	}

	@Test
	public void signedInPlayerLogsIn() throws Exception
	{
		GoogleApiClient.signInPlayer("player1");
		start();
		assertEquals("onLoginSuccess player1", login(0));
	}

	@Test
	public void noPlayerFailsOrStartsTheResolution() throws Exception
	{
		start();
		assertEquals("onFailed ServiceMissing", login(0));

		// With 1, the failure starts a resolution screen under request code 2000 instead of being
		// reported.
		assertEquals(null, login(1));
		assertEquals(2000, shadowOf(m_Activity).getLastIntentSenderRequest().requestCode);
		m_Activity.onActivityResult(2000, Activity.RESULT_OK, null);
		// An OK answer without the games app installed still ends as CanceledByUser.
		assertEquals("CanceledByUser", m_Haxe.await1("onFailed"));

		install("com.google.android.play.games");
		GoogleApiClient.signInPlayer("player2");
		// Once the app is installed, a cancel still fails, and only the OK answer that follows
		// logs the player in.
		m_Activity.onActivityResult(2000, Activity.RESULT_CANCELED, null);
		idleMainLooper();
		assertEquals("CanceledByUser", m_Haxe.await1("onFailed"));
		m_Activity.onActivityResult(2000, Activity.RESULT_OK, null);
		idleMainLooper();
		assertEquals("player2", m_Haxe.await1("onLoginSuccess"));
	}

	@Test
	public void failureWithoutResolutionGivesItsReason() throws Exception
	{
		GoogleApiClient.setConnectionError(ConnectionResult.NETWORK_ERROR);
		start();
		assertEquals("onFailed NetworkError", login(1));
	}

	@Test
	public void playServicesCheck() throws Exception
	{
		start();
		assertFalse(CNativeLoginAndroid.isGoogleServicesInstalled());
		// The check itself also reports ServiceMissing to Haxe.
		assertEquals("ServiceMissing", m_Haxe.await1("onFailed"));
		install("com.google.android.gms");
		assertTrue(CNativeLoginAndroid.isGoogleServicesInstalled());
	}
}
