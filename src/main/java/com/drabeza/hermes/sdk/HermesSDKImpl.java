/*
 * Implements the SDK's public interface as a thin facade: it turns caller arguments into request
 * objects and hands them to static controllers, DAOs and two billing controller accessors. Calls
 * that report through an EventListener run on a new Thread per call and return at once, so
 * listeners are invoked off the caller's thread. Carrier and pincode methods validate required
 * fields on the calling thread, throwing IllegalArgumentException or InvalidParameterException,
 * and most fill the user id from the "userId" entry of the "mypref" shared preferences. The only
 * instance state is the UserContext built by init(InitObject), which every init overload funnels
 * into and which several threaded calls read later, so init must run before them.
 */
package com.drabeza.hermes.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mobileapptracker.MobileAppTracker;
import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.sdk.activities.HermesWebView;
import com.drabeza.hermes.sdk.bean.CarrierBillingObservable;
import com.drabeza.hermes.sdk.bean.Geolocation;
import com.drabeza.hermes.sdk.bean.InboxMessage;
import com.drabeza.hermes.sdk.bean.InitObject;
import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.request.CarrierCancelRequest;
import com.drabeza.hermes.sdk.bean.request.CarrierSubscriptionCompleteFlowRequest;
import com.drabeza.hermes.sdk.bean.request.CarrierSyncSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.CreateCarrierSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.CreateSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.SendNewPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SendPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SubscribeByPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.ValidateKeyRequest;
import com.drabeza.hermes.sdk.bean.request.VerifyPincodeRequest;
import com.drabeza.hermes.sdk.bean.response.AliveResponse;
import com.drabeza.hermes.sdk.bean.response.BillingPostResponse;
import com.drabeza.hermes.sdk.bean.response.BillingResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierCancelResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionInformation;
import com.drabeza.hermes.sdk.bean.response.CreateCarrierSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.CreateSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.FeedbackResponse;
import com.drabeza.hermes.sdk.bean.response.GenericResponse;
import com.drabeza.hermes.sdk.bean.response.ParsePhoneResponse;
import com.drabeza.hermes.sdk.bean.response.PushOpenResponse;
import com.drabeza.hermes.sdk.bean.response.PushReceivedResponse;
import com.drabeza.hermes.sdk.bean.response.SubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.response.ValidateKeyResponse;
import com.drabeza.hermes.sdk.bean.scenario.Scenario;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.CurrencyEnum;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;
import com.drabeza.hermes.sdk.exceptions.GooglePlayException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.controller.ActivityController;
import com.drabeza.hermes.sdk.impl.controller.BillingController;
import com.drabeza.hermes.sdk.impl.controller.BillingIabHelperController;
import com.drabeza.hermes.sdk.impl.controller.CarrierSubscriptionController;
import com.drabeza.hermes.sdk.impl.controller.FeedbackController;
import com.drabeza.hermes.sdk.impl.controller.GooglePlaySubscriptionController;
import com.drabeza.hermes.sdk.impl.controller.InitFlowController;
import com.drabeza.hermes.sdk.impl.controller.KeyController;
import com.drabeza.hermes.sdk.impl.controller.PincodeController;
import com.drabeza.hermes.sdk.impl.controller.PromocodeController;
import com.drabeza.hermes.sdk.impl.controller.PushController;
import com.drabeza.hermes.sdk.impl.controller.ScenarioController;
import com.drabeza.hermes.sdk.impl.controller.ServicesController;
import com.drabeza.hermes.sdk.impl.controller.SubscriptionController;
import com.drabeza.hermes.sdk.impl.controller.SyncBufferController;
import com.drabeza.hermes.sdk.impl.controller.TrackEventController;
import com.drabeza.hermes.sdk.impl.controller.UserController;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.dao.InboxDao;
import com.drabeza.hermes.sdk.impl.dao.MIDDao;
import com.drabeza.wp.util.Callback;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.tracker.TrackerAgent;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.hermes.sdk.listener.InstallEventListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;

/** @see IHermesSDK */
public class HermesSDKImpl implements IHermesSDK {
	/**
	 * Set only by init(InitObject) and read inside the background runnables of updatePost,
	 * alive(Context, EventListener), feedback, createBillingEvent, pushReceived and pushOpen. Each
	 * of those runnables reads the field when its thread runs, not when the call is made, so a
	 * call made before init hands a null context to its controller.
	 */
	private UserContext userContext; 

	/**
	 * Shortest init form: it builds an InitObject with no fallback scenario, no install listener,
	 * the Google Play campaign lookup switched on and HTTPS switched on, then hands it to
	 * init(InitObject).
	 */
	@Override
	public void init(Context context, Properties properties, String hermesApplicationId, String senderId, boolean sandbox, Map<String, String> userDetails, String userFacebookId) {
		InitObject initObject = new InitObject();
		initObject.setContext(context);
		initObject.setProperties(properties);
		initObject.setHermesApplicationId(hermesApplicationId);
		initObject.setSenderId(senderId);
		initObject.setSandbox(sandbox);
		initObject.setUserDetails(userDetails);
		initObject.setUserFacebookId(userFacebookId);
		initObject.setFallbackScenario(null);
		initObject.setInstallListener(null);
		initObject.setUseGooglePlayCampaign(true);
		initObject.setUseHTTPSProtocol(true);

		init(initObject);
	}

	/**
	 * Same defaults as the shorter overload, except that the caller's fallback scenario and
	 * install listener are stored instead of null.
	 */
	@Override
	public void init(Context context, Properties properties, String hermesApplicationId, String senderId, boolean sandbox, Map<String, String> userDetails, String userFacebookId, ScenarioV2 fallbackScenario, InstallEventListener installListener) {
		InitObject initObject = new InitObject();
		initObject.setContext(context);
		initObject.setProperties(properties);
		initObject.setHermesApplicationId(hermesApplicationId);
		initObject.setSenderId(senderId);
		initObject.setSandbox(sandbox);
		initObject.setUserDetails(userDetails);
		initObject.setUserFacebookId(userFacebookId);
		initObject.setFallbackScenario(fallbackScenario);
		initObject.setInstallListener(installListener);
		initObject.setUseGooglePlayCampaign(true);
		initObject.setUseHTTPSProtocol(true);

		init(initObject);	
	}

