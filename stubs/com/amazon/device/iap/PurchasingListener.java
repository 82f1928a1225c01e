package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Stand-in for Amazon in-app purchasing's listener: PurchasingService answers each request here.
 */
public interface PurchasingListener
{
	public void onProductDataResponse(ProductDataResponse productDataResponse);

	public void onPurchaseResponse(PurchaseResponse purchaseResponse);

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);

	public void onUserDataResponse(UserDataResponse userDataResponse);
}
