package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the result of a Facebook log-in.
 */
public class LoginResult
{
	private final AccessToken m_AccessToken;

	public LoginResult(AccessToken accessToken)
	{
		m_AccessToken = accessToken;
	}

	public AccessToken getAccessToken()
	{
		return m_AccessToken;
	}
}
