package com.amazon.ags.api.player;

/**
 * Stand-in for a GameCircle player.
 */
public class Player
{
	private final String m_szPlayerId;

	public Player(String szPlayerId)
	{
		m_szPlayerId = szPlayerId;
	}

	public String getPlayerId()
	{
		return m_szPlayerId;
	}
}