	/**
	 * Only this convenience overload lets the caller switch the Google Play campaign lookup off.
	 * HTTPS is still forced to true here; a caller who needs it off must build an InitObject and
	 * call init(InitObject) directly.
	 */
	@Override
	public void init(Context context, Properties properties, String hermesApplicationId, String senderId, boolean sandbox, Map<String, String> userDetails, String userFacebookId, ScenarioV2 fallbackScenario, InstallEventListener installListener, boolean getGooglePlayCampaign) {
		InitObject initObject = new InitObject();
		initObject.setContext(context);
		initObject.setProperties(properties);
		initObject.setHermesApplicationId(hermesApplicationId);
		initObject.setSenderId(senderId);
		initObject.setSandbox(sandbox);
		initObject.setUserDetails(userDetails);
		initObject.setUserFacebookId(userFacebookId);
		initObject.setFallbackScenario(fallbackScenario);
		initObject.setInstallListener(installListener);
		initObject.setUseGooglePlayCampaign(getGooglePlayCampaign);
		initObject.setUseHTTPSProtocol(true);

		init(initObject);	
	}

	@Override
	public void init(InitObject initObject) {
		// Config is set up first, from the same context and properties, with the HTTPS flag taken
		// from the InitObject. Only after that is the user context built and the init flow
		// started.
		Config.init(initObject.getContext(), initObject.getProperties(), initObject.isUseHTTPSProtocol());
		// Replaces any previous UserContext. Calling init a second time swaps the context seen by
		// any background runnable that has not yet read the field.
		this.userContext = new UserContext(initObject.getContext(), initObject.getHermesApplicationId(), initObject.getSenderId(), initObject.isSandbox());
		InitFlowController initFlowController = new InitFlowController();
		// A new InitFlowController is created on each init call and receives both the full
		// InitObject and the context just built. It is not kept after this method returns.
		initFlowController.init(initObject, this.userContext);
	}

	/**
	 * Fire-and-forget form: it delegates with a null listener, so the controller's response is
	 * discarded.
	 */
	@Override
	public void updatePost(Context context, final String pushToken, final MID midUpdate, final String campaignId, final String facebookId) {
		updatePost(context, pushToken, midUpdate, campaignId, facebookId, null);
	}

