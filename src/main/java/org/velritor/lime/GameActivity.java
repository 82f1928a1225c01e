/*
 * Builds the GL view and stores it in the shared Extension statics, then creates the extensions
 * and the store classes and fans each life-cycle event out to them. The statics are assigned
 * before any extension is constructed or called, so hooks can rely on them. The store classes and
 * the Amazon log-in are not extensions and get their events through direct calls placed at fixed
 * points in each handler.
 */
package org.velritor.lime;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import java.util.ArrayList;

import org.velritor.extension.Extension;

/**
 * The start of the program. It creates the GL view that the Haxe game draws on and every class
 * that Haxe calls, and passes the activity's life cycle on to them.
 */
public class GameActivity extends FragmentActivity
{
	private ArrayList<Extension> m_Extensions = new ArrayList<Extension>();
	private CInAppPurchase m_InAppPurchase;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Extension.mainActivity = this;
		Extension.mainContext = this;
		// Subclassed inline so that keys seen before the input method reach every extension ahead
		// of normal handling.
		Extension.mainView = new GLSurfaceView(this)
		{
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event)
			{
				for (Extension extension : m_Extensions)
					extension.onKeyPreIme(keyCode, event);
				return super.onKeyPreIme(keyCode, event);
			}
		};
		Extension.mainView.setRenderer(new CStandInRenderer());
		setContentView(Extension.mainView);

		m_Extensions.add(new CNativeFunctions());
		m_Extensions.add(new CNativeLoginExtension());
		m_Extensions.add(new CUrl());
		m_Extensions.add(new CFacebookIntegration());

		m_InAppPurchase = new CInAppPurchase(this, this, Extension.mainView);
		new CInAppPurchaseAmazon(this, this, Extension.mainView);
		CNativeLoginAmazon.m_View = Extension.mainView;

		// Runs only after all four extensions are in the list and the store classes exist, and it
		// follows list order.
		for (Extension extension : m_Extensions)
			extension.onCreate(savedInstanceState, this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Extension.mainView.onResume();
		for (Extension extension : m_Extensions)
			extension.onResume();
		CNativeLoginAmazon.onResume(this);
	}

	@Override
	protected void onPause()
	{
		for (Extension extension : m_Extensions)
			extension.onPause();
		CNativeLoginAmazon.onPause();
		// The GL view pauses after the extensions and before super, the reverse of the order in
		// onResume.
		Extension.mainView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		for (Extension extension : m_Extensions)
			extension.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		m_InAppPurchase.destroy();
		CInAppPurchaseAmazon.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (Extension extension : m_Extensions)
		{
			// An extension returning false hides the result from later extensions, but the store,
			// Amazon log-in and super calls below still run.
			if (!extension.onActivityResult(requestCode, resultCode, data))
				break;
		}
		CInAppPurchase.processActivityResult(requestCode, resultCode, data);
		CNativeLoginAmazon.processActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The game decides what the back key does.
		for (Extension extension : m_Extensions)
			extension.onBackButton();
	}
}
