package com.amazon.device.iap.model;

/**
 * Stand-in for an Amazon in-app product as the store lists it.
 */
public class Product
{
	private final String m_Sku;
	private final ProductType m_Type;
	private final String m_Price;
	private final String m_Title;
	private final String m_Description;

	public Product(String sku, ProductType type, String price, String title, String description)
	{
		m_Sku = sku;
		m_Type = type;
		m_Price = price;
		m_Title = title;
		m_Description = description;
	}

	public String getSku() { return m_Sku; }

	public ProductType getProductType() { return m_Type; }

	public String getPrice() { return m_Price; }

	public String getTitle() { return m_Title; }

	public String getDescription() { return m_Description; }
}
