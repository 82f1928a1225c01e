package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.player.PlayerClient;

import java.util.EnumSet;

/**
 * Stand-in for the GameCircle client, which the Amazon games service runs on a device. Nobody is
 * signed in until a test's own call signs a player in; a test may also make the service not ready
 * or make the player request fail.
 */
public class AmazonGamesClient
{
	private static volatile String s_szPlayerId = null;
	private static volatile AmazonGamesStatus s_NotReadyStatus = null;
	private static volatile ErrorCode s_PlayerError = null;
	private static volatile int s_nSignInPagesShown = 0;

	private boolean m_bReleased = false;

	public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
	{
		if (s_NotReadyStatus != null)
			callback.onServiceNotReady(s_NotReadyStatus);
		else
			callback.onServiceReady(new AmazonGamesClient());
	}

	public PlayerClient getPlayerClient()
	{
		if (m_bReleased)
			return new PlayerClient(null, ErrorCode.SERVICE_NOT_READY);
		if (s_PlayerError != null)
			return new PlayerClient(null, s_PlayerError);
		if (s_szPlayerId == null)
			return new PlayerClient(null, ErrorCode.AUTHENTICATION_ERROR);
		return new PlayerClient(s_szPlayerId, null);
	}

	public void showSignInPage()
	{
		s_nSignInPagesShown++;
	}

	public void release()
	{
		m_bReleased = true;
	}

	// The calls below are the test's: they set the device's state.

	public static void signIn(String szPlayerId)
	{
		s_szPlayerId = szPlayerId;
	}

	public static void setNotReadyStatus(AmazonGamesStatus status)
	{
		s_NotReadyStatus = status;
	}

	public static void setPlayerError(ErrorCode error)
	{
		s_PlayerError = error;
	}

	public static int getSignInPagesShown()
	{
		return s_nSignInPagesShown;
	}

	public static void reset()
	{
		s_szPlayerId = null;
		s_NotReadyStatus = null;
		s_PlayerError = null;
		s_nSignInPagesShown = 0;
	}
}
