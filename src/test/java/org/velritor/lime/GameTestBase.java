package org.velritor.lime;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.device.iap.PurchasingService;
import com.facebook.AccessToken;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velritor.extension.Extension;

/**
 * Starts GameActivity as the device would, after clearing what an earlier test left in the
 * statics and the stand-ins; the Haxe side is a RecordingHaxeObject.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	ActivityController<GameActivity> m_Controller;
	GameActivity m_Activity;
	/**
	 * JUnit builds a new test object for each test, so every test starts with an empty record.
	 */
	RecordingHaxeObject m_Haxe = new RecordingHaxeObject();

	@Before
	public void resetState()
	{
		CNativeLoginExtension.m_NativeAndroid = null;
		CNativeLoginAmazon.m_bAllowResumeToBeCalled = false;
		CNativeLoginAmazon.m_CircleClient = null;
		CNativeFunctions.m_bSoftKeyboardShown = false;
		AmazonGamesClient.reset();
		PurchasingService.reset();
		// Null signs the Google player out, and SUCCESS clears any connection error that an
		// earlier test set.
		GoogleApiClient.signInPlayer(null);
		GoogleApiClient.setConnectionError(ConnectionResult.SUCCESS);
		AccessToken.signInAccount(null, null);
	}

	void startActivity()
	{
		// setup() takes the activity through create, start, postCreate, resume and visible, as a
		// launch on the device would.
		m_Controller = Robolectric.buildActivity(GameActivity.class).setup();
		m_Activity = m_Controller.get();
	}

	@After
	public void stopActivity()
	{
		// Null when the test never started the activity or has already destroyed it itself.
		if (m_Controller != null)
			m_Controller.pause().stop().destroy();
	}

	/**
	 * Runs every task posted to the main looper so far, such as the GraphRequest answers.
	 */
	static void idleMainLooper()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the GL thread has run every event queued before this call.
	 */
	static void waitForGlThread() throws InterruptedException
	{
		// Because events run in queue order, this latch opens only after everything queued before
		// it.
		final CountDownLatch done = new CountDownLatch(1);
		Extension.mainView.queueEvent(new Runnable() { public void run() { done.countDown(); } });
		// The ten-second limit turns a GL thread that never runs into a test failure instead of a
		// hang.
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("the GL thread did not run its events");
	}
}
