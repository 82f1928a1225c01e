package com.facebook;

import java.util.UUID;

/**
 * Stand-in for a Facebook access token. It also keeps the account that is signed in on the
 * device: nobody until a test's own call signs an account in. A token stays good until another
 * account signs in or a new token is issued.
 */
public class AccessToken
{
	private static String s_szAccountId = null;
	private static String s_szAccountName = null;
	private static AccessToken s_Current = null;

	private final String m_szToken;
	private final String m_szUserId;

	private AccessToken(String szToken, String szUserId)
	{
		m_szToken = szToken;
		m_szUserId = szUserId;
	}

	public String getToken()
	{
		return m_szToken;
	}

	public String getUserId()
	{
		return m_szUserId;
	}

	public static AccessToken getCurrentAccessToken()
	{
		return s_Current;
	}

	/**
	 * A new token for the signed-in account, or null when nobody is signed in.
	 */
	public static AccessToken issue()
	{
		if (s_szAccountId == null)
			return null;
		s_Current = new AccessToken(UUID.randomUUID().toString(), s_szAccountId);
		return s_Current;
	}

	/**
	 * The account's name when the token is good, else null.
	 */
	static String accountNameFor(AccessToken token)
	{
		return (token != null && token == s_Current) ? s_szAccountName : null;
	}

	/**
	 * The test's call: signs an account in on the device (null signs out); earlier tokens stop
	 * being good.
	 */
	public static void signInAccount(String szId, String szName)
	{
		s_szAccountId = szId;
		s_szAccountName = szName;
		s_Current = null;
	}
}