	/**
	 * Returns at once. The update runs on its own thread, and all pushToken, MID, campaign and
	 * Facebook id values are passed through to UserController.updatePost unchanged.
	 */
	@Override
	public void updatePost(Context context, final String pushToken, final MID midUpdate, final String campaignId, final String facebookId, final EventListener eventListener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				UpdatePostResponse updatePostResponse = UserController.updatePost(userContext, pushToken, midUpdate, campaignId, facebookId);
				// Only two outcomes reach the listener: a non-null response gives handleSuccess
				// and a null one gives handleTry. handleError is never called here.
				if (eventListener != null) {
					if (updatePostResponse != null) {
						eventListener.handleSuccess();
					} else {
						eventListener.handleTry();
					}
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Heartbeat that uses the stored userContext. Like the other threaded calls it starts its own
	 * thread and returns before the server answers.
	 */
	@Override
	public void alive(Context context, final EventListener eventListener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				AliveResponse aliveResponse = UserController.alive(userContext);

				// Three outcomes reach the listener: a null response gives handleError, a non-null
				// response with isSuccess false gives handleTry, and a successful one gives
				// handleSuccess.
				if (eventListener != null) {
					if (aliveResponse != null) {
						if (aliveResponse.isSuccess()) {
							eventListener.handleSuccess();
						} else {
							eventListener.handleTry();
						}
					} else {
						eventListener.handleError();
					}
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Unlike the other alive overload, this one never touches the userContext field. It passes the
	 * caller's context, application id and sandbox flag straight to UserController, and the
	 * listener mapping is the same.
	 */
	@Override
	public void alive(final Context context, final String applicationId, final boolean sandbox, final EventListener eventListener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				AliveResponse aliveResponse = UserController.alive(context, applicationId, sandbox);

				if (eventListener != null) {
					if (aliveResponse != null) {
						if (aliveResponse.isSuccess()) {
							eventListener.handleSuccess();
						} else {
							eventListener.handleTry();
						}
					} else {
						eventListener.handleError();
					}
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Fire-and-forget form of feedback: a null listener is passed, so the result is dropped.
	 */
	@Override
	public void feedback(Context context, int like, int recommend, String email, String comment, String extra_info) {
		feedback(context, like, recommend, email, comment, extra_info, null);
	}

	/**
	 * The like and recommend values and the three strings are passed to FeedbackController
	 * unchanged on a background thread. A null response gives handleTry, a non-null one gives
	 * handleSuccess.
	 */
	@Override
	public void feedback(Context context, final int like, final int recommend, final String email, final String comment, final String extra_info, final EventListener eventListener){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				FeedbackResponse feedbackResponse =			
						FeedbackController.feedback(userContext, like, recommend, email, comment, extra_info);

				if (eventListener != null) {
					if (feedbackResponse != null) {
						eventListener.handleSuccess();
					} else {
						eventListener.handleTry();
					}
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Runs the carrier billing call on a new thread with no listener and no return value, so the
	 * caller never sees its outcome. Any exception thrown by the controller surfaces on that
	 * worker thread, not in the caller.
	 */
	@Override
	@Deprecated
	public void carrierBilling(final Activity activity, final String carrier, final String currency, final String externalSubscriptionId, final String phone, final String price) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				CarrierSubscriptionController.carrierBilling(activity, carrier, currency, externalSubscriptionId, phone, price);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Delegates with a null listener, so the BillingResponse is discarded.
	 */
	@Override
	public void createBillingEvent(final Context context, final String value) {
		createBillingEvent(context, value, null);
	}

	/**
	 * Sends the billing value through the stored userContext on a background thread. A null
	 * response gives handleTry and a non-null one gives handleSuccess.
	 */
	@Override
	public void createBillingEvent(final Context context, final String value, final EventListener eventListener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				BillingResponse billingResponse = BillingController.createBillingEvent(userContext, value);
				
				if (eventListener != null) {
					if (billingResponse != null) {
						eventListener.handleSuccess();
					} else {
						eventListener.handleTry();
					}
				}
			}

		};
		Thread thread = new Thread(runnable);
		thread.start();		
	}	

	/**
	 * Unlike most threaded calls, this one passes the caller's context rather than the stored
	 * userContext, so it does not depend on init having built one. The listener mapping is the
	 * usual success-or-try pair.
	 */
	@Override
	public void googlePlayBilling(final Context context, final String sku, final String token, final String currency, final String price, final EventListener eventListener){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				BillingPostResponse billingPostResponse = GooglePlaySubscriptionController.googlePlayBilling(context, sku, token, currency, price);

				if (eventListener != null) {
					if (billingPostResponse != null) {
						eventListener.handleSuccess();
					} else {
						eventListener.handleTry();
					}
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * The methods from here through billingEnableDebugLogging all run on the calling thread. Each
	 * fetches the helper controller from BillingIabHelperController.getBillingController and
	 * forwards the arguments unchanged.
	 */
	@Override
	public void billingStartSetup(Context context, String playLicenseKey, IabHelper.OnIabSetupFinishedListener listener) {			
		BillingIabHelperController.getBillingController().startSetup(context, playLicenseKey, listener);
	}

	@Override
	public void billingQueryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
		BillingIabHelperController.getBillingController().queryInventoryAsync(listener);
	}

	@Override
	public boolean isSubscriptionsSupported() {
		return BillingIabHelperController.getBillingController().isSubscriptionsSupported();
	}

	/**
	 * The tracker object is forwarded along with the purchase arguments, and the purchase is
	 * launched as a subscription purchase flow.
	 */
	@Override
	public void billingLaunchPurchaseFlow(Activity context, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String payload, MobileAppTracker mobileAppTracker) {
		BillingIabHelperController.getBillingController().launchSubscriptionPurchaseFlow(context, sku, requestCode, listener, payload, mobileAppTracker);
	}

	/**
	 * Returns the helper controller's boolean unchanged. Callers can call this from their
	 * activity's result handling and use the returned boolean to decide whether to handle the
	 * result themselves.
	 */
	@Override
	public boolean billingHandleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		return BillingIabHelperController.getBillingController().handleActivityResult(context, requestCode, resultCode, data);
	}

	@Override
	public void billingEnableDebugLogging(boolean enable, String tag) {
		BillingIabHelperController.getBillingController().enableDebugLogging(enable, tag);			
	}	

	/**
	 * The methods from here through billingSuccess use the controller returned by
	 * GooglePlaySubscriptionController.getGooglePlayBillingController. That is a different
	 * accessor from the IabHelper-based methods above.
	 */
	@Override
	public void billingInit(Context context) {	
		GooglePlaySubscriptionController.getGooglePlayBillingController().billingInit(context);
	}

	@Override
	public void billingUnbind(Context context) {
		GooglePlaySubscriptionController.getGooglePlayBillingController().billingUnbind(context);
	}

	@Override
	public boolean isBillingInitiated() {
		return GooglePlaySubscriptionController.getGooglePlayBillingController().isBillingInitiated();
	}

	@Override
	public void billingPurchase(Activity activity, String sku, String purchaseType, String developerPayload) {
		GooglePlaySubscriptionController.getGooglePlayBillingController().billingPurchase(activity, sku, purchaseType, developerPayload);
	}

	@Override
	public int billingConsumeItem(Context context, String purchaseToken) {
		return GooglePlaySubscriptionController.getGooglePlayBillingController().billingConsumeItem(context, purchaseToken);
	}

	@Override
	public Map<String, String> billingQueryItems(Context context, String purchaseType, ArrayList<String> skuList) {
		// The result map comes straight from the controller. The sku list is passed as the
		// caller's ArrayList.
		return GooglePlaySubscriptionController.getGooglePlayBillingController().billingQueryItems(context, purchaseType, skuList); 
	}

	@Override
	public void billingSuccess(Context context, int requestCode, int resultCode, Intent data) {
		// Convenience form that passes a null callback, so the resulting BillingPostResponse is
		// not reported back to the caller.
		GooglePlaySubscriptionController.getGooglePlayBillingController().billingSuccess(context, requestCode, resultCode, data, null);		
	}
	
	@Override
	public void billingSuccess (Context context, int requestCode, int resultCode, Intent data, Callback<BillingPostResponse> callback) {
		GooglePlaySubscriptionController.getGooglePlayBillingController().billingSuccess(context, requestCode, resultCode, data, callback);
	}

	@Override
	@Deprecated
	public boolean isCarrierBillingSubscriptionExpiredLocal(Context context) {
		// Delegates with useNewDateFormat set to false.
		return isCarrierBillingSubscriptionExpiredLocal(context, false);
	}

	@Override
	@Deprecated
	public boolean isCarrierBillingSubscriptionExpiredLocal(Context context, boolean useNewDateFormat) {
		return CarrierSubscriptionController.isCarrierBillingSubscriptionExpiredLocal(context, useNewDateFormat);
	}

	@Override
	@Deprecated
	public void setCarrierBillingSubscriptionTimeoutDate(Context context, Date timeoutDate) {
		CarrierSubscriptionController.setCarrierBillingSubscriptionTimeoutDate(context, timeoutDate);
	}

	/**
	 * Static controller call on the calling thread. Unlike isGooglePlaySubscriptionExpiredStore,
	 * it does not go through the billing controller instance.
	 */
	@Override
	public boolean isGooglePlaySubscriptionExpiredLocal(Context context) {
		return GooglePlaySubscriptionController.isGooglePlaySubscriptionExpiredLocal(context);
	}

	@Override
	public void setGooglePlayBillingSubscriptionTimeoutDate(Context context, Date timeoutDate) {
		GooglePlaySubscriptionController.setGooglePlayBillingSubscriptionTimeoutDate(context, timeoutDate);
	}

	/**
	 * Rejects both null and whitespace-only skus. For example, "  " trims to length 0 and throws
	 * IllegalArgumentException, even though the message only mentions null.
	 */
	@Override
	public SubscriptionResponse getSubscription(Context context, String sku) {
		if (sku == null || sku.trim().length() == 0) {
			throw new IllegalArgumentException("Sku cannot be null!");
		}
		return SubscriptionController.getSubscription(context, sku);
	}

	/**
	 * The sku is read from the "googlePlayProdExtID" entry of the "mypref" preferences. It becomes
	 * null when that entry is absent, and it is passed on without the blank check that
	 * getSubscription applies.
	 */
	@Override
	public SubscriptionResponse getGooglePlaySubscriptionHermes(Context context) {
		String skuId = context.getSharedPreferences("mypref", 0).
		getString("googlePlayProdExtID", null);
		return SubscriptionController.getSubscription(context, skuId);
	}

	/**
	 * May throw GooglePlayException from the controller. That checked exception is declared here
	 * and passed to the caller as is.
	 */
	@Override
	public boolean isGooglePlaySubscriptionExpiredStore(Context context) throws GooglePlayException {
		return GooglePlaySubscriptionController.getGooglePlayBillingController().isGooglePlaySubscriptionExpiredStore(context);
	}

	@Override
	public List<String> getAllGooglePlayActiveSubscriptions(Context context){
		GooglePlaySubscriptionController googlePlayController = GooglePlaySubscriptionController.getGooglePlayBillingController();
		return googlePlayController.getAllGooglePlayActiveSubscriptions(context);
	}

	/**
	 * Fire-and-forget form: it delegates with a null listener.
	 */
	@Override
	public void pushReceived(Context context, final String eventType) {
		pushReceived(context, eventType, null);
	}

	/**
	 * Reports the push event type through the stored userContext on a background thread. A null
	 * response gives handleTry and a non-null one gives handleSuccess.
	 */
	@Override
	public void pushReceived(Context context, final String eventType, final EventListener eventListener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				PushReceivedResponse pushReceivedResponse = PushController.pushReceived(userContext, eventType);

				if (eventListener != null) {
					if (pushReceivedResponse != null) {
						eventListener.handleSuccess();
					} else {
						eventListener.handleTry();
					}
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Fire-and-forget form: it delegates with a null listener.
	 */
	@Override
	public void pushOpen(Context context, final String pushId) {
		pushOpen(context, pushId, null);
	}

	/**
	 * Reports that the push with this id was opened, on a background thread. A null response gives
	 * handleTry and a non-null one gives handleSuccess.
	 */
	@Override
	public void pushOpen(Context context, final String pushId, final EventListener eventListener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				PushOpenResponse pushOpenResponse = PushController.pushOpen(userContext, pushId);

				if (eventListener != null) {
					if (pushOpenResponse != null) {
						eventListener.handleSuccess();
					} else {
						eventListener.handleTry();
					}
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Delegates with a null listener and returns the user object.
	 */
	@Override
	public UserObject getUser(Context context) {
		return getUser(context, null);
	}

	/**
	 * Runs synchronously on the caller's thread. The listener, if given, is called before the
	 * method returns. The context argument is not passed to UserController.getUser.
	 */
	@Override
	public UserObject getUser(Context context, EventListener eventListener) {
		UserObject userObject = UserController.getUser();
		if (eventListener != null){
			if (userObject != null) {
				eventListener.handleSuccess();
			} else {
				eventListener.handleTry();
			}
		}
		return userObject;
	}

	@Override
	public void webView(HermesWebView.IHermesWebViewActivityForResult webViewActivitySource, String url) {
		// The cast requires the source to also be an Activity. A source that only implements the
		// interface fails here with ClassCastException.
		Activity context = (Activity) webViewActivitySource;
		Intent intent = new Intent(context, HermesWebView.class);
		intent.putExtra("url", url);
		// The url travels as the "url" extra, and the fixed request code 8787 is what the caller's
		// activity-result handling must match to recognise this web view returning.
		context.startActivityForResult(intent, 8787);	
	}

	@Override
	public MID getMID(Context context) {
		// Reads the MID through MIDDao with the flag set to false.
		return MIDDao.getMID(context, false);
	}

	@Override
	public String getMIDJson(Context context) {
		return MIDDao.getMIDJson(context);
	}

	@Override
	public void startSession(Activity activity) {
		ActivityController.startSession(activity);
	}

	/**
	 * Runs on the caller's thread with no background thread. Any blocking inside
	 * ServicesController blocks the caller.
	 */
	@Override
	public Geolocation getGeolocationByIP(String ip) {	
		return ServicesController.getGeolocationByIp(ip);
	}

	/**
	 * Same as the geolocation lookup: the msisdn goes to ServicesController on the caller's thread
	 * and the response is returned as is.
	 */
	@Override
	public ParsePhoneResponse findCarrier(String msisdn) {				
		return ServicesController.findCarrier(msisdn);
	}

	/**
	 * Wraps the arguments in a CreateSubscriptionRequest and adds the stored user id. Validation
	 * happens in the request overload, so a missing stored user id ends in its
	 * IllegalArgumentException.
	 */
	@Override
	@Deprecated
	public CreateSubscriptionResponse createANewCarrierSubscription(String phone, Long carrierId, CurrencyEnum currency, Float price) throws IllegalArgumentException {
		CreateSubscriptionRequest request = new CreateSubscriptionRequest();
		request.setCarrierId(carrierId);
		request.setCurrency(currency);
		request.setPhone(phone);
		request.setPrice(price);
		request.setUserId(UserContext.getContext().getSharedPreferences("mypref", 0).getString("userId", null));
		return createANewCarrierSubscription(request);
	}	

	@Override
	@Deprecated
	public CreateSubscriptionResponse createANewCarrierSubscription(CreateSubscriptionRequest request) throws IllegalArgumentException {
		// Besides blank phone and null carrier, a null user id also throws here, although the
		// message only names phone and carrier.
		if (request.getPhone() == null || request.getPhone().trim().length() == 0 || request.getCarrierId() == null || request.getUserId() == null) {
			throw new IllegalArgumentException("Phone and carrier cannot be null!");
		}

		return CarrierSubscriptionController.createANewCarrierSubscription(UserContext.getContext(), request);
	}	

	/**
	 * Newer request type with the same validation as the deprecated overload. The request goes to
	 * the controller together with the static UserContext.getContext().
	 */
	@Override
	public CreateCarrierSubscriptionResponse createANewCarrierSubscription(CreateCarrierSubscriptionRequest request)
			throws IllegalArgumentException {
		if (request.getPhone() == null || request.getPhone().trim().length() == 0 || request.getCarrierId() == null || request.getUserId() == null) {
			throw new IllegalArgumentException("Phone and carrier cannot be null!");
		}

		return CarrierSubscriptionController.createANewCarrierSubscription(UserContext.getContext(), request);
	}

	/**
	 * Builds a non-restore pincode subscription request, with the user id from "mypref", and runs
	 * it through the validating request overload.
	 */
	@Override
	public CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, String pincode, String phone, Long carrierId, String sku, Integer promotionDays) throws IllegalArgumentException {
		SubscribeByPincodeRequest subscribeByPincodeRequest = new SubscribeByPincodeRequest();
		subscribeByPincodeRequest.setPincode(pincode);
		subscribeByPincodeRequest.setPhone(phone);
		subscribeByPincodeRequest.setCarrierId(carrierId);
		subscribeByPincodeRequest.setSku(sku);
		subscribeByPincodeRequest.setPromotionDays(promotionDays);
		subscribeByPincodeRequest.setRestore(false);
		subscribeByPincodeRequest.setUserId(UserContext.getContext().getSharedPreferences("mypref", 0).getString("userId", null));
		return subscribeByPincode(context, subscribeByPincodeRequest);
	}

	@Override
	public CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, SubscribeByPincodeRequest subscribeByPincodeRequest) throws IllegalArgumentException {
		// Pincode, phone and sku must each be non-null and non-blank, and the carrier id non-null.
		// The promotion days and the user id are not checked.
		if (subscribeByPincodeRequest.getPincode() == null || subscribeByPincodeRequest.getPincode().trim().length() == 0 || subscribeByPincodeRequest.getPhone() == null || 
				subscribeByPincodeRequest.getPhone().trim().length() == 0 || subscribeByPincodeRequest.getSku() == null || 
				subscribeByPincodeRequest.getSku().trim().length() == 0 || subscribeByPincodeRequest.getCarrierId() == null) {
			throw new IllegalArgumentException("Pin code, phone, sku and carrier cannot be null!");
		}

		// The length counts the trimmed phone. For example, " 912345678 " trims to 9 characters
		// and throws InvalidParameterException, while a 10-character number passes.
		if (subscribeByPincodeRequest.getPhone().trim().length() < 10) {
			throw new InvalidParameterException("Msisdn cannot have less than 10 numbers.");
		}

		return PincodeController.subscribeByPincode(context, subscribeByPincodeRequest);
	}

	/**
	 * MO-flow form: no phone or carrier id is set, so the request carries only the pincode, sku,
	 * promotion days, user id and restore set to false.
	 */
	@Override
	public CarrierSubscriptionCompleteFlowResponse subscribeByPincodeByMOFlow(Context context, String pincode, String sku, Integer promotionDays) throws IllegalArgumentException {
		SubscribeByPincodeRequest subscribeByPincodeRequest = new SubscribeByPincodeRequest();
		subscribeByPincodeRequest.setPincode(pincode);
		subscribeByPincodeRequest.setSku(sku);
		subscribeByPincodeRequest.setPromotionDays(promotionDays);
		subscribeByPincodeRequest.setRestore(false);
		subscribeByPincodeRequest.setUserId(UserContext.getContext().getSharedPreferences("mypref", 0).getString("userId", null));
		return subscribeByPincodeByMOFlow(context, subscribeByPincodeRequest);
	}
	@Override
	public CarrierSubscriptionCompleteFlowResponse subscribeByPincodeByMOFlow(Context context, SubscribeByPincodeRequest subscribeByPincodeRequest) throws IllegalArgumentException {
		// Only the pincode and sku are required here; there is no msisdn length rule, because the
		// request has no phone.
		if (subscribeByPincodeRequest.getPincode() == null || subscribeByPincodeRequest.getPincode().trim().length() == 0 || 
				subscribeByPincodeRequest.getSku() == null || subscribeByPincodeRequest.getSku().trim().length() == 0) {
			throw new IllegalArgumentException("Pin code and sku cannot be null!");
		}
		return PincodeController.subscribeByPincodeByMOFlow(context, subscribeByPincodeRequest);
	}
	
	/**
	 * Defaults tryInterceptSms to true.
	 */
	@Override
	public void carrierSubscriptionCompleteFlow(Context context, Observer observer, String phone, Long carrierId, String sku, Integer promotionDays) throws IllegalArgumentException {
		carrierSubscriptionCompleteFlow(context, observer, phone, carrierId, sku, promotionDays, true);
	}

	/**
	 * Builds a non-restore complete-flow request that carries the caller's observer and the stored
	 * user id. Validation happens in the three-argument request overload.
	 */
	@Override
	public void carrierSubscriptionCompleteFlow(Context context, Observer observer, String phone, Long carrierId, String sku, Integer promotionDays, boolean tryInterceptSms) throws IllegalArgumentException {
		CarrierSubscriptionCompleteFlowRequest request = new CarrierSubscriptionCompleteFlowRequest();
		request.setPhone(phone);
		request.setCarrierId(carrierId);
		request.setSku(sku);
		request.setPromotionDays(promotionDays);
		request.setRestore(false);
		request.setObserver(observer);	
		request.setUserId(UserContext.getContext().getSharedPreferences("mypref", 0).getString("userId", null));
		carrierSubscriptionCompleteFlow(context, request, tryInterceptSms);
	}

	@Override
	public void carrierSubscriptionCompleteFlow(Context context, CarrierSubscriptionCompleteFlowRequest request) throws IllegalArgumentException {
		// Defaults tryInterceptSms to true for callers that already have a request object.
		carrierSubscriptionCompleteFlow(context, request, true);
	}

	@Override
	public void carrierSubscriptionCompleteFlow(Context context, CarrierSubscriptionCompleteFlowRequest request, boolean tryInterceptSms) throws IllegalArgumentException {
		// Besides phone, carrier id and sku, a null observer is rejected here, because the flow
		// reports its progress only through that observer.
		if (request.getPhone() == null || request.getPhone().trim().length() == 0 || request.getCarrierId() == null
				|| request.getSku() == null || request.getSku().trim().length() == 0 || request.getObserver() == null) {
			throw new IllegalArgumentException("Observer, phone, sku and carrier ID cannot be null!");
		}
		if (request.getPhone().trim().length() < 10) {
			throw new InvalidParameterException("Msisdn cannot have less than 10 numbers.");
		}
		// A new observable is created per call and only the request's observer is added, so each
		// observer receives notifications from its own flow alone. The method returns without a
		// result; the outcome arrives through the observer.
		CarrierBillingObservable carrierBillingObservable = new CarrierBillingObservable();
		carrierBillingObservable.addObserver(request.getObserver());
		carrierBillingObservable.createSubscription(context, request, tryInterceptSms);
	}
	
	/**
	 * Restore path: phone, sku and carrier id are required, but the pincode is not checked and may
	 * be null.
	 */
	@Override
	public CarrierSubscriptionCompleteFlowResponse restoreCarrierSubscription(Context context, String pincode, String phone, Long carrierId, String sku) throws IllegalArgumentException {
		if (phone == null || phone.trim().length() == 0 || sku == null
				|| sku.trim().length() == 0 || carrierId == null) {
			throw new IllegalArgumentException("Phone, sku and carrier cannot be null!");
		} 
		// The length here is taken on the raw string, not the trimmed one. For example,
		// "912345678" (9 characters) throws InvalidParameterException.
		if (phone.length() < 10) {
			throw new InvalidParameterException("Msisdn cannot have less than 10 numbers.");
		}

		SubscribeByPincodeRequest subscribeByPincodeRequest = new SubscribeByPincodeRequest();
		subscribeByPincodeRequest.setPincode(pincode);
		subscribeByPincodeRequest.setPhone(phone);
		subscribeByPincodeRequest.setCarrierId(carrierId);
		subscribeByPincodeRequest.setSku(sku);
		subscribeByPincodeRequest.setRestore(true);
		subscribeByPincodeRequest.setUserId(UserContext.getContext().getSharedPreferences("mypref", 0).getString("userId", null));
		
		// Goes straight to PincodeController with restore set to true. This skips
		// subscribeByPincode(Context, request), so that method's pincode check does not apply.
		return PincodeController.subscribeByPincode(context, subscribeByPincodeRequest);
	}

	/**
	 * Same phone, sku and carrier checks as the restore path. The cancel request carries no user
	 * id.
	 */
	@Override
	public CarrierCancelResponse cancelCarrierSubscription(Context context, String phone, Long carrierId, String sku) {
		if (phone == null || phone.trim().length() == 0 || sku == null
				|| sku.trim().length() == 0 || carrierId == null) {
			throw new IllegalArgumentException("Phone, sku and carrier cannot be null!");
		}
		if (phone.length() < 10) {
			throw new InvalidParameterException("Msisdn cannot have less than 10 numbers.");
		}
		CarrierCancelRequest cancelRequest = new CarrierCancelRequest();
		cancelRequest.setPhone(phone);
		cancelRequest.setCarrierId(carrierId);
		cancelRequest.setSku(sku);
		
		return CarrierSubscriptionController.cancelCarrierSubscription(context, cancelRequest);
	}

	/**
	 * Builds a sync request from the validated phone, carrier id and sku, and returns the carrier
	 * subscription information synchronously.
	 */
	@Override
	public CarrierSubscriptionInformation syncCarrierSubscription(Context context, String phone, Long carrierId, String sku) {
		if (phone == null || phone.trim().length() == 0 || sku == null
				|| sku.trim().length() == 0 || carrierId == null) {
			throw new IllegalArgumentException("Phone, sku and carrier cannot be null!");
		}
		if (phone.length() < 10) {
			throw new InvalidParameterException("Msisdn cannot have less than 10 numbers.");
		}
		CarrierSyncSubscriptionRequest carrierSyncSubscriptionRequest = new CarrierSyncSubscriptionRequest();
		carrierSyncSubscriptionRequest.setPhone(phone);
		carrierSyncSubscriptionRequest.setCarrierId(carrierId);
		carrierSyncSubscriptionRequest.setSku(sku);

		return CarrierSubscriptionController.carrierSyncSubscription(context, carrierSyncSubscriptionRequest);
	}

	/**
	 * Same validation and the same request type as syncCarrierSubscription, but it calls the
	 * controller's syncSubscription and returns a GenericResponse.
	 */
	@Override
	public GenericResponse syncSubscription(Context context, String phone, Long carrierId, String sku) {
		if (phone == null || phone.trim().length() == 0 || sku == null
				|| sku.trim().length() == 0 || carrierId == null) {
			throw new IllegalArgumentException("Phone, sku and carrier cannot be null!");
		}
		if (phone.length() < 10) {
			throw new InvalidParameterException("Msisdn cannot have less than 10 numbers.");
		}
		CarrierSyncSubscriptionRequest carrierSyncSubscriptionRequest = new CarrierSyncSubscriptionRequest();
		carrierSyncSubscriptionRequest.setPhone(phone);
		carrierSyncSubscriptionRequest.setCarrierId(carrierId);
		carrierSyncSubscriptionRequest.setSku(sku);

		return CarrierSubscriptionController.syncSubscription(context, carrierSyncSubscriptionRequest);
	}	

	@Override
	public void restoreCarrierSubscriptionCompleteFlow(Context context, Observer observer, String phone, Long carrierId, String sku) throws IllegalArgumentException {
		// Defaults tryInterceptSms to true.
		restoreCarrierSubscriptionCompleteFlow(context, observer, phone, carrierId, sku, true);
	}

	@Override
	public void restoreCarrierSubscriptionCompleteFlow(Context context, Observer observer, String phone, Long carrierId, String sku, boolean tryInterceptSms) throws IllegalArgumentException {
		if (phone == null || phone.trim().length() == 0 || sku == null
				|| sku.trim().length() == 0 || carrierId == null) {
			throw new IllegalArgumentException("Phone, sku and carrier cannot be null!");
		} 
		// Checked on the trimmed phone before building the request. The delegated overload then
		// repeats these checks and also rejects a null observer.
		if (phone.trim().length() < 10) {
			throw new InvalidParameterException("Msisdn cannot have less than 10 numbers.");
		}

		CarrierSubscriptionCompleteFlowRequest request = new CarrierSubscriptionCompleteFlowRequest();
		request.setPhone(phone);
		request.setCarrierId(carrierId);
		request.setSku(sku);
		request.setRestore(true);
		request.setObserver(observer);
		// The user id comes from "mypref" just as in the subscribe flow; only the restore flag
		// differs.
		request.setUserId(UserContext.getContext().getSharedPreferences("mypref", 0).getString("userId", null));
		carrierSubscriptionCompleteFlow(context, request, tryInterceptSms);
	}

	@Override
	public Map<String, String> getUpdatedExternalBillingServerResponse() {
		return CarrierSubscriptionController.getUpdatedExternalServerInfo();
	}

	/**
	 * Deprecated builder: it takes the stored user id and hands the request to the validating
	 * overload.
	 */
	@Override
	@Deprecated
	public GenericResponse sendPincode (String phone, Long carrierId) throws InvalidParameterException {
		SendPincodeRequest sendPincodeRequest = new SendPincodeRequest();
		sendPincodeRequest.setCarrierId(carrierId);
		sendPincodeRequest.setPhone(phone);
		sendPincodeRequest.setUserId(UserContext.getContext().getSharedPreferences("mypref", 0).getString("userId", null));
		return sendPincode(sendPincodeRequest);
	}

	@Override
	@Deprecated
	public GenericResponse sendPincode (SendPincodeRequest sendPincodeRequest) throws InvalidParameterException {
		// A null request is rejected too, and so is a null user id. The exception here carries no
		// message.
		if (sendPincodeRequest == null || sendPincodeRequest.getPhone() == null || sendPincodeRequest.getPhone().trim().length() == 0
				|| sendPincodeRequest.getCarrierId() == null || sendPincodeRequest.getUserId() == null) {
			throw new InvalidParameterException();
		} 
		
		return PincodeController.sendPincode(sendPincodeRequest);
	}

	@Override
	public GenericResponse sendNewPincode(String phone, Long carrierId, String sku, Boolean restore) throws InvalidParameterException {		
		SendNewPincodeRequest sendNewPincodeRequest = new SendNewPincodeRequest();
		sendNewPincodeRequest.setPhone(phone);
		sendNewPincodeRequest.setCarrierId(carrierId);
		sendNewPincodeRequest.setSku(sku);
		// A null restore flag is treated as false. For example, sendNewPincode(phone, id, sku,
		// null) sends restore set to false.
		sendNewPincodeRequest.setRestore(restore == null ? false : restore.booleanValue());
		sendNewPincodeRequest.setUserId(UserContext.getContext().getSharedPreferences("mypref", 0).getString("userId", null));
		return sendNewPincode(sendNewPincodeRequest);
	}

	@Override
	public GenericResponse sendNewPincode (SendNewPincodeRequest sendNewPincodeRequest) throws InvalidParameterException {
		// Phone and sku must be non-blank, and the carrier id and user id non-null. The
		// minimum-length rule is applied after these checks.
		if (sendNewPincodeRequest == null || sendNewPincodeRequest.getPhone() == null || sendNewPincodeRequest.getPhone().trim().length() == 0
				|| sendNewPincodeRequest.getCarrierId() == null || sendNewPincodeRequest.getUserId() == null || 
				sendNewPincodeRequest.getSku() == null || sendNewPincodeRequest.getSku().trim().length() == 0) {
			throw new InvalidParameterException("Phone, carrier id and sku cannot be null");
		} 
		// Same 10-character minimum on the trimmed phone as in the subscription flows.
		if (sendNewPincodeRequest.getPhone().trim().length() < 10) {
			throw new InvalidParameterException("Msisdn cannot have less than 10 numbers.");	
		}
		return PincodeController.sendNewPincode(sendNewPincodeRequest);
	}

	@Override
	public GenericResponse verifyPincode(String pinCode) throws InvalidParameterException {	
		// Delegates with a null sku, so the request's sku is never set.
		return verifyPincode(pinCode, null);	
	}	

	@Override
	public GenericResponse verifyPincode(String pinCode, String sku) throws InvalidParameterException {
		VerifyPincodeRequest verifyPincodeRequest = new VerifyPincodeRequest();
		verifyPincodeRequest.setPincode(pinCode);
		// A blank or null sku leaves the request's sku at whatever the request object holds by
		// default, rather than setting an empty string.
		if (sku != null && sku.trim().length() > 0){
			verifyPincodeRequest.setSku(sku);
		}
		verifyPincodeRequest.setUserId(UserContext.getContext().getSharedPreferences("mypref", 0).getString("userId", null));
		return verifyPincode (verifyPincodeRequest);	
	}

	@Override
	public GenericResponse verifyPincode(VerifyPincodeRequest verifyPincodeRequest) throws InvalidParameterException {	
		// Unlike the other request checks, which only test the user id for null, this one also
		// rejects a whitespace-only user id.
		if (verifyPincodeRequest == null || verifyPincodeRequest.getUserId() == null || verifyPincodeRequest.getUserId().trim().length() == 0 ||
				verifyPincodeRequest.getPincode() == null || verifyPincodeRequest.getPincode().trim().length() == 0) {
			throw new InvalidParameterException();
		} 

		return PincodeController.verifyPincode(verifyPincodeRequest);
	}

	@Override
	@Deprecated
	public Scenario getScenario(Context context) {		
		// Deprecated first-version scenario lookup, delegated as is.
		return ScenarioController.getScenario(context);	
	}

	@Override
	public ScenarioV2 getScenarioV2(Context context) {		
		// Returns the second-version scenario object; getScenarioV2Json returns the same scenario
		// as JSON text from the controller.
		return ScenarioController.getScenarioV2(context);		
	}

	@Override
	public String getScenarioV2Json(Context context) {	
		return ScenarioController.getScenarioV2Json(context);
	}

	@Override
	public UpdatePostResponse updateScenario(Context context, Integer scenarioId) {
		// Synchronous call on the caller's thread that returns the controller's
		// UpdatePostResponse.
		return ScenarioController.updateScenario(context, scenarioId);
	}

	@Override
	public String validatePromocode(String promocode, String userId) throws InvalidParameterException {	
		// No validation here: the promocode and user id go to PromocodeController as given, and
		// any InvalidParameterException comes from there.
		return PromocodeController.validatePromocode(promocode, userId);
	}

	@Override
	public void validateKey(String sku, String generatedKey){
		// Fire-and-forget form: it delegates with a null listener.
		validateKey(sku, generatedKey, null);
	}

	/**
	 * The request is built inside the worker thread, so the user id is read from "mypref" when the
	 * thread runs, not when validateKey is called.
	 */
	@Override
	public void validateKey(final String sku, final String generatedKey, final EventListener validateKeyListener){				
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				ValidateKeyRequest validateKeyRequest = new ValidateKeyRequest();
				validateKeyRequest.setUserId(UserContext.getContext().getSharedPreferences("mypref", 0).getString("userId", null));
				validateKeyRequest.setSku(sku);			
				validateKeyRequest.setGeneratedKey(generatedKey);
				// setUserContextVariables must run before the static applicationId is read on the
				// next line, or the request may carry a stale or unset application id.
				UserContext.setUserContextVariables();
				validateKeyRequest.setApplicationId(UserContext.applicationId);			
				ValidateKeyResponse validateKeyResponse = KeyController.validateKey(validateKeyRequest);

				if (validateKeyListener != null){
					// Success needs both a non-null response and statusCode 0. Any other status,
					// or a null response, gives handleError; handleTry is never used.
					if (validateKeyResponse != null && validateKeyResponse.getStatusCode() == 0) {
						validateKeyListener.handleSuccess();
					} else {
						validateKeyListener.handleError();
					}
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	@Override
	public void registerSyncBufferEvents(Context context, EventsEnum eventType) {
		// Obtains the sync buffer controller for this context and registers the given event type
		// with it.
		SyncBufferController syncBufferController = SyncBufferController.getSyncBufferController(context);
		syncBufferController.registerEvents(eventType);
	}

	@Override
	public int getUnregisteredEventsCount(Context context, EventsEnum eventType) {
		// Returns the DAO's count for the event type directly, on the caller's thread.
		EventsDao eventsDao = EventsDao.getEventsDao(context);
		return eventsDao.getUnregisteredEventsCount(eventType);
	}
	
	@Override
	public List<InboxMessage> getInboxMessages(Context context, InboxMessageStatusEnum statusEnum) {
		InboxDao dao = InboxDao.getInboxDao(context);
		// The second filter argument is passed as null, so only the status narrows the query.
		return dao.getMessages(statusEnum, null);
	}

	@Override
	public void updateMessageStatus(Context context, String messageId, InboxMessageStatusEnum newStatusEnum) {
		// Passes the new status together with InboxDao.UNSYNCHRONIZED, so the DAO stores that
		// marker along with the status change.
		InboxDao.getInboxDao(context).updateMessageStatus(messageId, newStatusEnum, InboxDao.UNSYNCHRONIZED);
	}

	@Override
	public int getMessagesCount(Context context, InboxMessageStatusEnum statusEnum) {
		// Returns the DAO's count of inbox messages in the given status.
		return InboxDao.getInboxDao(context).getMessagesCount(statusEnum);
	}


	@Override
	public void trackEvent(Context context, String eventData) {
		// Copies the parameters into final locals because the anonymous Runnable below may only
		// capture final or effectively final variables.
		final String finalEventData = eventData;
		final Context finalContext = context;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; nothing is reported back to the caller and no
				// listener is available.
				TrackEventController.trackEvent(finalContext, finalEventData);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	@Override
	public void logEvent(Context context) {
		// Runs synchronously on the caller's thread, unlike trackEvent, which starts a thread.
		TrackerAgent.logEvent(context);
	}
}
