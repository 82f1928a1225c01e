package com.amazon.device.iap.model;

import java.util.Map;

/**
 * Stand-in for Amazon in-app purchasing's answer to a product data request.
 */
public class ProductDataResponse
{
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestStatus m_Status;
	private final Map<String, Product> m_Products;

	public ProductDataResponse(RequestStatus status, Map<String, Product> products)
	{
		m_Status = status;
		m_Products = products;
	}

	public RequestStatus getRequestStatus() { return m_Status; }

	public Map<String, Product> getProductData() { return m_Products; }
}
