package com.amazon.ags.api;

/**
 * Stand-in for GameCircle's handle on a request: the answer is there already and goes to the
 * callback as soon as it is set.
 */
public class AGResponseHandle
{
	private final RequestResponse m_Response;

	public AGResponseHandle(RequestResponse response)
	{
		m_Response = response;
	}

	public void setCallback(AGResponseCallback callback)
	{
		callback.onComplete(m_Response);
	}
}
