/*
 * Exercises the Amazon store bridge against a PurchasingService seeded with one entitled and one
 * consumable product. Replies arrive as '::'-joined strings; a checked purchase, for example, is
 * sku, receipt id and 'amazon', so the tests split on '::' to get the receipt.
 */
package org.velritor.lime;

import static org.junit.Assert.assertEquals;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;

import org.junit.Before;
import org.junit.Test;

public class CInAppPurchaseAmazonTest extends GameTestBase
{
	@Before
	public void startWithProducts()
	{
		PurchasingService.addProduct(new Product("a", ProductType.ENTITLED, "0.99", "Fish", "A fish"));
		PurchasingService.addProduct(new Product("c", ProductType.CONSUMABLE, "0.49", "Bait", "Some bait"));
		startActivity();
		CInAppPurchaseAmazon.setHaxeCB(m_Haxe);
	}

	private String pay(String sku) throws InterruptedException
	{
		// Without this, the next purchase is answered as cancelled, as the first request in
		// purchaseIsCheckedOrFails shows.
		PurchasingService.takeNextPayment();
		CInAppPurchaseAmazon.requestPurchase(sku);
		return (String) m_Haxe.await1("onPurchaseCheck");
	}

	@Test
	public void productDataListsTheKnownProducts() throws Exception
	{
		// The unknown sku b is dropped, so only a's five fields come back.
		CInAppPurchaseAmazon.getProductData("a::b");
		assertEquals("a::ENTITLED::0.99::Fish::A fish", m_Haxe.await1("onCompletedProductDataCB"));
	}

	@Test
	public void purchaseIsCheckedOrFails() throws Exception
	{
		CInAppPurchaseAmazon.requestPurchase("a");
		assertEquals("CanceledByUser", m_Haxe.await1("onFailurePurchase"));
		CInAppPurchaseAmazon.requestPurchase("unknown");
		assertEquals("InvalidSKU", m_Haxe.await1("onFailurePurchase"));
		// The receipt is receipt1 because this is the first paid purchase in the test.
		assertEquals("a::receipt1::amazon", pay("a"));
		CInAppPurchaseAmazon.requestPurchase("a");
		assertEquals("AlreadyPurchased", m_Haxe.await1("onFailurePurchase"));
	}

	@Test
	public void ownedProductsAreRestoredAndConsumablesMarkedUnavailable() throws Exception
	{
		String entitled = pay("a").split("::")[1];
		String consumable = pay("c").split("::")[1];
		CInAppPurchaseAmazon.getOwnedProductIDS();
		assertEquals("a", m_Haxe.await1("onCompletedOwnedProductIDS"));
		// The entitlement gets no fulfilment at all, while the unfulfilled consumable is marked
		// UNAVAILABLE and only a is listed as owned.
		assertEquals(null, PurchasingService.getFulfillment(entitled));
		assertEquals(FulfillmentResult.UNAVAILABLE, PurchasingService.getFulfillment(consumable));
	}

	@Test
	public void completePurchaseFulfils() throws Exception
	{
		String receipt = pay("c").split("::")[1];
		CInAppPurchaseAmazon.completePurchase(receipt);
		assertEquals(FulfillmentResult.FULFILLED, PurchasingService.getFulfillment(receipt));
	}
}
