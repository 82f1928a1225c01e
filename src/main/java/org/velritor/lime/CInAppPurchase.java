/*
 * Wraps the Play Store in-app billing service (API version 3) and reports every outcome to a
 * callback object as a named function with one string argument. setHaxeCB stores the callback and
 * starts the bind; once onServiceConnected fills m_Service, purchase, product and ownership
 * queries call through it. A purchase starts in requestPurchaseWithRequestCode, and its result
 * returns as an activity result that processActivityResult parses into the shared statics and the
 * token map. Lists cross to the callback as "::"-joined strings, and every callback is queued onto
 * the GL thread.
 */
package org.velritor.lime;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CInAppPurchase
{
	private static  boolean                bAsync        = false;
	/**
	 * Request code for a non-consumable purchase; processActivityResult acts only on results
	 * carrying this code or CONSUMABLE_CODE.
	 */
	private static final int              PURCHASE_CODE = 1001;
	/**
	 * Request code for a consumable purchase, kept in m_RequestCodeIn so a consume step can tell
	 * the two purchase kinds apart.
	 */
	private static final int              CONSUMABLE_CODE = 1002;
	/**
	 * Billing API version passed as the first argument of every service call.
	 */
	public static final int               API_NUMBER = 3;
	private static Activity               m_Activity;
	public static GLSurfaceView           m_View;
	public static Context                 m_Context;
	private static HaxeObject             m_Callback;
	private static ServiceConnection      m_ServiceConn;
	private static String                 m_Sku = ""; //used for cross thread communication
	private static String                 m_PurchaseToken = ""; // used for cross thread communication
	/**
	 * Keyed by productId, so a second purchase of the same product replaces the earlier token.
	 */
	private static HashMap<String,String> m_aPurchasedItems; // used for keeping track of *unclaimed* returned purchase data
	/**
	 * Request code of the last activity result, written on the GL thread; codes that
	 * processActivityResult then ignores are stored too.
	 */
	private static int                     m_RequestCodeIn = 0;

	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or destroy.
	 */
	private static IInAppBillingService    m_Service;

	private static CInAppPurchase          m_Instance;

	/**
	 * Only stores the activity, context and view in statics and creates the token map; binding
	 * waits for setHaxeCB, so the constructor must run first.
	 */
	public CInAppPurchase( Activity pActivity, Context pContext, GLSurfaceView pView )
	{
		m_Instance = this;
		m_Activity = pActivity;
		m_Context = pContext;
		m_View = pView;

		m_aPurchasedItems = new HashMap<String,String>();

	}

	/**
	 * Builds the connection whose callbacks report "SUCCESS" or "FAILED" to onInitCompletedCB; it
	 * is assigned before doBindService because the bind reads it through getServiceConn.
	 */
	public static void initServiceConn()
	{
		m_ServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected( ComponentName name )
			{
				Log.i( "inapp", "Could not monitor our inapp ServiceConnection." );

				// Clearing the reference makes getProductData report an empty list instead of
				// calling a dead service.
				m_Service = null;
				CInAppPurchase.callbackToHaxe("onInitCompletedCB", "FAILED" );

			}

			@Override
			public void onServiceConnected( ComponentName name, IBinder service )
			{
				Log.i( "inapp", "onServiceConnected" );

				// asInterface turns the raw binder into the typed billing proxy used by all later
				// calls.
				m_Service = IInAppBillingService.Stub.asInterface( service );
				CInAppPurchase.callbackToHaxe("onInitCompletedCB", "SUCCESS" );

			}
		};

		doBindService();
	}

	public static ServiceConnection getServiceConn()
	{
		return m_ServiceConn;
	}

	public static Intent getBindIntent()
	{
		Intent bindIntent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
		// The explicit package limits the bind to the Play Store app; recent Android versions
		// refuse to bind implicit service intents.
		bindIntent.setPackage( "com.android.vending" );
		return bindIntent;
	}

	public static void doBindService()
	{
		try
		{
			// A false result means no matching service could be bound; it is only logged, and no
			// init callback is sent for it.
			boolean bindResult = m_Activity.bindService( getBindIntent(), getServiceConn(), Context.BIND_AUTO_CREATE );
			if( !bindResult )
			{
				Log.i( "inapp", "Could not bind to the MarketBillingService." );
			}
		}
		catch( SecurityException e )
		{
			Log.i( "inapp", "Security Exception." );
		}
	}

	/**
	 * Unbinds only when a connection was built; clearing both statics afterwards leaves later
	 * calls with no service.
	 */
	public void destroy()
	{
		if( m_ServiceConn != null )
		{
			m_Activity.unbindService( m_ServiceConn );
		}

		m_ServiceConn = null;
		m_Service     = null;

	}

	// PUBLIC METHODS
	//**********************************************************
	public static void requestManagedPurchase(final String productID)
	{
		requestPurchaseWithRequestCode( productID, PURCHASE_CODE );
	}

	/**
	 * Before buying, consumes an owned purchase of the same product so the store will sell it
	 * again. Example: owned data "gem::tA::coin::tB" and productID "coin" give pairs (gem,tA) and
	 * (coin,tB); the second matches, tB is consumed and the scan stops.
	 */
	public static void requestConsumablePurchase(final String productID){

		// Asking for two keys per purchase yields productId and token alternating; an empty
		// result, whether nothing is owned or the query failed, skips the scan.
		String szIDS = getListOfPurchaseData("productId:purchaseToken",null,null);
		if( szIDS != "" )
		{
			String[] ArrayIDS = szIDS.split("::");

			List<String> stringList = new ArrayList<String>(Arrays.asList(ArrayIDS));

			// the list alternates productId and purchaseToken
			int i;
			for( i = 0; i < stringList.size(); i += 2 )
			{
				String szSavedProdID = stringList.get( i+0 );
				String szToken = stringList.get( i+1 );

				if( szSavedProdID.equals(productID) )
				{
					// The consume response is not checked; the purchase request follows either
					// way.
					clearConsumableItemWithToken( szToken );
					break;
				}
			}
		}

		requestPurchaseWithRequestCode( productID, CONSUMABLE_CODE );

	}

	/**
	 * Only logs; codes outside this switch, such as 2 or -1, print nothing.
	 */
	private static void printReponseCode( int nResponseCode )
	{
		switch( nResponseCode )
		{
			case 0:
				Log.i( "inapp", "BillingResponseCode.RESULT_OK" );
				break;
			case 1:
				Log.i( "inapp", "BillingResponseCode.RESULT_USER_CANCELED" );
				break;
			case 3:
				Log.i( "inapp", "BillingResponseCode.BILLING_UNAVAILABLE" );
				break;
			case 4:
				Log.i( "inapp", "BillingResponseCode.ITEM_UNAVAILABLE" );
				break;
			case 5:
				Log.i( "inapp", "BillingResponseCode.DEVELOPER_ERROR" );
				break;
			case 6:
				Log.i( "inapp", "BillingResponseCode.API_ERROR" );
				break;
			case 7:
				Log.i( "inapp", "BillingResponseCode.ITEM_ALREADY_OWNED" );
				break;
			case 8:
				Log.i( "inapp", "BillingResponseCode.ITEM_NOT_OWNED" );
				break;
		}
	}


	/**
	 * The request code given here comes back with the activity result, which is how
	 * processActivityResult tells managed from consumable purchases. The empty last argument is
	 * the developer payload.
	 */
	private static void requestPurchaseWithRequestCode(final String productID, final int requestCode )
	{
		try
		{
			Bundle buyIntentBundle = m_Service.getBuyIntent( API_NUMBER, m_Activity.getPackageName(), productID, "inapp", "" );
			// A bundle without RESPONSE_CODE counts as 0, so it proceeds to the launch.
			int response = getResponseCodeFromBundle( buyIntentBundle );
			printReponseCode( response );

			if( response != 0 )
			{
				// Every non-zero buy-intent response is reported with the single reason
				// "InvalidSKU".
				callbackToHaxe("onFailurePurchase","InvalidSKU");
			}
			else
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable( "BUY_INTENT" );
				try
				{
					// The outcome arrives later as an activity result with this request code,
					// handled by processActivityResult.
					m_Activity.startIntentSenderForResult( pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0 );
				}
				catch( IntentSender.SendIntentException e )
				{
					callbackToHaxe("onFailurePurchase","OnError");
				}
			}
		}
		catch( RemoteException e )
		{
			callbackToHaxe("onFailurePurchase","OnError");
		}
	}

	/**
	 * The work runs on the GL thread through queueEvent, the same thread that runs the callbacks,
	 * so the shared statics are written there.
	 */
	public static void processActivityResult( final int requestCodeIn, final int resultCodeIn, final Intent dataIn )
	{

		m_View.queueEvent( new Runnable()
		{
			@Override
			public void run()
			{

				m_RequestCodeIn = requestCodeIn;

				if( PURCHASE_CODE == m_RequestCodeIn || CONSUMABLE_CODE == m_RequestCodeIn )
				{
					// Cleared first so a failed parse leaves empty strings and takes the failure
					// branch instead of reporting the previous purchase.
					m_Sku = "";
					m_PurchaseToken = "";


					if( dataIn != null && resultCodeIn == Activity.RESULT_OK )
					{
						int responseCode = dataIn.getIntExtra( "RESPONSE_CODE", 0 );
						String purchaseData = dataIn.getStringExtra( "INAPP_PURCHASE_DATA" );
						String signature = dataIn.getStringExtra( "INAPP_DATA_SIGNATURE" );
						try
						{
							JSONObject jo = new JSONObject( purchaseData );
							m_Sku = jo.getString( "productId" );
							m_PurchaseToken = jo.getString( "purchaseToken" );
							// The token stays here until a consume with response 0 removes it.
							m_aPurchasedItems.put(m_Sku, m_PurchaseToken);
						}
						catch( JSONException e )
						{
							Log.e( "JSON", e.toString() );
						}

						// Example: productId "coin" and token "abc" send "coin::abc::play" to
						// onPurchaseCheck; the "::play" suffix tags the store.
						if( m_Sku != null && m_PurchaseToken != null && m_Sku != "" && m_PurchaseToken != "" )
						{
							String szCallback = m_Sku;
							szCallback += "::";
							szCallback += m_PurchaseToken;
							szCallback += "::play";

							callbackToHaxe("onPurchaseCheck",szCallback);
						}
						else //purchase was returned but Google gave us no reasons why it failed
						{
							callbackToHaxe("onFailurePurchase","CanceledByUser");
						}

					}
					else if( resultCodeIn == Activity.RESULT_CANCELED ) // purchase canceled by user
					{
						// A cancel reports the same reason as a result that arrived without usable
						// purchase data.
						callbackToHaxe("onFailurePurchase","CanceledByUser");
					}
					else
					{
						callbackToHaxe("onFailurePurchase","Error");
					}

				}
				else
				{
					// This (third) condition is not a response that we are watching for, so we will ignore it.
				}
			}
		}
		);
	}

	//This is intended to be called *after* the purchase is claimed with the relevant entities
	private static void completePurchase()
	{
		//clear the consumable item if it needs to be
		if(CONSUMABLE_CODE == m_RequestCodeIn)
			clearConsumableItem( m_Sku );

		String szCallback = m_Sku;
		szCallback += "::";
		szCallback += (m_PurchaseToken);
		szCallback += "::play";

		callbackToHaxe("onCompletedPurchase", szCallback);
	}

	/**
	 * Returns the response code from consumePurchase, where 0 means the token was consumed.
	 */
	private static int clearConsumableItemWithToken( String szToken ){

		int i = 0;
		try{

			Log.e("inapp", "calling consume purchase");

			i = m_Service.consumePurchase( API_NUMBER, m_Activity.getPackageName(), szToken );
		}
		catch(RemoteException e)
		{
			Log.e("inapp", e.toString() );
		}

		return i;
	}

	/**
	 * Looks up the token stored by processActivityResult; with no token nothing is sent to the
	 * service.
	 */
	private static void clearConsumableItem( String itemID ){

		String currentPurchaseToken = m_aPurchasedItems.get( itemID );

		if( currentPurchaseToken == null || currentPurchaseToken == "" )
		{
			Log.i("inapp", "itemID doesn't have a corresponding purchaseToken.");
		}
		else
		{
			int response = clearConsumableItemWithToken( currentPurchaseToken );
			clearConsumableWithItemID( response, itemID );
		}
	}

	/**
	 * Only a 0 response removes the map entry, so a failed consume keeps the token for a later
	 * attempt.
	 */
	private static void clearConsumableWithItemID(int response, String itemID){
		if( response == 0 ){
			Log.i( "inapp", "SUCCESS!");
			m_aPurchasedItems.remove( itemID );
		}

		else{
			Log.i( "inapp", "ERROR");
		}
	}

	/**
	 * Setting the callback also starts the service bind, so init callbacks always find m_Callback
	 * set.
	 */
	public static void setHaxeCB( final HaxeObject pCallback )
	{
		m_Callback = pCallback;

		initServiceConn();
	}


	/**
	 * Input is "::"-separated IDs: "coin::gem" becomes ITEM_ID_LIST ["coin","gem"]. With no
	 * service or a failed remote call the callback gets "".
	 */
	public static void getProductData(final String szListOfIDS)
	{

		if( m_Service == null )
		{
			callbackToHaxe("onCompletedProductDataCB","");
		}
		else
		{
			Bundle   querySkus = new Bundle();

			String[] ArrayIDS = szListOfIDS.split("::");
			ArrayList<String> arrayIDS = new ArrayList<String>( Arrays.asList( ArrayIDS ) );

			querySkus.putStringArrayList( "ITEM_ID_LIST", arrayIDS );

			Bundle skuDetails;
			try
			{

				Log.i( "inapp", "=====================");
				Log.i( "inapp", "m_Service: " + m_Service);
				Log.i( "inapp", "m_Activity: " + m_Activity);
				Log.i( "inapp", "m_Activity.getPackageName(): " + m_Activity.getPackageName());
				Log.i( "inapp", "querySkus: " + querySkus);
				Log.i( "inapp", "=====================");

				skuDetails = m_Service.getSkuDetails( API_NUMBER, m_Activity.getPackageName(), "inapp", querySkus );
			}
			catch( RemoteException e )
			{
				Log.i( "inapp", e.toString() );
				callbackToHaxe( "onCompletedProductDataCB", "" );
				return;
			}

			String szItemIDS = getProductDataFromBundle( skuDetails );
			callbackToHaxe("onCompletedProductDataCB", szItemIDS);
		}
	}

	/**
	 * Each product adds five fields in order productId, type, price, title, description. Example:
	 * one product gives "coin::inapp::$1::Coins::Some coins". A null bundle, a non-zero response
	 * or a bundle that holds ITEM_ID_LIST gives "".
	 */
	public static String getProductDataFromBundle(final Bundle skuDetails)
	{

		String szFinishedArray = "";
		ArrayList<String> itemIDList = new ArrayList<String>();
		int response = -1;


		if (skuDetails == null)
		{
			Log.i( "inapp", "something could have gone wrong and our data returned is null");
			return szFinishedArray;
		}
		else if (!skuDetails.containsKey("ITEM_ID_LIST"))
		{

			response = getResponseCodeFromBundle( skuDetails );
			printReponseCode( response );

			switch(response)
			{
				case 0:
					ArrayList<String> itemList = skuDetails.getStringArrayList( "DETAILS_LIST" );

					for (String item : itemList)
					{
						try
						{
							// All five reads come before any add, so a detail string missing a key
							// is skipped whole and the list stays in groups of five.
							JSONObject object = new JSONObject( item );
							String productId = (String) object.get( "productId" );
							String type = (String) object.get( "type" );
							String price = (String) object.get( "price" );
							String title = (String) object.get( "title" );
							String description = (String) object.get( "description" );

							itemIDList.add(productId);
							itemIDList.add(type);
							itemIDList.add(price);
							itemIDList.add(title);
							itemIDList.add(description);
						}
						catch( JSONException e )
						{
							Log.i( "inapp", e.toString() );
						}
					}

					break;
				default:
					break;
			}
		}
		else
		{
			Log.i( "inapp", "getSkuDetails() returned a bundle with neither an error nor a detail list.");
			return szFinishedArray;
		}

		szFinishedArray = implodeArray(itemIDList, "::");
		return szFinishedArray;

	}

	/**
	 * szElementArray names JSON keys separated by a single ":"; for each owned purchase their
	 * values are appended in that order. Example: "productId:purchaseToken" with two purchases
	 * gives "coin::t1::gem::t2". A remote error, non-zero response or bad JSON drops everything
	 * gathered and returns "".
	 */
	public static String getListOfPurchaseData( String szElementArray, String szContinuationToken, ArrayList<String> aDataArray )
	{
		String[] ArrayElements = szElementArray.split(":");
		List<String> lElementArray = new ArrayList<String>( Arrays.asList( ArrayElements ) );

		if( aDataArray == null )
		{
			aDataArray = new ArrayList<String>();
		}

		// This section collects all the data from the Service.
		Bundle   ownedItems;
		try
		{
			// A null continuation token asks for the first page.
			ownedItems = m_Service.getPurchases( API_NUMBER, m_Activity.getPackageName(), "inapp", szContinuationToken );
		}
		catch( RemoteException e )
		{
			Log.i( "inapp", e.toString() );
			return "";
		}
		int response = getResponseCodeFromBundle( ownedItems );
		printReponseCode( response );

		if( response != 0 )
		{
			return "";
		}
		else
		{

			if( response == 0 )
			{
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );
				String continuationToken = ownedItems.getString( "INAPP_CONTINUATION_TOKEN" );

				for( int i = 0; i < purchaseDataList.size(); ++i )
				{
					try{
						// This section contains the logic we want to use for every purchase.
						JSONObject purchaseData = new JSONObject( purchaseDataList.get( i ) );

						// Unpack the data that we're looking for.
						for( int j = 0; j < lElementArray.size(); j++ )
						{
							String szData = purchaseData.getString( lElementArray.get( j ) );
							aDataArray.add( szData );
						}
					}
					catch( JSONException e )
					{
						Log.i( "inapp", e.toString() );
						return "";
					}
				}

				// Recurses with the same accumulator so later pages append; only the final call
				// joins the list.
				if( continuationToken != null )
				{
					return getListOfPurchaseData( szElementArray, continuationToken, aDataArray );
				}
			}
		}

		String szFinishedArray = implodeArray( aDataArray , "::" );
		return szFinishedArray;

	}
	public static void getOwnedProductIDS()
	{
		// Asks for one key per purchase, so the callback gets a plain "::"-joined list of owned
		// product IDs.
		String szIDS = getListOfPurchaseData("productId",null,null); //itemID array is returned as a string - will separate in Haxe
		callbackToHaxe("onCompletedOwnedProductIDS", szIDS);
	}

	// HELPER FUNCTIONS
	public static String implodeArray( ArrayList<String> inputArray, String glueString )
	{
		/** Output variable */
		String output = "";

		// An empty list gives ""; ["a","b","c"] with "::" gives "a::b::c".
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

	/**
	 * A missing code counts as 0 (success) and a Long is narrowed to int; any other type gives -1,
	 * which every caller treats as non-zero.
	 */
	private static int getResponseCodeFromBundle( Bundle b )
	{
		Object code = b.get( "RESPONSE_CODE" );

		if( code == null )
		{
			return 0;
		}
		else if( code instanceof Integer )
		{
			return (Integer) code;
		}
		else if( code instanceof Long )
		{
			return (int) ( (Long) code ).longValue();
		}
		else
		{
			Log.i( "inapp", "Unknown response code, returning -1" );
			return -1;
		}
	}

	/**
	 * Queues the call instead of making it, so the callback runs on the GL thread whatever thread
	 * reports; m_Callback must already be set by setHaxeCB.
	 */
	public static void callbackToHaxe( final String function, final Object value)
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
}
