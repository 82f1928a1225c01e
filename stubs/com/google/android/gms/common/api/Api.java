package com.google.android.gms.common.api;

/**
 * Stand-in for a Play services API that a client is built with.
 */
public final class Api
{
	private final String m_szName;

	public Api(String szName)
	{
		m_szName = szName;
	}

	@Override
	public String toString()
	{
		return m_szName;
	}
}
