package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play Games: the API to build a client with, and the signed-in player.
 */
public final class Games
{
	public static final Api API = new Api();

	public static final class Players
	{
		public static String getCurrentPlayerId(GoogleApiClient client)
		{
			return client.getConnectedPlayerId();
		}
	}
}
