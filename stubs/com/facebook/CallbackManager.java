package com.facebook;

import android.content.Intent;

import java.util.HashMap;

/**
 * Stand-in for Facebook's callback manager: it hands each activity result to the handler
 * registered for its request code.
 */
public class CallbackManager
{
	public interface ResultHandler
	{
		public void onActivityResult(int resultCode, Intent data);
	}

	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}

	private final HashMap<Integer, ResultHandler> m_Handlers = new HashMap<Integer, ResultHandler>();

	public void registerHandler(int requestCode, ResultHandler handler)
	{
		m_Handlers.put(requestCode, handler);
	}

	/**
	 * True when the result was one of Facebook's.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ResultHandler handler = m_Handlers.get(requestCode);
		if (handler == null)
			return false;
		handler.onActivityResult(resultCode, data);
		return true;
	}
}
