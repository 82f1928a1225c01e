package com.amazon.ags.api;

/**
 * Stand-in for the GameCircle statuses that onServiceNotReady reports.
 */
public enum AmazonGamesStatus
{
	CANNOT_INITIALIZE,
	INITIALIZING,
	NOT_AUTHENTICATED,
	NOT_AUTHORIZED
}
