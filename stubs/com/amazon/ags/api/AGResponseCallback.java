package com.amazon.ags.api;

/**
 * Stand-in for GameCircle's answer callback.
 */
public interface AGResponseCallback
{
	public void onComplete(RequestResponse response);
}
