package com.amazon.ags.api;

/**
 * Stand-in for GameCircle's initialization callback.
 */
public interface AmazonGamesCallback
{
	public void onServiceNotReady(AmazonGamesStatus status);

	public void onServiceReady(AmazonGamesClient amazonGamesClient);
}
