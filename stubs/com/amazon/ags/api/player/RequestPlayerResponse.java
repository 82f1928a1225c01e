package com.amazon.ags.api.player;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;

/**
 * Stand-in for GameCircle's answer to a player request.
 */
public class RequestPlayerResponse extends RequestResponse
{
	private final Player m_Player;

	public RequestPlayerResponse(Player player, ErrorCode error)
	{
		super(error);
		m_Player = player;
	}

	public Player getPlayer()
	{
		return m_Player;
	}
}
