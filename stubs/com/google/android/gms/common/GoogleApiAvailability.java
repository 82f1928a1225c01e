package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Play services' availability check: it asks the device whether the Play services
 * package is installed.
 */
public class GoogleApiAvailability
{
	private static final GoogleApiAvailability s_Instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return s_Instance;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		try
		{
			// Unlike Play services, an outdated or disabled install still gives SUCCESS here.
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return ConnectionResult.SUCCESS;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
