package com.amazon.ags.api.player;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.ErrorCode;

/**
 * Stand-in for GameCircle's player client: the local player, or the error that keeps it from
 * being known.
 */
public class PlayerClient
{
	private final String m_szPlayerId;
	private final ErrorCode m_Error;

	public PlayerClient(String szPlayerId, ErrorCode error)
	{
		m_szPlayerId = szPlayerId;
		m_Error = error;
	}

	public AGResponseHandle getLocalPlayer()
	{
		if (m_Error != null)
			return new AGResponseHandle(new RequestPlayerResponse(null, m_Error));
		return new AGResponseHandle(new RequestPlayerResponse(new Player(m_szPlayerId), null));
	}
}
