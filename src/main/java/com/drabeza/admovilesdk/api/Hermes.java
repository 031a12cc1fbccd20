/*
 * Client for a remote service: each public call builds a request from the stored application id,
 * the device MID as JSON and the SDK version read from that MID. It sends the request through
 * RequestURL, either as GET query parameters or as a POST body, and turns the JSON reply into a
 * response bean with Gson. The base URL, application id and sender id are static, so every
 * instance shares them and whichever constructor ran last sets them. The four-argument constructor
 * also saves them in SharedPreferences, so the one-argument constructor can load them back later.
 * Every call except install checks connectivity first and returns null when that check fails. All
 * calls return null when a parameter cannot be encoded, the request throws, or the reply cannot be
 * parsed.
 */
package com.drabeza.admovilesdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.admovilesdk.bean.BannerResponse;
import com.drabeza.admovilesdk.bean.BillingObject;
import com.drabeza.admovilesdk.bean.BillingResponse;
import com.drabeza.admovilesdk.bean.ClickResponse;
import com.drabeza.admovilesdk.bean.FeedbackResponse;
import com.drabeza.admovilesdk.bean.InstallResponse;
import com.drabeza.admovilesdk.bean.MID;
import com.drabeza.admovilesdk.bean.OpenResponse;
import com.drabeza.admovilesdk.bean.ProfileResponse;
import com.drabeza.admovilesdk.bean.PushOpenResponse;
import com.drabeza.admovilesdk.bean.PushReceivedResponse;
import com.drabeza.admovilesdk.bean.UpdateResponse;
import com.drabeza.admovilesdk.dao.JsonParser;
import com.drabeza.admovilesdk.util.Config;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;

public class Hermes {
	
	/**
	 * Public and static, so other classes can read the sender id a constructor last loaded or
	 * saved; none of the calls below send it.
	 */
	public static String senderId;
	/**
	 * Base service URL that each endpoint path is appended to; a constructor run for any instance
	 * changes it for all of them.
	 */
	private static String URL;
	private static String applicationId;
	/**
	 * JSON form of mid, sent with every request; update replaces it together with mid so the two
	 * stay in step.
	 */
	private String MIDJson;
	/**
	 * Both constructors replace this initial value with the MID loaded through JsonParser.
	 */
	private MID mid = new MID();
	/**
	 * Consulted by every call except install; when it reports no connection, the request is
	 * skipped.
	 */
	private ConnectionStatus connectionStatus = new ConnectionStatus();
	private Context context;

	/**
	 * Loads the saved configuration and the device MID.
	 * @param context
	 */
	public Hermes(Context context) {
		this.context = context;
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences preferences = context.getSharedPreferences(Config.SHARED_PREFERENCES_ADMOVILE, 0);
		// Missing keys fall back to empty strings, so if nothing was saved before, URL is empty
		// and request URLs begin with the bare path, such as "/install?".
		applicationId = preferences.getString("applicationId", "");
		senderId = preferences.getString("senderId", "");
		URL = preferences.getString("url", "");
		// The MID is kept in two forms: as an object for its SDK version and as JSON text for the
		// mid parameter.
		JsonParser parser = new JsonParser();
		mid = parser.getMID(context);
		MIDJson = parser.getMIDJson(context);
	}

	/**
	 * new instance of Ad Drabeza SDK, saving its configuration
	 * @param context
	 * @param applicationID  application id
	 * @param senderID  sender id
	 * @param sandbox  true for the sandbox (sent in the MID as homolog)
	 */ 
	public Hermes(Context context, String applicationID, String senderID, boolean sandbox) {
		this.context = context;
		JsonParser parser = new JsonParser();
		mid = parser.getMID(context);
		MIDJson = parser.getMIDJson(context);
		SharedPreferences preferences = context.getSharedPreferences(Config.SHARED_PREFERENCES_ADMOVILE, 0);
		// Each put is committed on its own, synchronously, before the next one.
		preferences.edit().putString("applicationId", applicationID).commit();
		preferences.edit().putString("senderId", senderID).commit();
		// The service URL is the HERMES_URL setting (Config); the sandbox flag goes to the server in the MID.
		preferences.edit().putString("url", Config.HERMES_URL).commit();
		// The static fields are set directly as well, so calls made after this constructor use the
		// new values without reloading preferences.
		URL = Config.HERMES_URL;
		applicationId = applicationID;
		senderId = senderID;
	}

