/*
 * Puts the PurchasingService SDK behind the same callback names and "::"-joined formats as the
 * Play version, tagging purchase strings with "::amazon". Static request methods start
 * asynchronous SDK calls, and the SDK answers through this instance's listener methods, registered
 * in the constructor, which must therefore run before any request. Each response is turned into a
 * string and queued to the callback object on the GL thread.
 */
package org.velritor.lime;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class CInAppPurchaseAmazon implements PurchasingListener
{
	public static Activity        m_Activity;
	public static GLSurfaceView   m_View;
	public static Context         m_Context;
	public static HaxeObject      m_Callback;
	/**
	 * SKU and receipt ID of the last successful purchase, set in onPurchaseResponse and read when
	 * building its callback string.
	 */
	public static String          m_Sku;
	public static String          m_ReceiptID;

	public CInAppPurchaseAmazon( Activity pActivity, Context pContext, GLSurfaceView pView )
	{
		m_Activity = pActivity;
		m_Context = pContext;
		m_View = pView;

		// Registering routes every SDK response into this object's on...Response methods.
		PurchasingService.registerListener( m_Context, this );
	}

	public static void queryUserId()
	{
		// useless for now
	}

	// Fetches previous purchases.  This is *not* regular checking.
	// It should specifically be used to restore entitling data (i.e. a new device that hasn't seen yet)
	public static void getOwnedProductIDS()
	{
		// Passing true asks for purchase updates from the start rather than only changes since the
		// last call.
		PurchasingService.getPurchaseUpdates( true ); // go to onPurchaseUpdatesResponse().
	}

	public static void completePurchase( String szReceiptID ){
		// Marks the receipt as fulfilled with the store.
		PurchasingService.notifyFulfillment( szReceiptID, FulfillmentResult.FULFILLED);
	}

	@Override
	public void onPurchaseUpdatesResponse( PurchaseUpdatesResponse purchaseUpdatesResponse )
	{

		Log.i( "inapp", "PURCHASE " + purchaseUpdatesResponse.toString() );

		ArrayList<String> itemIDList = new ArrayList<String>( );

		// On SUCCESSFUL, entitled SKUs are collected and consumable receipts are reported
		// UNAVAILABLE, then execution falls into default, which asks for the next page or sends
		// the joined SKU list.
		switch( purchaseUpdatesResponse.getRequestStatus() )
		{
			case SUCCESSFUL:
				for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
					final String sku = receipt.getSku();
					final String receiptID = receipt.getReceiptId();
					if( receipt.getProductType() == ProductType.ENTITLED )
					{
						itemIDList.add( sku );
					}

					if( receipt.getProductType() == ProductType.CONSUMABLE ){
						PurchasingService.notifyFulfillment( receiptID, FulfillmentResult.UNAVAILABLE );
					}
				}
				// NOTE FALL THROUGH
			default: // all purchase updates done!

				if( purchaseUpdatesResponse.hasMore() )
				{
					// Passing false continues from where the last page ended.
					PurchasingService.getPurchaseUpdates( false ); // go back to onPurchaseUpdatesResponse().
				}
				else
				{
					String szItemIDs = implodeArray( itemIDList, "::" );
					callbackToHaxe("onCompletedOwnedProductIDS", szItemIDs );
				}

				break;
			case FAILED:
				callbackToHaxe("onCompletedOwnedProductIDS","");
				break;
			case NOT_SUPPORTED:
				callbackToHaxe("onCompletedOwnedProductIDS","");
				break;
		}

	}

	public static void requestPurchase( String itemID )
	{
		PurchasingService.purchase( itemID ); // result arrives in onPurchaseResponse()
	}

	public static void setHaxeCB( final HaxeObject pCallback )
	{

		m_Callback = pCallback;

	}

	public static void destroy()
	{

	}

	public static void callbackToHaxe( final String function, final Object value )
	{

		m_View.queueEvent( new Runnable()
		{
			@Override
			public void run()
			{
				m_Callback.call1( function, value );
			}
		});

	}

	private static void completePurchase(){

		String szCallback = m_Sku;
		szCallback += "::";
		szCallback += (m_ReceiptID);
		szCallback += "::amazon";

		callbackToHaxe("onCompletedPurchase", szCallback );

	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse)
	{

		// SUCCESSFUL stores the SKU and receipt ID and falls into default, which sends
		// "sku::receiptId::amazon" to onPurchaseCheck, e.g. "coin::r1::amazon". The named failure
		// statuses use the same reason strings as the Play version.
		switch( purchaseResponse.getRequestStatus() )
		{
			case SUCCESSFUL:
				m_Sku = purchaseResponse.getReceipt().getSku().toString();
				m_ReceiptID = purchaseResponse.getReceipt().getReceiptId().toString();

				// NOTE FALL THROUGH
			default:
				String szCallback = m_Sku;
				szCallback += "::";
				szCallback += (m_ReceiptID);
				szCallback += "::amazon";

				callbackToHaxe("onPurchaseCheck", szCallback );
				break;

			case ALREADY_PURCHASED:
				callbackToHaxe("onFailurePurchase","AlreadyPurchased");
				break;
			case FAILED:
				callbackToHaxe("onFailurePurchase","CanceledByUser");
				break;
			case INVALID_SKU:
				callbackToHaxe("onFailurePurchase","InvalidSKU");
				break;

			case NOT_SUPPORTED:
				callbackToHaxe("onFailurePurchase","Error");
			break;
		}
	}

	public static void getProductData(final String itemID)
	{

		// "coin::gem" becomes the set {coin, gem}; repeated IDs collapse into one entry.
		HashSet<String> productSkus = new HashSet<String>( Arrays.asList( itemID.split( "::" ) ) );
		PurchasingService.getProductData(productSkus);

	}

	@Override
	public void onProductDataResponse( ProductDataResponse productDataResponse )
	{

		Log.i("inapp","onProductDataResponse() START");

		ArrayList<String> itemIDList = new ArrayList<String>( );

		// Each product adds five fields in the same order as the Play version, so the caller can
		// parse both stores alike.
		switch ( productDataResponse.getRequestStatus()) // falling through from SUCCESSFUL into default is intentional
		{
			case SUCCESSFUL:
				Map<String,Product> itemData = productDataResponse.getProductData();
				Iterator<String> keyIter = itemData.keySet().iterator();
				while(keyIter.hasNext())
				{
					String key = keyIter.next();
					Product product = itemData.get(key);

					itemIDList.add( product.getSku().toString() );
					itemIDList.add( product.getProductType().toString() );
					itemIDList.add( product.getPrice().toString() );
					itemIDList.add( product.getTitle().toString() );
					itemIDList.add( product.getDescription().toString() );

				}
			default:
				String szItemIDs = implodeArray( itemIDList, "::" );

				Log.i("inapp","onProductDataResponse() END");
				callbackToHaxe( "onCompletedProductDataCB", szItemIDs );
				break;
			case NOT_SUPPORTED:
				callbackToHaxe( "onCompletedProductDataCB", "" );
				break;
			case FAILED:
				callbackToHaxe( "onCompletedProductDataCB", "" );
				break;
		}
	}

	@Override
	public void onUserDataResponse( UserDataResponse userDataResponse )
	{
		// useless for our current purposes.
	}

	/**
	 * An empty list gives ""; ["a","b"] with "::" gives "a::b".
	 */
	public static String implodeArray( ArrayList<String> inputArray, String glueString )
	{
		/** Output variable */
		String output = "";

		if( inputArray.size() > 0 )
		{
			StringBuilder sb = new StringBuilder();
			sb.append( inputArray.get( 0 ) );

			for( int i = 1; i < inputArray.size(); i++ )
			{
				sb.append( glueString );
				sb.append( inputArray.get( i ) );
			}

			output = sb.toString();
		}

		return output;
	}

}
