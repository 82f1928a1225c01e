package com.facebook;

/**
 * Stand-in for a Graph server answer: the error, or null when the request succeeded.
 */
public class GraphResponse
{
	private final FacebookRequestError m_Error;

	public GraphResponse(FacebookRequestError error)
	{
		m_Error = error;
	}

	public FacebookRequestError getError()
	{
		return m_Error;
	}
}
