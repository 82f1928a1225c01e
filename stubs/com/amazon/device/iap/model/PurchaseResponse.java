package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon in-app purchasing's answer to a purchase; the receipt is there when it
 * succeeded.
 */
public class PurchaseResponse
{
	public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

	private final RequestStatus m_Status;
	private final Receipt m_Receipt;

	public PurchaseResponse(RequestStatus status, Receipt receipt)
	{
		m_Status = status;
		m_Receipt = receipt;
	}

	public RequestStatus getRequestStatus() { return m_Status; }

	public Receipt getReceipt() { return m_Receipt; }
}
