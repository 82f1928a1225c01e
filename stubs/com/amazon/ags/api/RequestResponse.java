package com.amazon.ags.api;

/**
 * Stand-in for a GameCircle answer: an error code, or none when the request succeeded.
 */
public class RequestResponse
{
	private final ErrorCode m_Error;

	public RequestResponse(ErrorCode error)
	{
		m_Error = error;
	}

	public boolean isError()
	{
		return m_Error != null;
	}

	public ErrorCode getError()
	{
		return m_Error;
	}
}
