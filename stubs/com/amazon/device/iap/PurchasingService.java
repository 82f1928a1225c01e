package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Amazon's in-app purchasing service: it answers the registered listener at once.
 * It holds a product list and the kept receipts, empty until a test's own call adds to them.
 * A purchase is not paid unless a test's own call has the stand-in take the payment.
 */
public class PurchasingService
{
	private static PurchasingListener s_Listener;
	private static final Map<String, Product> s_Products = new LinkedHashMap<String, Product>();
	private static final ArrayList<Receipt> s_Receipts = new ArrayList<Receipt>();
	private static final Map<String, FulfillmentResult> s_Fulfillments = new HashMap<String, FulfillmentResult>();
	private static boolean s_bTakePayment = false;
	private static int s_nNextReceipt = 1;

	public static void registerListener(Context context, PurchasingListener listener)
	{
		s_Listener = listener;
	}

	/**
	 * Answers the listener before returning and gives no RequestId, unlike Amazon's service, which
	 * returns one and answers later.
	 */
	public static void getProductData(Set<String> skus)
	{
		Map<String, Product> products = new LinkedHashMap<String, Product>();
		for (String sku : skus)
		{
			if (s_Products.containsKey(sku))
				products.put(sku, s_Products.get(sku));
		}
		s_Listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products));
	}

	public static void purchase(String sku)
	{
		Product product = s_Products.get(sku);
		if (product == null)
		{
			s_Listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.INVALID_SKU, null));
			return;
		}
		if (product.getProductType() == ProductType.ENTITLED)
		{
			for (Receipt receipt : s_Receipts)
			{
				if (receipt.getSku().equals(sku))
				{
					s_Listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.ALREADY_PURCHASED, null));
					return;
				}
			}
		}
		if (!s_bTakePayment)
		{
			s_Listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null));
			return;
		}
		s_bTakePayment = false;
		Receipt receipt = new Receipt(sku, "receipt" + (s_nNextReceipt++), product.getProductType());
		s_Receipts.add(receipt);
		s_Listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt));
	}

	/**
	 * The reset flag is ignored here: every kept receipt comes back each time.
	 */
	public static void getPurchaseUpdates(boolean reset)
	{
		s_Listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>(s_Receipts), false));
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result)
	{
		s_Fulfillments.put(receiptId, result);
	}

	// The calls below are the test's: they set what the store holds.

	public static void reset()
	{
		s_Products.clear();
		s_Receipts.clear();
		s_Fulfillments.clear();
		s_bTakePayment = false;
		s_nNextReceipt = 1;
	}

	public static void addProduct(Product product)
	{
		s_Products.put(product.getSku(), product);
	}

	/**
	 * The next purchase of a listed product is paid for.
	 */
	public static void takeNextPayment()
	{
		s_bTakePayment = true;
	}

	public static FulfillmentResult getFulfillment(String receiptId)
	{
		return s_Fulfillments.get(receiptId);
	}
}
