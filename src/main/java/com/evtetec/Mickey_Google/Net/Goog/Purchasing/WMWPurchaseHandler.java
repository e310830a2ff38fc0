/*
 * Connects the game engine's purchase requests to an in-app billing service and reports results
 * back through the hosting BaseActivity's notify methods. The constructor binds a BillingService
 * and registers with ResponseHandler. Billing support arrives later in onBillingSupported, which
 * sets mIsSupported; until then, every request method gives an availability notice and returns.
 * Purchase and restore results come back through the callbacks below, which share the
 * isRestoreRequest and systemError flags. An activity preference under INITIALIZED records whether
 * a restore has succeeded, so the first supported check starts one automatic restore.
 */
package com.evtetec.Mickey_Google.Net.Goog.Purchasing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.evtetec.GameApp.App.GlobalInfo.Constants;
import com.evtetec.GameApp.Net.IAPurchases.I_GlobalPurchaseHandler;
import com.evtetec.common.BaseActivity;

public class WMWPurchaseHandler extends PurchaseObserver implements I_GlobalPurchaseHandler {
    private static final String TAG = "WMW-G-IAP";

    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    /**
     * Sent as the developer payload with each purchase request; nothing in this class assigns it.
     */
    private String mPayloadContents = null;

    private BillingService mBillingService;

    private static final CatalogEntry[] CATALOG = new CatalogEntry[] {
        // Hardcoded Cranky SKU
        new CatalogEntry(Constants.GOOGLE_IAP_CRANKY_SKU, "", Managed.MANAGED)
    };
    private String mItemName = CATALOG[0].name;
    /**
     * Used when requestPurchase gets a null itemID, and named in restore-failure notices; each
     * non-null itemID replaces it.
     */
    private String mSku = "com.evtetec.wmmickey.goo.2207730.unlock1";

    private Activity mActivity;
    
    /**
     * Set only by onBillingSupported, so requests made before that callback are treated as
     * unsupported.
     */
    private boolean mIsSupported = false;
    
    /**
     * Passed to notifyPurchaseSuccess so the activity can tell restored items from new purchases:
     * requestRestore and requestItemData set it, requestPurchase clears it.
     */
    private boolean isRestoreRequest = false;
    /**
     * Key in the activity's private preferences: set true when a restore returns RESULT_OK, and
     * set false after any failed purchase request.
     */
    public static final String INITIALIZED = "Google_IAP_Initialized_2";
    private boolean willSendNotification = false;
    /**
     * Records that an unexpected purchase response has already started one fallback restore;
     * requestPurchase clears it, so each purchase gets one such retry.
     */
    private boolean systemError = false;
    private Runnable timerNotify = new Runnable() {
		@Override
		public void run() {
			Log.i("WMP", "timerNotify notifyPurchaseFailed: " + mSku);
			((BaseActivity)mActivity).notifyPurchaseFailed(mSku);
		}
	};

    /**
     * The support check started here answers through onBillingSupported, so mIsSupported is still
     * false when the constructor returns.
     */
    public WMWPurchaseHandler(Activity activity, Handler handler)
    {
    	super(activity, handler);
    	mActivity = activity;
    	mBillingService = new BillingService();
        mBillingService.setContext(mActivity);
        ResponseHandler.register(this);

        // Check if billing is supported.
        if (!mBillingService.checkBillingSupported()) {
        }
    }
    
    public void enabled(){
        ResponseHandler.register(this);
    }
    
    public void disabled(){
    }
    
    public void cleanup(){
    	mBillingService.unbind();
    }

    private static class CatalogEntry {
        public String sku;
        public String name;
        @SuppressWarnings("unused")
		public Managed managed;

        public CatalogEntry(String sku, String name, Managed managed) {
            this.sku = sku;
            this.name = name;
            this.managed = managed;
        }
    }

    /** An enumeration of the types of products.
     * Managed = Android Marketplace manages purchase state. Can only be purchased once per account.
     * Unmanaged = Developer manages purchase state. Can be purchased multiple times.
     */
    private enum Managed { MANAGED, UNMANAGED }

    @Override
    public void onBillingSupported(boolean supported)
    {
        if (supported)
        {
        	mIsSupported = true;
        	willSendNotification = true;
        	
        	// A missing key reads as false, so a fresh install clears systemError and starts a
        	// restore before the activity hears that billing is available.
        	boolean isRestored = mActivity.getPreferences(Activity.MODE_PRIVATE).getBoolean(INITIALIZED, false);
			if (!isRestored) { // first time
				systemError = false;
				willSendNotification = false;
				this.requestRestore();
			}
        } else {
            mIsSupported = false;
        }
        ((BaseActivity)mActivity).notifyIAPAvailability(supported);
    }

	@Override
	public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
	{
		if (purchaseState == Consts.PurchaseState.PURCHASED) {
			// Items delivered by a restore that a purchase error started are reported as
			// purchases, not restores.
			if (systemError) {
				isRestoreRequest = false;
			}
			((BaseActivity)mActivity).notifyPurchaseSuccess(itemId, isRestoreRequest);
		}
	}

