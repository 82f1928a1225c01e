package com.amazon.device.iap.model;

/**
 * Stand-in for an Amazon in-app purchase receipt.
 */
public class Receipt
{
	private final String m_Sku;
	private final String m_ReceiptId;
	private final ProductType m_Type;

	public Receipt(String sku, String receiptId, ProductType type)
	{
		m_Sku = sku;
		m_ReceiptId = receiptId;
		m_Type = type;
	}

	public String getSku() { return m_Sku; }

	public String getReceiptId() { return m_ReceiptId; }

	public ProductType getProductType() { return m_Type; }
}
