/*
 * Gives every extension empty default hooks, so a subclass overrides only the events it needs,
 * plus static handles on the one activity, context and GL view that all of them share.
 */
package org.velritor.extension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Base class of the classes that GameActivity creates. GameActivity sets the three statics before
 * it calls any hook, and passes each life-cycle event on to every extension.
 */
public class Extension
{
	public static Activity mainActivity;
	public static Context mainContext;
	public static GLSurfaceView mainView;

	/**
	 * The activity passed here is the same object that mainActivity and mainContext hold.
	 */
	public void onCreate(Bundle savedInstanceState, Activity activity)
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onStop()
	{
	}

	public void onBackButton()
	{
	}

	public void onKeyPreIme(int keyCode, KeyEvent event)
	{
	}

	/**
	 * Returning true lets the next extension see the result too.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return true;
	}
}
