/*
 * Forwards back-key presses to the Haxe callback on the GL thread, and drops them while no
 * callback is registered.
 */
package org.velritor.lime;

import org.velritor.extension.Extension;

/**
 * Tells Haxe that the back key was pressed. Nothing is sent until setHaxeCB has been called.
 */
class CBackButton
{
	public static HaxeObject m_Callback = null;

	public static void setHaxeCB(HaxeObject callBack)
	{
		m_Callback = callBack;
	} // setHaxeCB(HaxeObject)

	public static void onBackButton()
	{
		if (m_Callback == null)
			return;

		// Queued onto the GL view's render thread rather than called directly from the UI thread.
		Extension.mainView.queueEvent(new Runnable()
		{
			public void run()
			{
				m_Callback.call0("onBackButton");
			} // run()
		});
	} // onBackButton()
}
