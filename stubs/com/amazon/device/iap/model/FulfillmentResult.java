package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon in-app purchasing's fulfilment results.
 */
public enum FulfillmentResult
{
	FULFILLED,
	UNAVAILABLE
}
