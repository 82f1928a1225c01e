package com.amazon.ags.api;

/**
 * Stand-in for GameCircle's request error codes.
 */
public enum ErrorCode
{
	AUTHENTICATION_ERROR,
	CONNECTION_ERROR,
	DATA_VALIDATION_ERROR,
	SERVICE_NOT_READY,
	UNRECOVERABLE
}
