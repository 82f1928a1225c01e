package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service. It holds a product list and the owned purchases,
 * both empty until a test's own call adds to them: nothing is paid for by default. The purchase
 * screen itself is the host's: its answer comes back as an activity result.
 */
public class StandInBillingService extends IInAppBillingService.Stub
{
	private final Context m_Context;
	private final Map<String, JSONObject> m_Products = new LinkedHashMap<String, JSONObject>();
	// purchase token to purchase data
	private final Map<String, JSONObject> m_Purchases = new LinkedHashMap<String, JSONObject>();
	private int m_nNextToken = 1;

	public StandInBillingService(Context context)
	{
		m_Context = context;
	}

	public void addProduct(String sku, String price, String title, String description) throws JSONException
	{
		JSONObject product = new JSONObject();
		product.put("productId", sku);
		product.put("type", "inapp");
		product.put("price", price);
		product.put("title", title);
		product.put("description", description);
		m_Products.put(sku, product);
	}

	/**
	 * Records a paid purchase of a listed product and returns its INAPP_PURCHASE_DATA.
	 */
	public String addPurchase(String sku) throws JSONException
	{
		// Play's purchase data also carries order ID, package name, purchase time, state and
		// payload; this has only productId and purchaseToken.
		JSONObject purchase = new JSONObject();
		purchase.put("productId", sku);
		purchase.put("purchaseToken", "token" + (m_nNextToken++));
		m_Purchases.put(purchase.getString("purchaseToken"), purchase);
		return purchase.toString();
	}

	private boolean isOwned(String sku)
	{
		for (JSONObject purchase : m_Purchases.values())
		{
			if (sku.equals(purchase.optString("productId")))
				return true;
		}
		return false;
	}

	private static Bundle response(int code)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	/**
	 * Ignores apiVersion, type and developerPayload; Play echoes the payload into the purchase
	 * data.
	 */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (!m_Products.containsKey(sku))
			return response(4);
		if (isOwned(sku))
			return response(7);

		Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE");
		purchaseScreen.putExtra("productId", sku);
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_Context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if (m_Products.containsKey(sku))
				details.add(m_Products.get(sku).toString());
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	/**
	 * One page with only the data list; Play also sends item and signature lists and a
	 * continuation token.
	 */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> data = new ArrayList<String>();
		for (JSONObject purchase : m_Purchases.values())
			data.add(purchase.toString());
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return m_Purchases.remove(purchaseToken) != null ? 0 : 8;
	}
}
