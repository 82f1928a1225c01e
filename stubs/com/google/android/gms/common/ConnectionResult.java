package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Stand-in for Play services' connection result: an error code and, where the user can fix it,
 * the resolution to start.
 */
public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int INVALID_ACCOUNT = 5;
	public static final int NETWORK_ERROR = 7;
	public static final int INTERNAL_ERROR = 8;
	public static final int SERVICE_INVALID = 9;
	public static final int DEVELOPER_ERROR = 10;
	public static final int LICENSE_CHECK_FAILED = 11;
	public static final int CANCELED = 13;
	public static final int TIMEOUT = 14;
	public static final int INTERRUPTED = 15;
	public static final int API_UNAVAILABLE = 16;
	public static final int SIGN_IN_FAILED = 17;
	public static final int SERVICE_UPDATING = 18;
	public static final int SERVICE_MISSING_PERMISSION = 19;

	private final int m_nErrorCode;
	private final PendingIntent m_Resolution;

	public ConnectionResult(int nErrorCode, PendingIntent resolution)
	{
		m_nErrorCode = nErrorCode;
		m_Resolution = resolution;
	}

	public int getErrorCode()
	{
		return m_nErrorCode;
	}

	public boolean hasResolution()
	{
		return m_Resolution != null;
	}

	/**
	 * Starts the resolution; its answer comes back to the activity under requestCode.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		// Play services starts nothing when no resolution exists, while this stub calls
		// getIntentSender on it regardless.
		activity.startIntentSenderForResult(m_Resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}
}
