/*
 * Drives pause, resume and two back keys through GameActivity and checks the exact order of the
 * calls that reach Haxe.
 */
package org.velritor.lime;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.velritor.extension.Extension;

public class GameActivityTest extends GameTestBase
{
	@Test
	public void lifeCycleAndKeysReachHaxe() throws Exception
	{
		startActivity();
		CNativeFunctions.setHaxeCB(m_Haxe);
		CBackButton.setHaxeCB(m_Haxe);

		m_Controller.pause();
		m_Controller.resume();
		m_Activity.onBackPressed();
		// Lets the GL thread run what the back key queued before the key event below is sent, so
		// the recorded order does not depend on thread timing.
		waitForGlThread();
		Extension.mainView.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m_Controller.pause().stop();
		m_Controller.destroy();
		// With the controller null, stopActivity in GameTestBase skips a second pause, stop and
		// destroy.
		m_Controller = null;

		// Compared in order with every repeat, so one extra or missing call fails the test.
		assertEquals(Arrays.asList("onPauseActivity", "onRemoveFocusFromTextFields", "onRemoveFocusFromTextFields",
				"onBackButton", "onPauseActivity", "onRemoveFocusFromTextFields",
				"onPauseActivity", "onRemoveFocusFromTextFields", "onRemoveFocusFromTextFields"), m_Haxe.names());
	}
}
