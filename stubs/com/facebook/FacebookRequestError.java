package com.facebook;

/**
 * Stand-in for the error that the Graph server answers a request with.
 */
public class FacebookRequestError
{
	private final int m_nErrorCode;
	private final String m_szErrorMessage;

	public FacebookRequestError(int nErrorCode, String szErrorMessage)
	{
		m_nErrorCode = nErrorCode;
		m_szErrorMessage = szErrorMessage;
	}

	public int getErrorCode()
	{
		return m_nErrorCode;
	}

	public String getErrorMessage()
	{
		return m_szErrorMessage;
	}
}
