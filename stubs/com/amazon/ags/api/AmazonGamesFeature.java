package com.amazon.ags.api;

/**
 * Stand-in for the GameCircle features that a client asks for.
 */
public enum AmazonGamesFeature
{
	Progress
}
