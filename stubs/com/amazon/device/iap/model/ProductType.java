package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon in-app purchasing's product types.
 */
public enum ProductType
{
	CONSUMABLE,
	ENTITLED
}
