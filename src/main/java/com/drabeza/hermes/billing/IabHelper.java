package com.drabeza.hermes.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (version 3) over the Google Play billing service: set-up, product details and
 * the subscription purchase flow. A purchase counts only when its signature checks out against
 * the app's public key.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String ITEM_TYPE_SUBS = "subs";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Context context;

	private final String signatureBase64;

	private boolean debugLog;

	private String debugTag = "IabHelper";

	private IInAppBillingService service;

	private boolean subscriptionsSupported;

	private int purchaseRequestCode;

	private OnIabPurchaseFinishedListener purchaseListener;

	/**
	 * @param base64PublicKey the app's licence key from the Play console, which signs purchases
	 */
	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	/**
	 * Binds the billing service; the listener learns whether billing can be used.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					if (service == null || service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP) != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not available.");
					} else {
						subscriptionsSupported = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
					}
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				log(result.toString());
				if (listener != null) {
					listener.onIabSetupFinished(result);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE) && listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public boolean subscriptionsSupported() {
		return subscriptionsSupported;
	}

	/**
	 * Blocks on the billing service, so it is called off the main thread.
	 *
	 * @param querySkuDetails whether to fetch the details of the skus
	 * @param skus the skus whose details are wanted
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> skus) throws IabException {
		if (service == null) {
			throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."));
		}
		Inventory inventory = new Inventory();
		if (querySkuDetails && skus != null && !skus.isEmpty()) {
			querySkuDetails(inventory, ITEM_TYPE_INAPP, skus);
			if (subscriptionsSupported) {
				querySkuDetails(inventory, ITEM_TYPE_SUBS, skus);
			}
		}
		return inventory;
	}

	private void querySkuDetails(Inventory inventory, String itemType, List<String> skus) throws IabException {
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		try {
			Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
			int response = details.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(new IabResult(response, "Error querying product details."));
			}
			ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
			if (detailsList != null) {
				for (String json : detailsList) {
					inventory.addSkuDetails(new SkuDetails(json));
				}
			}
		} catch (IabException e) {
			throw e;
		} catch (Exception e) {
			throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error querying product details: " + e.getMessage()));
		}
	}

	/**
	 * Queries on a new thread; the listener is called on the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inventory = null;
				try {
					inventory = queryInventory(true, null);
				} catch (IabException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, e.getMessage());
				}
				final IabResult finalResult = result;
				final Inventory finalInventory = inventory;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Opens the billing service's purchase screen; its result comes back through
	 * handleActivityResult with the given request code.
	 */
	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (service == null || !subscriptionsSupported) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
			return;
		}
		try {
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e.getMessage()), null);
		}
	}

	/**
	 * @return true when the result belonged to the purchase flow and was handled
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result."), null);
			return true;
		}
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			int code = resultCode == Activity.RESULT_CANCELED ? BILLING_RESPONSE_RESULT_USER_CANCELED : response;
			listener.onIabPurchaseFinished(new IabResult(code, "Purchase did not complete."), null);
		} else if (purchaseData == null || signature == null || !verifyPurchase(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		} else {
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	/**
	 * Checks the purchase data's SHA1withRSA signature against the app's public key.
	 */
	private boolean verifyPurchase(String purchaseData, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(purchaseData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			log("Purchase signature could not be checked: " + e.getMessage());
			return false;
		}
	}

	private void log(String message) {
		if (debugLog) {
			Log.d(debugTag, message);
		}
	}
}