	/**
	 * Called when an in-app billing request was sent.
	 * 
	 * @param request
	 *            the outgoing request
	 * @param responseCode
	 *            the result for the request
	 */
	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		// A failure clears INITIALIZED below, so the next supported check runs a restore again.
		boolean failed = false;
		if (responseCode == Consts.ResponseCode.RESULT_OK) {
			// The purchase itself is reported through onPurchaseStateChange.
			Log.i(TAG, "purchase request sent: " + request.mProductId);
		} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
			((BaseActivity)mActivity).notifyPurchaseCancelled(request.mProductId);
		} else if (responseCode == Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE ||
					responseCode == Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE ||
						responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
			((BaseActivity)mActivity).notifyPurchaseFailed(request.mProductId);
			failed = true;
		} else {
			// For any unlisted code, the first occurrence starts a restore instead of reporting
			// failure. A second one before the next requestPurchase reports failure.
			if (!systemError) {
				systemError = true;
				willSendNotification = false;
				this.requestRestore();
			} else {
				((BaseActivity)mActivity).notifyPurchaseFailed(request.mProductId);
			}
			failed = true;
		}
		
		if (failed) {
			SharedPreferences pref = mActivity.getPreferences(Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(INITIALIZED, false);
			editor.commit();
		}
	}

	/**
	 * Called when a restore transactions request was sent.
	 * 
	 * @param request
	 *            the outgoing request
	 * @param responseCode
	 *            the result for the request
	 */
	@Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		// Only a successful restore sets INITIALIZED; a failed or unanswered restore is retried on
		// the next supported check.
		if (responseCode == Consts.ResponseCode.RESULT_OK) {
			SharedPreferences pref = mActivity.getPreferences(Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(INITIALIZED, true);
			editor.commit();
		} else {
			((BaseActivity)mActivity).notifyPurchaseFailed(mSku);
		}
		
		willSendNotification = true;
	}
	
    /**
     * Fetches nothing; it only marks later PURCHASED callbacks as restores, behind the same
     * support check.
     */
    public void requestItemData() {
		enabled();
		
		if (!mIsSupported) {
			((BaseActivity)mActivity).notifyIAPAvailability(mIsSupported);
			Log.i("WMW-G-IAP", "IAP is not supported");
			return;
		}
		
		isRestoreRequest = true;
	}
	
	/**
	 * A null itemID buys the previous SKU again. Both flags are reset so the purchase gets its one
	 * fallback restore and its items count as new purchases.
	 */
	public void requestPurchase(String itemID) {
		enabled();

		if (itemID != null) {
			mSku = itemID;
		}
		
		if (!mIsSupported) {
			((BaseActivity)mActivity).notifyIAPAvailability(mIsSupported);
			Log.i("WMW-G-IAP", "IAP is not supported");
			return;
		}
		
		systemError = false;
		isRestoreRequest = false;
		if (!mBillingService.requestPurchase(mSku, mPayloadContents)) {
	        }
	}
	
	/**
	 * The flag is set before asking for transactions, so every PURCHASED callback the restore
	 * produces is marked as a restore.
	 */
	public void requestRestore() {
		enabled();

		if (!mIsSupported) {
			((BaseActivity)mActivity).notifyIAPAvailability(mIsSupported);
			Log.i("WMW-G-IAP", "IAP is not supported");
			return;
		}
		
		isRestoreRequest = true;
		if (!mBillingService.restoreTransactions()) {
	        }
	}

	/**
	 * Nothing is fetched; when billing is supported the activity always gets empty price and
	 * description strings.
	 */
	public void requestItemInfo(String itemID, String itemName) {
		enabled();

		if (!mIsSupported) {
			((BaseActivity)mActivity).notifyProductInfoFailed(itemID);
			Log.i("WMW-G-IAP", "IAP is not supported");
			return;
		}
		
		((BaseActivity)mActivity).notifyProductInfo(itemID, "", "");
	}
	
	@Override
	public void GPH_RequestPurchase(String itemID) {
		requestPurchase(itemID);
		
	}

	@Override
	public void GPH_RequestPurchaseUpdate() {
		// A purchase-update request is answered with a full restore of transactions.
		requestRestore();
		
	}

	@Override
	public void GPH_RequestAvailability() {
		// The answer reaches the engine through onBillingSupported.
		mBillingService.checkBillingSupported();
	}

	@Override
	public void GPH_RequestIAPProductInfo(String itemID, String itemName) {
		Log.i("WMM", "GPH_RequestIAPProductInfo - itemID: " + itemID + ", itemName: " + itemName);
		requestItemInfo(itemID, itemName);
	}

	@Override
	public void GPH_Activate_appResume() { }

	@Override
	public void GPH_Suspend_appPause() { }
}
