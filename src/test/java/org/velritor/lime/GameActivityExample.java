/*
 * Runs GameActivity through create, start and resume with the billing bind served by a
 * StandInBillingService, then points every extension's Haxe callback at one object that prints and
 * keeps each call. It then sends the back key, pauses and stops the activity, and waits for the GL
 * thread before printing everything Haxe got.
 */
package org.velritor.lime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.velritor.extension.Extension;

/**
 * Starts the program under Robolectric and plays the host's part: the device's billing service,
 * the Haxe side that prints every call it gets, and the user's back key, pause and stop.
 * Run it with: mvn -B test -Dtest=GameActivityExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityExample
{
	@Test
	public void run() throws Exception
	{
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(CInAppPurchase.getBindIntent(),
				new ComponentName("com.android.vending", "BillingService"), new StandInBillingService(application));

		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create().start().resume();

		final List<String> received = new ArrayList<String>();
		// print is synchronized on this object, and the final read at the end takes the same lock,
		// so the list is never read while a call is being added.
		HaxeObject haxe = new HaxeObject()
		{
			private synchronized void print(String function, Object... args)
			{
				String call = function + Arrays.toString(args);
				System.out.println("Haxe got " + call);
				received.add(call);
			}

			public void call0(String function) { print(function); }
			public void call1(String function, Object arg0) { print(function, arg0); }
			public void call2(String function, Object arg0, Object arg1) { print(function, arg0, arg1); }
			public void call3(String function, Object arg0, Object arg1, Object arg2) { print(function, arg0, arg1, arg2); }
		};
		CNativeFunctions.setHaxeCB(haxe);
		CBackButton.setHaxeCB(haxe);
		CUrl.setHaxeCB(haxe);
		CInAppPurchase.setHaxeCB(haxe);
		CInAppPurchaseAmazon.setHaxeCB(haxe);
		CNativeLoginAndroid.setHaxeCB(haxe);
		CNativeLoginAmazon.setHaxeCB(haxe);
		CFacebookIntegration.setHaxeCB(haxe);
		// Runs what the main looper holds so far, such as the connection from the bind above.
		shadowOf(Looper.getMainLooper()).idle();

		controller.get().onBackPressed();
		controller.pause().stop();

		// A runnable queued now runs after the GL thread's earlier events, so once the latch
		// opens, what that thread passed to Haxe is in the list; this await has no time limit.
		final CountDownLatch glDone = new CountDownLatch(1);
		Extension.mainView.queueEvent(new Runnable() { public void run() { glDone.countDown(); } });
		glDone.await();
		synchronized (haxe)
		{
			System.out.println("Haxe received: " + received);
		}
		controller.destroy();
	}
}
