package com.drabeza.hermes.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.mobileapptracker.MobileAppTracker;
import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.sdk.activities.HermesWebView;
import com.drabeza.hermes.sdk.bean.Geolocation;
import com.drabeza.hermes.sdk.bean.InboxMessage;
import com.drabeza.hermes.sdk.bean.InitObject;
import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.request.CarrierSubscriptionCompleteFlowRequest;
import com.drabeza.hermes.sdk.bean.request.CreateCarrierSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.CreateSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.SendNewPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SendPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SubscribeByPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.VerifyPincodeRequest;
import com.drabeza.hermes.sdk.bean.response.BillingPostResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierCancelResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionInformation;
import com.drabeza.hermes.sdk.bean.response.CreateCarrierSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.CreateSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.GenericResponse;
import com.drabeza.hermes.sdk.bean.response.ParsePhoneResponse;
import com.drabeza.hermes.sdk.bean.response.SubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.scenario.Scenario;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.CurrencyEnum;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;
import com.drabeza.hermes.sdk.exceptions.GooglePlayException;
import com.drabeza.wp.util.Callback;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.hermes.sdk.listener.InstallEventListener;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;

/**
 * The Hermes SDK as the app calls it; HermesSDKFactory hands out the one implementation.
 */
public interface IHermesSDK {

	void init(Context context, Properties properties, String hermesApplicationId, String senderId, boolean sandbox, Map<String, String> userDetails, String userFacebookId);

	void init(Context context, Properties properties, String hermesApplicationId, String senderId, boolean sandbox, Map<String, String> userDetails, String userFacebookId, ScenarioV2 fallbackScenario, InstallEventListener installListener);

	void init(Context context, Properties properties, String hermesApplicationId, String senderId, boolean sandbox, Map<String, String> userDetails, String userFacebookId, ScenarioV2 fallbackScenario, InstallEventListener installListener, boolean getGooglePlayCampaign);

	void init(InitObject initObject);

	void updatePost(Context context, String pushToken, MID midUpdate, String campaignId, String facebookId);

	void updatePost(Context context, String pushToken, MID midUpdate, String campaignId, String facebookId, EventListener eventListener);

	void alive(Context context, EventListener eventListener);

	void alive(Context context, String applicationId, boolean sandbox, EventListener eventListener);

	void feedback(Context context, int like, int recommend, String email, String comment, String extra_info);

	void feedback(Context context, int like, int recommend, String email, String comment, String extra_info, EventListener eventListener);

	@Deprecated
	void carrierBilling(Activity activity, String carrier, String currency, String externalSubscriptionId, String phone, String price);

	void createBillingEvent(Context context, String value);

	void createBillingEvent(Context context, String value, EventListener eventListener);

	void googlePlayBilling(Context context, String sku, String token, String currency, String price, EventListener eventListener);

	void billingStartSetup(Context context, String playLicenseKey, IabHelper.OnIabSetupFinishedListener listener);

