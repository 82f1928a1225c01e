package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon in-app purchasing's user data answer; nothing here asks for it.
 */
public class UserDataResponse
{
}
