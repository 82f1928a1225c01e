package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

/**
 * Stand-in for Play services' client. Like the real one it connects in the background and answers
 * on the main thread. Nobody is signed in until a test's own call signs a player in; without one a
 * connection fails with SIGN_IN_REQUIRED and a sign-in resolution. A test may also make it fail
 * with another code and no resolution.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		public void onConnected(Bundle connectionHint);

		public void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		public void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final GoogleApiClient m_Client;

		public Builder(Context context)
		{
			m_Client = new GoogleApiClient(context);
		}

		/**
		 * The stand-in serves Games alone, so the API asked for changes nothing.
		 */
		public Builder addApi(Api api)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			m_Client.m_ConnectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			m_Client.m_FailedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build()
		{
			// Play services' Builder throws IllegalArgumentException when no API was added, while
			// this one returns the client anyway.
			return m_Client;
		}
	}

	private static String s_szSignedInPlayerId = null;
	private static int s_nConnectionError = ConnectionResult.SUCCESS;

	private final Context m_Context;
	private final ArrayList<ConnectionCallbacks> m_ConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
	private final ArrayList<OnConnectionFailedListener> m_FailedListeners = new ArrayList<OnConnectionFailedListener>();
	private boolean m_bConnecting = false;
	private String m_szPlayerId = null;

	private GoogleApiClient(Context context)
	{
		m_Context = context;
	}

	public void connect()
	{
		if (m_bConnecting || isConnected())
			return;
		m_bConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				m_bConnecting = false;
				ConnectionResult failure = null;
				if (s_nConnectionError != ConnectionResult.SUCCESS)
					failure = new ConnectionResult(s_nConnectionError, null);
				else if (s_szSignedInPlayerId == null)
					failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, PendingIntent.getActivity(m_Context, 0, new Intent("com.google.android.gms.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE));

				if (failure != null)
				{
					for (OnConnectionFailedListener listener : m_FailedListeners)
						listener.onConnectionFailed(failure);
					return;
				}
				m_szPlayerId = s_szSignedInPlayerId;
				for (ConnectionCallbacks callbacks : m_ConnectionCallbacks)
					callbacks.onConnected(null);
			}
		});
	}

	public boolean isConnecting()
	{
		return m_bConnecting;
	}

	public boolean isConnected()
	{
		return m_szPlayerId != null;
	}

	/**
	 * The player that this client connected as, or null before it connected.
	 */
	public String getConnectedPlayerId()
	{
		return m_szPlayerId;
	}

	// The calls below are the test's: they set the device's state.

	public static void signInPlayer(String szPlayerId)
	{
		s_szSignedInPlayerId = szPlayerId;
	}

	public static void setConnectionError(int nErrorCode)
	{
		s_nConnectionError = nErrorCode;
	}
}