	void billingQueryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener);

	boolean isSubscriptionsSupported();

	void billingLaunchPurchaseFlow(Activity context, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String payload, MobileAppTracker mobileAppTracker);

	boolean billingHandleActivityResult(Context context, int requestCode, int resultCode, Intent data);

	void billingEnableDebugLogging(boolean enable, String tag);

	void billingInit(Context context);

	void billingUnbind(Context context);

	boolean isBillingInitiated();

	void billingPurchase(Activity activity, String sku, String purchaseType, String developerPayload);

	int billingConsumeItem(Context context, String purchaseToken);

	Map<String, String> billingQueryItems(Context context, String purchaseType, ArrayList<String> skuList);

	void billingSuccess(Context context, int requestCode, int resultCode, Intent data);

	void billingSuccess(Context context, int requestCode, int resultCode, Intent data, Callback<BillingPostResponse> callback);

	@Deprecated
	boolean isCarrierBillingSubscriptionExpiredLocal(Context context);

	@Deprecated
	boolean isCarrierBillingSubscriptionExpiredLocal(Context context, boolean useNewDateFormat);

	@Deprecated
	void setCarrierBillingSubscriptionTimeoutDate(Context context, Date timeoutDate);

	boolean isGooglePlaySubscriptionExpiredLocal(Context context);

	void setGooglePlayBillingSubscriptionTimeoutDate(Context context, Date timeoutDate);

	SubscriptionResponse getSubscription(Context context, String sku);

	SubscriptionResponse getGooglePlaySubscriptionHermes(Context context);

	boolean isGooglePlaySubscriptionExpiredStore(Context context) throws GooglePlayException;

	List<String> getAllGooglePlayActiveSubscriptions(Context context);

	void pushReceived(Context context, String eventType);

	void pushReceived(Context context, String eventType, EventListener eventListener);

	void pushOpen(Context context, String pushId);

	void pushOpen(Context context, String pushId, EventListener eventListener);

	UserObject getUser(Context context);

	UserObject getUser(Context context, EventListener eventListener);

	void webView(HermesWebView.IHermesWebViewActivityForResult webViewActivitySource, String url);

	MID getMID(Context context);

	String getMIDJson(Context context);

	void startSession(Activity activity);

	Geolocation getGeolocationByIP(String ip);

	ParsePhoneResponse findCarrier(String msisdn);

	@Deprecated
	CreateSubscriptionResponse createANewCarrierSubscription(String phone, Long carrierId, CurrencyEnum currency, Float price) throws IllegalArgumentException;

	@Deprecated
	CreateSubscriptionResponse createANewCarrierSubscription(CreateSubscriptionRequest request) throws IllegalArgumentException;

	CreateCarrierSubscriptionResponse createANewCarrierSubscription(CreateCarrierSubscriptionRequest request) throws IllegalArgumentException;

	CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, String pincode, String phone, Long carrierId, String sku, Integer promotionDays) throws IllegalArgumentException;

	CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, SubscribeByPincodeRequest subscribeByPincodeRequest) throws IllegalArgumentException;

	CarrierSubscriptionCompleteFlowResponse subscribeByPincodeByMOFlow(Context context, String pincode, String sku, Integer promotionDays) throws IllegalArgumentException;

	CarrierSubscriptionCompleteFlowResponse subscribeByPincodeByMOFlow(Context context, SubscribeByPincodeRequest subscribeByPincodeRequest) throws IllegalArgumentException;

	void carrierSubscriptionCompleteFlow(Context context, Observer observer, String phone, Long carrierId, String sku, Integer promotionDays) throws IllegalArgumentException;

	void carrierSubscriptionCompleteFlow(Context context, Observer observer, String phone, Long carrierId, String sku, Integer promotionDays, boolean tryInterceptSms) throws IllegalArgumentException;

	void carrierSubscriptionCompleteFlow(Context context, CarrierSubscriptionCompleteFlowRequest request) throws IllegalArgumentException;

	void carrierSubscriptionCompleteFlow(Context context, CarrierSubscriptionCompleteFlowRequest request, boolean tryInterceptSms) throws IllegalArgumentException;

	CarrierSubscriptionCompleteFlowResponse restoreCarrierSubscription(Context context, String pincode, String phone, Long carrierId, String sku) throws IllegalArgumentException;

	CarrierCancelResponse cancelCarrierSubscription(Context context, String phone, Long carrierId, String sku);

	CarrierSubscriptionInformation syncCarrierSubscription(Context context, String phone, Long carrierId, String sku);

	GenericResponse syncSubscription(Context context, String phone, Long carrierId, String sku);

	void restoreCarrierSubscriptionCompleteFlow(Context context, Observer observer, String phone, Long carrierId, String sku) throws IllegalArgumentException;

	void restoreCarrierSubscriptionCompleteFlow(Context context, Observer observer, String phone, Long carrierId, String sku, boolean tryInterceptSms) throws IllegalArgumentException;

	Map<String, String> getUpdatedExternalBillingServerResponse();

	@Deprecated
	GenericResponse sendPincode(String phone, Long carrierId) throws InvalidParameterException;

	@Deprecated
	GenericResponse sendPincode(SendPincodeRequest sendPincodeRequest) throws InvalidParameterException;

	GenericResponse sendNewPincode(String phone, Long carrierId, String sku, Boolean restore) throws InvalidParameterException;

	GenericResponse sendNewPincode(SendNewPincodeRequest sendNewPincodeRequest) throws InvalidParameterException;

	GenericResponse verifyPincode(String pinCode) throws InvalidParameterException;

	GenericResponse verifyPincode(String pinCode, String sku) throws InvalidParameterException;

	GenericResponse verifyPincode(VerifyPincodeRequest verifyPincodeRequest) throws InvalidParameterException;

	@Deprecated
	Scenario getScenario(Context context);

	ScenarioV2 getScenarioV2(Context context);

	String getScenarioV2Json(Context context);

	UpdatePostResponse updateScenario(Context context, Integer scenarioId);

	String validatePromocode(String promocode, String userId) throws InvalidParameterException;

	void validateKey(String sku, String generatedKey);

	void validateKey(String sku, String generatedKey, EventListener validateKeyListener);

	void registerSyncBufferEvents(Context context, EventsEnum eventType);

	int getUnregisteredEventsCount(Context context, EventsEnum eventType);

	List<InboxMessage> getInboxMessages(Context context, InboxMessageStatusEnum statusEnum);

	void updateMessageStatus(Context context, String messageId, InboxMessageStatusEnum newStatusEnum);

	int getMessagesCount(Context context, InboxMessageStatusEnum statusEnum);

	void trackEvent(Context context, String eventData);

	void logEvent(Context context);
}
