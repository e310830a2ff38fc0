/*
 * Drives this SKU's purchase handler through the launched activity. The store is steered through
 * MarketBillingService's markPaid, setBillingSupported and failRequestsWith, and EngineCalls
 * records each engine call. The tests check which notify calls the engine hears for availability,
 * purchase, restore and product info. They also check that nothing reaches the store when billing
 * is unsupported, that the first start restores once and saves a flag, and how store errors turn
 * into failures or a recovering restore.
 */
package com.evtetec.Mickey_Google.Net.Goog.Purchasing;

import static com.evtetec.TestSupport.heard;
import static com.evtetec.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.MarketBillingService;
import com.evtetec.common.WMWActivity;

import java.util.Arrays;
import java.util.Collections;

import host.EngineCalls;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith( RobolectricTestRunner.class )
public class WMWPurchaseHandlerTest
{
	private static final String ITEM = "com.evtetec.item.unlock";

	private static boolean initialized( WMWActivity game )
	{
		// Reads the flag the handler keeps in the activity's private preferences; false when it
		// was never written.
		return game.getPreferences( Activity.MODE_PRIVATE ).getBoolean( WMWPurchaseHandler.INITIALIZED, false );
	}

	@Test
	public void availabilityPurchaseRestoreAndProductInfo() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		// Clears what setup reported, so each assertion sees only the calls that follow.
		EngineCalls.clear();

		game.requestIAPAvailability();
		// Answers are posted to the main looper, so the looper is run before checking.
		idle( 0 );
		assertEquals( Collections.singletonList( "notifyIAPAvailability(true)" ), heard( "notifyIAPAvailability" ) );

		game.requestPurchase( ITEM );
		idle( 0 );
		// An item not marked paid is reported cancelled.
		assertEquals( Collections.singletonList( "notifyPurchaseCancelled(" + ITEM + ")" ), heard( "notifyPurchaseCancelled" ) );

		game.requestRestorePurchases();
		idle( 0 );
		assertTrue( heard( "notifyPurchaseSuccess" ).isEmpty() );

		MarketBillingService.markPaid( ITEM );
		game.requestPurchase( ITEM );
		idle( 0 );
		game.requestRestorePurchases();
		idle( 0 );
		// Once paid, a purchase reports restored=false and a restore reports restored=true.
		assertEquals( Arrays.asList( "notifyPurchaseSuccess(" + ITEM + ", false)", "notifyPurchaseSuccess(" + ITEM + ", true)" ), heard( "notifyPurchaseSuccess" ) );

		game.requestIAPProductInfo( ITEM, "Unlock" );
		// Answered without running the looper, with empty title and price.
		assertEquals( Collections.singletonList( "notifyProductInfo(" + ITEM + ", , )" ), heard( "notifyProductInfo" ) );
	}

	@Test
	public void withoutBillingNothingIsAskedOfTheStore() throws Exception
	{
		ActivityController<? extends WMWActivity> controller = Host.launch();
		// Billing is turned off after launch but before setup, so the start-up availability check
		// already sees it.
		MarketBillingService.setBillingSupported( false );
		WMWActivity game = controller.setup().get();
		assertEquals( Collections.singletonList( "notifyIAPAvailability(false)" ), heard( "notifyIAPAvailability" ) );
		EngineCalls.clear();

		game.requestIAPProductInfo( ITEM, "Unlock" );
		game.requestPurchase( ITEM );
		idle( 0 );
		game.requestRestorePurchases();
		idle( 0 );
		// Product info fails at once, and purchase and restore each answer with availability false
		// instead of asking the store.
		assertEquals( Arrays.asList( "notifyProductInfoFailed(" + ITEM + ")", "notifyIAPAvailability(false)", "notifyIAPAvailability(false)" ), EngineCalls.all() );
	}

	@Test
	public void onlyTheFirstStartRestores() throws Exception
	{
		ActivityController<? extends WMWActivity> controller = Host.launch();
		MarketBillingService.markPaid( ITEM );
		WMWActivity game = controller.setup().get();
		// The first start finds the paid item through a restore and records the flag.
		assertEquals( Collections.singletonList( "notifyPurchaseSuccess(" + ITEM + ", true)" ), heard( "notifyPurchaseSuccess" ) );
		assertTrue( initialized( game ) );

		controller = Host.launch();
		MarketBillingService.markPaid( ITEM );
		// The new launch reads the flag saved by the first one, so it skips the restore even
		// though the item is paid.
		controller.setup();
		assertTrue( heard( "notifyPurchaseSuccess" ).isEmpty() );
	}

	@Test
	public void failures() throws Exception
	{
		WMWActivity game = Host.launch().setup().get();
		EngineCalls.clear();

		// Unavailable: the purchase fails and the first-run restore is due again.
		MarketBillingService.failRequestsWith( MarketBillingService.RESULT_SERVICE_UNAVAILABLE );
		game.requestPurchase( ITEM );
		idle( 0 );
		assertEquals( Collections.singletonList( "notifyPurchaseFailed(" + ITEM + ")" ), EngineCalls.all() );
		assertFalse( initialized( game ) );

		// An error: one restore is tried, and its error fails the purchase.
		EngineCalls.clear();
		MarketBillingService.failRequestsWith( MarketBillingService.RESULT_ERROR );
		game.requestPurchase( ITEM );
		idle( 0 );
		assertEquals( Collections.singletonList( "notifyPurchaseFailed(" + ITEM + ")" ), EngineCalls.all() );

		// An error the restore recovers from: the item is reported bought.
		EngineCalls.clear();
		MarketBillingService.failRequestsWith( MarketBillingService.RESULT_OK );
		MarketBillingService.markPaid( ITEM );
		// A handler built directly, with its start-up work run, so its callback can be fed codes
		// by hand.
		WMWPurchaseHandler handler = new WMWPurchaseHandler( game, new android.os.Handler() );
		idle( 0 );
		EngineCalls.clear();
		// RequestPurchase is an inner class, so it needs a BillingService instance; its
		// constructor is reachable from this package.
		BillingService.RequestPurchase request = new BillingService().new RequestPurchase( ITEM, null );
		handler.onRequestPurchaseResponse( request, Consts.ResponseCode.RESULT_ERROR );
		idle( 0 );
		assertEquals( Collections.singletonList( "notifyPurchaseSuccess(" + ITEM + ", false)" ), EngineCalls.all() );
		// A second error on the same request fails it.
		handler.onRequestPurchaseResponse( request, Consts.ResponseCode.RESULT_ERROR );
		// Index 1 follows the earlier success; the failure is recorded without running the looper.
		assertEquals( "notifyPurchaseFailed(" + ITEM + ")", EngineCalls.all().get( 1 ) );
	}
}
