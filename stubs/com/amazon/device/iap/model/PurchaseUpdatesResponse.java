package com.amazon.device.iap.model;

import java.util.List;

/**
 * Stand-in for Amazon in-app purchasing's answer to a purchase updates request.
 */
public class PurchaseUpdatesResponse
{
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestStatus m_Status;
	private final List<Receipt> m_Receipts;
	private final boolean m_bHasMore;

	public PurchaseUpdatesResponse(RequestStatus status, List<Receipt> receipts, boolean bHasMore)
	{
		m_Status = status;
		m_Receipts = receipts;
		m_bHasMore = bHasMore;
	}

	public RequestStatus getRequestStatus() { return m_Status; }

	public List<Receipt> getReceipts() { return m_Receipts; }

	public boolean hasMore() { return m_bHasMore; }

	@Override
	public String toString()
	{
		return "PurchaseUpdatesResponse(" + m_Status + ", " + m_Receipts.size() + " receipts)";
	}
}