	/**
	 * @param push the push token
	 * @return InstallResponse
	 */ 
	public InstallResponse install(String push) {
		String serviceUrl = URL + "/install?";
		InstallResponse installResponse = null;
		// No connectivity check here, unlike the other calls; a null push makes URLEncoder.encode
		// throw, which the outer catch absorbs, so the method returns null.
		try {
			String midEncoded = URLEncoder.encode(MIDJson, "UTF-8");
			String applicationIdEncoded = URLEncoder.encode(applicationId, "UTF-8");
			String pushEncoded = URLEncoder.encode(push, "UTF-8");
			// Appending "" turns the version into text, which becomes "null" when the version is
			// unset.
			String versionEncoded = URLEncoder.encode(mid.getSdkVersion()+"", "UTF-8");
			// For example, with application id "app1" and push "tok", the query continues
			// "&application_id=app1&push=tok&v=" followed by the version.
			serviceUrl = serviceUrl + "mid=" + midEncoded + "&application_id=" + applicationIdEncoded + "&push=" + pushEncoded + "&v=" + versionEncoded;
			String jsonResponse = RequestURL.doHttpGet(serviceUrl);
			Log.d("Hermes", "Install: " + URL + "/install?" + "mid=" + MIDJson + "&application_id=" + applicationId + "&push=" + push + "&v=" + mid.getSdkVersion());
			Gson gson = new Gson();
			// A malformed reply only leaves installResponse null; the outer catch handles encoding
			// and network failures.
			try {
				installResponse = gson.fromJson(jsonResponse, InstallResponse.class);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("Hermes", "INSTALL");
		return installResponse;
	}

	/**
	 * @param extra extra value sent with the open event
	 * @return OpenResponse
	 */
	public OpenResponse open(String extra) {
		String serviceUrl = URL + "/open?";
		OpenResponse openResponse = null;
		// When offline, no request is made and null is returned.
		if (connectionStatus.checkConnectivity(context)) {
			try {
				String midEncoded = URLEncoder.encode(MIDJson, "UTF-8");
				String applicationIdEncoded = URLEncoder.encode(applicationId, "UTF-8");
				String versionEncoded = URLEncoder.encode(mid.getSdkVersion()+"", "UTF-8");
				// extra is required: a null value makes encode throw, and the method returns null.
				String extraEncoded = URLEncoder.encode(extra, "UTF-8");
				serviceUrl = serviceUrl + "mid=" + midEncoded + "&application_id=" + applicationIdEncoded + "&v=" + versionEncoded + "&extra=" + extraEncoded;
				String jsonResponse = RequestURL.doHttpGet(serviceUrl);
				try {
					Gson gson = new Gson();
					openResponse = gson.fromJson(jsonResponse, OpenResponse.class);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("Hermes", "OPEN");
		return openResponse;
	}

	/**
	 * @param pushToken push token to send, or null
	 * @param midToUpdate new MID to send and save, or null to keep the current one
	 * @return UpdateResponse
	 */
	public UpdateResponse update(String pushToken, MID midToUpdate) {
		String methodUrl = URL + "/update?";
		UpdateResponse updateResponse = null;
		// The new MID replaces the current one on this instance before the request, so it is the
		// MID that gets sent; it stays on this instance even if the request later fails.
		if (midToUpdate != null) { // if is using a new MID
			this.mid = midToUpdate;
			Gson gson = new Gson();
			this.MIDJson = gson.toJson(midToUpdate);
		}

		if (connectionStatus.checkConnectivity(context)) {
			try {
				String midEncoded = URLEncoder.encode(MIDJson, "UTF-8");
				String applicationIdEncoded = URLEncoder.encode(applicationId, "UTF-8");
				methodUrl = methodUrl + "mid=" + midEncoded + "&application_id=" + applicationIdEncoded;
				// Unlike the other calls, v is left out when the version is null instead of being
				// sent as the text "null".
				if (mid.getSdkVersion() != null) {
					String versionEncoded = URLEncoder.encode(mid.getSdkVersion() + "", "UTF-8");
					methodUrl = methodUrl + "&v=" + versionEncoded;
				}

				// The push token is optional, so update(null, null) sends only the current MID and
				// version.
				if (pushToken != null) {
					String pushTokenEncoded = URLEncoder.encode(pushToken, "UTF-8");
					methodUrl = methodUrl + "&push=" + pushTokenEncoded;
					Log.d("Hermes Token:", pushToken);
				}

				String jsonResponse = RequestURL.doHttpGet(methodUrl);
				Gson gson = new Gson();
				try {
					updateResponse = gson.fromJson(jsonResponse, UpdateResponse.class);
					JsonParser jasonParser = new JsonParser();
					// The MID is saved whenever parsing does not throw, so storage then matches
					// what this instance holds.
					jasonParser.saveMID(this.context, mid);
				} catch (Exception e) {
					// A parse failure yields null and skips the save above.
					updateResponse = null;
				}

				Log.d("Hermes", "URL: " + methodUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("Hermes", "UPDATE");
		return updateResponse;
	}

	/**
	 * @param eventType type of the push event
	 * @return PushReceivedResponse
	 */
	public PushReceivedResponse pushReceived(String eventType) {
		String methodUrl = URL + "/event?";
		PushReceivedResponse pushReceivedResponse = null;
		if (connectionStatus.checkConnectivity(context)) {
			try {
				String midEncoded = URLEncoder.encode(MIDJson, "UTF-8");
				String applicationIdEncoded = URLEncoder.encode(applicationId, "UTF-8");
				String versionEncoded = URLEncoder.encode(mid.getSdkVersion() + "", "UTF-8");
				String receivePushDetailEncoded = URLEncoder.encode(eventType, "UTF-8");
				// The event type is sent under the event_type key.
				methodUrl = methodUrl + "mid=" + midEncoded + "&application_id=" + applicationIdEncoded + "&event_type=" + receivePushDetailEncoded + "&v=" + versionEncoded;
				String jsonResponse = RequestURL.doHttpGet(methodUrl);
				Gson gson = new Gson();
				try {
					pushReceivedResponse = gson.fromJson(jsonResponse, PushReceivedResponse.class);
				} catch (Exception e) {
				}
				Log.d("Hermes", "URL: " + URL + "/event?" + "mid=" + MIDJson + "&application_id=" + applicationId + "&receive_push=" + eventType + "&v=" + mid.getSdkVersion());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Logs the parsed success flag, or "null" when no reply was parsed.
		Log.d("Hermes", "PUSH_RECEIVED " + (pushReceivedResponse != null ? pushReceivedResponse.isSuccess() : "null"));
		Log.d("Hermes", "PUSH RECEIVED URL: " + URL + "/event?" + "mid=" + MIDJson + "&application_id=" + applicationId + "&event_type=" + eventType + "&v=" + mid.getSdkVersion());
		return pushReceivedResponse;
	}

	/**
	 * @param pushId the push id
	 * @return PushOpenResponse
	 */ 
	public PushOpenResponse pushOpen(String pushId) {
		String servicoUrl = URL + "/push/open?";
		PushOpenResponse pushOpenResponse = null;
		if (connectionStatus.checkConnectivity(context)) {
			try {
				String midEncoded = URLEncoder.encode(MIDJson, "UTF-8");
				String applicationIdEncoded = URLEncoder.encode(applicationId, "UTF-8");
				String versionEncoded = URLEncoder.encode(mid.getSdkVersion() + "", "UTF-8");
				// A null pushId makes encode throw, and the method returns null.
				String pushIdEncoded = URLEncoder.encode(pushId, "UTF-8");
				servicoUrl = servicoUrl + "mid=" + midEncoded + "&application_id=" + applicationIdEncoded + "&push_id=" + pushIdEncoded + "&v=" + versionEncoded;
				String jsonResponse = RequestURL.doHttpGet(servicoUrl);
				try {
					Gson gson = new Gson();
					pushOpenResponse = gson.fromJson(jsonResponse, PushOpenResponse.class);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("Hermes", "PUSH_OPEN");
		return pushOpenResponse;
	}

	/**
	 * @param like like value
	 * @param recommend recommend value
	 * @param email user email, or null
	 * @param comment feedback comment, or null
	 * @param extra_info extra info, or null
	 * @return FeedbackResponse
	 */
	public FeedbackResponse feedback(int like, int recommend, String email, String comment, String extra_info) {
		// No "?" here, because the parameters travel in the form-encoded POST body rather than in
		// the URL.
		String servicoUrl = URL + "/feedback";
		FeedbackResponse feedbackResponse = null;
		if (connectionStatus.checkConnectivity(context)) {
			try {
				String midEncoded = URLEncoder.encode(MIDJson, "UTF-8");
				String applicationIdEncoded = URLEncoder.encode(applicationId, "UTF-8");
				String versionEncoded = URLEncoder.encode(mid.getSdkVersion() + "", "UTF-8");
				String likeEncoded = URLEncoder.encode(String.valueOf(like), "UTF-8");
				String recommendEncoded = URLEncoder.encode(String.valueOf(recommend), "UTF-8");
				// For example, like 1 and recommend 0 give a body ending "&like=1&recommend=0"
				// before any optional fields.
				String bodyPost = "mid=" + midEncoded + "&application_id=" + applicationIdEncoded + "&v=" + versionEncoded + "&like=" + likeEncoded + "&recommend=" + recommendEncoded;

				// Each optional field is left out of the body when null rather than sent empty.
				if (email != null) {
					String emailEncoded = URLEncoder.encode(email, "UTF-8");
					bodyPost = bodyPost + "&email=" + emailEncoded;
				}

				if (comment != null) {
					String commentEncoded = URLEncoder.encode(comment, "UTF-8");
					bodyPost = bodyPost + "&comment=" + commentEncoded;
				}

				if (extra_info != null) {
					String extraInfoEncoded = URLEncoder.encode(extra_info, "UTF-8");
					bodyPost = bodyPost + "&extra_info=" + extraInfoEncoded;
				}

				// Sent as a form post whose content type matches the URL-encoded body built above.
				String jsonResponse = RequestURL.doHttpPost(servicoUrl, bodyPost, "application/x-www-form-urlencoded; charset=utf-8");
				try {
					Gson gson = new Gson();
					feedbackResponse = gson.fromJson(jsonResponse, FeedbackResponse.class);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("Hermes", "FEEDBACK SUCCESS=" + (feedbackResponse != null ? feedbackResponse.isSuccess() : "null"));
		return feedbackResponse;
	}


	/**
	 * @param value value sent with the billing query
	 * @return BillingResponse
	 */
	public BillingResponse billingGet(String value) {
		String servicoUrl = URL + "/billing?";
		BillingResponse billingGetResponse = null;
		if (connectionStatus.checkConnectivity(context)) {
			try {
				String midEncoded = URLEncoder.encode(MIDJson, "UTF-8");
				String applicationIdEncoded = URLEncoder.encode(applicationId, "UTF-8");
				String versionEncoded = URLEncoder.encode(mid.getSdkVersion() + "", "UTF-8");
				// String.valueOf turns a null value into the text "null", so a null value is sent
				// as that text instead of making encode throw.
				String valueEncoded = URLEncoder.encode(String.valueOf(value), "UTF-8");
				servicoUrl = servicoUrl + "mid=" + midEncoded + "&application_id=" + applicationIdEncoded + "&value=" + valueEncoded + "&v=" + versionEncoded;
				String jsonResponse = RequestURL.doHttpGet(servicoUrl);
				try {
					Gson gson = new Gson();
					billingGetResponse = gson.fromJson(jsonResponse, BillingResponse.class);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("Hermes", "BILLING GET SUCCESS=" + (billingGetResponse != null ? billingGetResponse.isSuccess() : "null"));
		return billingGetResponse;
	}

	/**
	 * post of a buying event to Ad Drabeza
	 * @param external_product_id product ID
	 * @param type type of the purchase
	 * @param currency currency code
	 * @param price price of transaction
	 * @param receipt_data receipt of the transaction
	 * @param transaction_type type of the transaction
	 * @param subscription_type type of subscription
	 * @return BillingResponse
	 */
	public BillingResponse billingPost(String external_product_id, String type, String currency, double price, String receipt_data, String transaction_type, String subscription_type) {
		String servicoUrl = URL + "/billing";
		BillingResponse billingPostResponse = null;
		// Created even when offline, but filled and sent only when connected.
		BillingObject billingObject = new BillingObject();
		if (connectionStatus.checkConnectivity(context)) {
			try {
				billingObject.setApplicationId(applicationId);
				// The MID is passed as its JSON string, not as the MID object.
				billingObject.setMid(MIDJson);
				billingObject.setExternalProductId(external_product_id);
				billingObject.setType(type);
				billingObject.setCurrency(currency);
				billingObject.setPrice(price);
				billingObject.setReceiptData(receipt_data);
				billingObject.setTransactionType(transaction_type);
				billingObject.setSubscriptionType(subscription_type);

				// The same Gson instance serializes the request body and parses the reply; this
				// endpoint receives no separate v parameter.
				Gson gson = new Gson();
				String json = gson.toJson(billingObject);
				// The whole request goes as a JSON body to the path without a query string.
				String jsonResponse = RequestURL.doHttpPost(servicoUrl, json, "application/json; charset=utf-8");
				try {
					billingPostResponse = gson.fromJson(jsonResponse, BillingResponse.class);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("Hermes", "BILLING POST SUCCESS=" + (billingPostResponse != null ? billingPostResponse.isSuccess() : "null"));
		return billingPostResponse;
	}

	/**
	 * @param external_product_id profile ID of the product
	 * @return ProfileResponse
	 */
	public ProfileResponse profile(int external_product_id) {
		String servicoUrl = URL + "/profile?";
		ProfileResponse profileResponse = null;
		if (connectionStatus.checkConnectivity(context)) {
			try {
				String midEncoded = URLEncoder.encode(MIDJson, "UTF-8");
				String applicationIdEncoded = URLEncoder.encode(applicationId, "UTF-8");
				// The id is an int, so its text is only digits and possibly a minus sign; this
				// endpoint is sent no v parameter.
				String externalProductId = URLEncoder.encode(String.valueOf(external_product_id), "UTF-8");
				servicoUrl = servicoUrl + "mid=" + midEncoded + "&application_id=" + applicationIdEncoded + "&external_product_id=" + externalProductId;
				String jsonResponse = RequestURL.doHttpGet(servicoUrl);
				try {
					Gson gson = new Gson();
					profileResponse = gson.fromJson(jsonResponse, ProfileResponse.class);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The result is logged only when a reply was parsed.
		if (profileResponse != null) {
			Log.d("Hermes", "PROFILE SUCCESS=" + profileResponse.isSuccess() + "\nMessage = " + profileResponse.getMessage());
		}
		return profileResponse;

	}


    /**
     * Call Hermes to get a Banner
	 * @param locale language of return
	 * @param returnMode return mode
     */
    public BannerResponse banner(String locale, String returnMode) {
        String serviceUrl = URL + "/banner?";
        BannerResponse bannerResponse = null;
        if (connectionStatus.checkConnectivity(context)) {
            try {
				String midEncoded = URLEncoder.encode(MIDJson, "UTF-8");
				String applicationIdEncoded = URLEncoder.encode(applicationId, "UTF-8");
				String versionEncoded = URLEncoder.encode(mid.getSdkVersion() + "", "UTF-8");
				String localeEncoded = URLEncoder.encode(locale, "UTF-8");
				String returnModeEncoded = URLEncoder.encode(returnMode, "UTF-8");
                // returnMode is sent under a camel-case key, unlike the underscore keys used
                // elsewhere.
                serviceUrl = serviceUrl + "mid=" + midEncoded + "&application_id=" + applicationIdEncoded + "&v=" + versionEncoded + "&locale=" + localeEncoded + "&returnMode=" +returnModeEncoded;
                String jsonResponse = RequestURL.doHttpGet(serviceUrl);
                try {
                    Gson gson = new Gson();
                    bannerResponse = gson.fromJson(jsonResponse, BannerResponse.class);
                } catch (Exception e) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		Log.d("Hermes","BANNER SUCCESS=" + (bannerResponse != null ? bannerResponse.isSuccess() : "null"));
        return bannerResponse;
    }

	/**
	 * @param locale language of return
	 * @param returnMode return mode
	 * @param campaignId campaign id
	 * @return ClickResponse
	 */
    public ClickResponse click(String locale, String returnMode, String campaignId) {
        String serviceUrl = URL + "/click?";
        ClickResponse clickResponse = null;
        if (connectionStatus.checkConnectivity(context)) {
            try {
				String midEncoded = URLEncoder.encode(MIDJson, "UTF-8");
				String applicationIdEncoded = URLEncoder.encode(applicationId, "UTF-8");
				String versionEncoded = URLEncoder.encode(mid.getSdkVersion() + "", "UTF-8");
				String localeEncoded = URLEncoder.encode(locale, "UTF-8");
				String returnModeEncoded = URLEncoder.encode(returnMode, "UTF-8");
				String campaignIdEncoded = URLEncoder.encode(campaignId, "UTF-8");
                // Same parameters as banner, plus campaign_id; a null locale, returnMode or
                // campaignId makes encode throw, and the method returns null.
                serviceUrl = serviceUrl + "mid=" + midEncoded + "&application_id=" + applicationIdEncoded + "&v=" + versionEncoded + "&locale=" + localeEncoded + "&returnMode=" +returnModeEncoded + "&campaign_id=" + campaignIdEncoded;
                String jsonResponse = RequestURL.doHttpGet(serviceUrl);
                try {
                    Gson gson = new Gson();
					clickResponse = gson.fromJson(jsonResponse, ClickResponse.class);
                } catch (Exception e) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		Log.d("Hermes","CLICK SUCCESS=" + (clickResponse != null ? clickResponse.isSuccess() : "null"));
        return clickResponse;
    }

}
