/*
 * Tests the Play billing bridge with a billing service bound in the Play Store's place and seeded
 * with products a and b. Each test arranges the binding before it starts the activity, because the
 * bridge binds during start-up and reports onInitCompletedCB. Purchase screens are answered by
 * feeding the last IntentSender request code back through onActivityResult, the same route a
 * device uses.
 */
package org.velritor.lime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CInAppPurchaseTest extends GameTestBase
{
	private StandInBillingService m_Store;

	/** Starts the game with the Play Store's billing service bound, as on a device. */
	private void startWithStore() throws Exception
	{
		Application application = RuntimeEnvironment.getApplication();
		m_Store = new StandInBillingService(application);
		m_Store.addProduct("a", "0.99", "Fish", "A fish");
		m_Store.addProduct("b", "1.99", "Rod", "A rod");
		// Ties CInAppPurchase's bind intent to the service object, so the bind made at start-up
		// connects to m_Store.
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(CInAppPurchase.getBindIntent(),
				new ComponentName("com.android.vending", "BillingService"), m_Store);
		startActivity();
		CInAppPurchase.setHaxeCB(m_Haxe);
		// Lets the service-connection callback run on the main looper before the init result is
		// awaited.
		idleMainLooper();
		assertEquals("SUCCESS", m_Haxe.await1("onInitCompletedCB"));
	}

	/** The purchase screen's answer for the screen that the code last started. */
	private void answerPurchase(int resultCode, String purchaseData)
	{
		int requestCode = shadowOf(m_Activity).getLastIntentSenderRequest().requestCode;
		// The purchase data travels in the INAPP_PURCHASE_DATA extra; for a cancelled screen it is
		// null.
		m_Activity.onActivityResult(requestCode, resultCode, new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData));
	}

	@Test
	public void productDataListsTheKnownProducts() throws Exception
	{
		startWithStore();
		CInAppPurchase.getProductData("a::c");
		assertEquals("a::inapp::0.99::Fish::A fish", m_Haxe.await1("onCompletedProductDataCB"));
	}

	@Test
	public void productDataIsEmptyWithoutTheService() throws Exception
	{
		// Makes binding fail, so the bridge has no service and answers with an empty string rather
		// than an error.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CInAppPurchase.getBindIntent().getAction());
		startActivity();
		CInAppPurchase.setHaxeCB(m_Haxe);
		idleMainLooper();
		CInAppPurchase.getProductData("a::b");
		assertEquals("", m_Haxe.await1("onCompletedProductDataCB"));
	}

	@Test
	public void managedPurchaseIsCheckedOrFails() throws Exception
	{
		startWithStore();
		CInAppPurchase.requestManagedPurchase("a");
		answerPurchase(Activity.RESULT_CANCELED, null);
		assertEquals("CanceledByUser", m_Haxe.await1("onFailurePurchase"));

		CInAppPurchase.requestManagedPurchase("unknown");
		assertEquals("InvalidSKU", m_Haxe.await1("onFailurePurchase"));

		CInAppPurchase.requestManagedPurchase("a");
		answerPurchase(Activity.RESULT_OK, m_Store.addPurchase("a"));
		// The token is token1 because it is the first purchase token m_Store issued in this test.
		assertEquals("a::token1::play", m_Haxe.await1("onPurchaseCheck"));
	}

	@Test
	public void consumablePurchaseIsConsumedWhenCompleted() throws Exception
	{
		startWithStore();
		// Owning a beforehand moves the next token on to token2.
		m_Store.addPurchase("a");
		CInAppPurchase.requestConsumablePurchase("a");
		assertEquals(1002, shadowOf(m_Activity).getLastIntentSenderRequest().requestCode);

		answerPurchase(Activity.RESULT_OK, m_Store.addPurchase("a"));
		assertEquals("a::token2::play", m_Haxe.await1("onPurchaseCheck"));
		// completePurchase is not public, so the test reaches it by reflection; invoke(null) works
		// because the method is static.
		Method completePurchase = CInAppPurchase.class.getDeclaredMethod("completePurchase");
		completePurchase.setAccessible(true);
		completePurchase.invoke(null);
		assertEquals("a::token2::play", m_Haxe.await1("onCompletedPurchase"));
		// After consumption, the service lists no owned inapp purchases.
		assertTrue(m_Store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
	}

	@Test
	public void ownedProductsAreListed() throws Exception
	{
		startWithStore();
		CInAppPurchase.getOwnedProductIDS();
		assertEquals("", m_Haxe.await1("onCompletedOwnedProductIDS"));
		m_Store.addPurchase("a");
		m_Store.addPurchase("b");
		CInAppPurchase.getOwnedProductIDS();
		// Owned ids come back joined with '::'.
		assertEquals("a::b", m_Haxe.await1("onCompletedOwnedProductIDS"));
	}

	@Test
	public void destroyUnbinds() throws Exception
	{
		startWithStore();
		// Destroying runs GameActivity.onDestroy, which destroys CInAppPurchase and so unbinds the
		// one connection.
		m_Controller.pause().stop().destroy();
		m_Controller = null;
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
