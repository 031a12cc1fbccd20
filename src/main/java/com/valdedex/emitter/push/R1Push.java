/*
 * Keeps one shared push client that counts started activities to spot new sessions, stores the
 * push tag set as one comma-joined database parameter, and runs a background looper thread that
 * schedules location updates. getInstance must come first: it records the application context,
 * loads the tags and registers for parameter changes. Any stored parameter change starts the
 * sending service, and sendParameters then either starts push registration or calls
 * updateDataOnServer. That method uploads only parameters flagged as changed in one PUT request,
 * and clears their flags only when the request succeeds.
 */
package com.valdedex.emitter.push;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.valdedex.emitter.R1Emitter;
import com.valdedex.emitter.dbmobileconnect.R1PushDBHelper;
import com.valdedex.emitter.dbmobileconnect.R1PushDBParameter;
import com.valdedex.emitter.location.LocationHelper;
import com.valdedex.emitter.location.LocationPreferences;
import com.valdedex.emitter.location.LocationService;
import com.valdedex.emitter.network.OnRequestFinishListener;
import com.valdedex.emitter.network.Request;
import com.valdedex.emitter.network.RequestQueryHandler;
import com.valdedex.emitter.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the parameter listener so that every stored parameter change starts the service with
 * the send-parameters action.
 */
public class R1Push implements R1PushDBParameter.OnChangeListener {

	public static final String SDK_VERSION = "1.0";

	public static final int API_VERSION = 1;

	public static final String OPENED_NOTIFICATION = "com.valdedex.r1push.OPENED"; //$NON-NLS-1$

	private static final int UPDATE_LOCATION = 1;

	/**
	 * Created eagerly; the private constructor leaves this as the only instance, which getInstance
	 * hands out.
	 */
	private static R1Push r1Push = new R1Push();

	 /**
	  * Static so that updateDataOnServer and the looper thread can reach it; it is set from
	  * getInstance, connect and startUpdateLocations, and it is always an application context.
	  */
	 private static Context applicationContex;

	/**
	 * Assigned on the handlerLooper thread inside its run method, so it stays null until that
	 * thread has prepared its looper; delay needs it to be set.
	 */
	private Handler handler;

	private Thread handlerLooper;

	/**
	 * Number of started activities: onStart adds one only while r1PushAvailable is true, and
	 * onStop takes one away but never goes below zero.
	 */
	private volatile int activitiesCounter;

	/**
	 * In-memory copy of the persisted tags, loaded lazily by getTags; fillTags writes it back
	 * after each add or remove.
	 */
	private HashSet<String> tags;

	private R1PushDBParameter tagsParameter;

	private boolean isConnected;

	private String alarm;

	/**
	 * Time when the activity count last reached zero; it starts at 0, so the first onStart always
	 * counts as a long absence.
	 */
	private long lastActivityStop;

	private boolean started;

	private boolean inited;

	/**
	 * Set when the app is opened from a notification, so that the next onStart skips the plain
	 * opened event.
	 */
	private boolean notificationStart;

	private boolean r1PushAvailable = true;
	
	private static final int ONE_HOUR_MILLIS = 3600 * 1000;
	
	public static final int UPDATE_LOCATION_DELAY_MILLIS = 3000;
	
	/**
	 * Gap after the last stop, in milliseconds, beyond which onStart treats the app as newly
	 * opened.
	 */
	public static final int UNACTIVE_TIMEOUT = 30000;

	private R1Push() {

	}
	
    /**
     * Returns false when there is no context, package manager or permission name; otherwise it
     * asks the package manager whether this package holds the permission.
     */
    private boolean checkPermission(String permission) {
        if (applicationContex != null) {
            String packageName = applicationContex.getPackageName();
            PackageManager pm = applicationContex.getPackageManager();

            if (pm != null && packageName != null && permission != null) {
                return (pm.checkPermission(permission, packageName)
                        == PackageManager.PERMISSION_GRANTED);
            }
        }
        return false;
    }
    
    /**
     * Loads the stored tags row (or builds a new one named tags) and overwrites its value with the
     * current set joined by commas; {a, b} becomes "a,b" in HashSet order, and an empty set
     * becomes "". Marking the row as changed makes the next updateDataOnServer include the tags.
     */
    private void fillTags() {
		Context context = applicationContex;
		tagsParameter = Utils.getParameter(R1PushDBHelper.getDBHelper(context), null, "tags", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (tagsParameter == null) {
			tagsParameter = new R1PushDBParameter();
			tagsParameter.setParameterName("tags"); //$NON-NLS-1$
		}
		if (tags != null && tags.size() > 0) {
			StringBuilder sb = new StringBuilder();
			Iterator<String> it = tags.iterator();
			int index = 0;
			while (it.hasNext()) {
				if (index > 0) {
					sb.append(","); //$NON-NLS-1$
				}
				sb.append(it.next());
				index++;
			}
			tagsParameter.setParameterValue(sb.toString());
		} else {
			tagsParameter.setParameterValue(""); //$NON-NLS-1$
		}
		tagsParameter.setChanged(true);
		tagsParameter.insertOrUpdate(R1PushDBHelper.getDBHelper(context));
	}

	/**
	 * Records the application context only the first time. Errors from config setup are swallowed,
	 * while a null context is rejected only after that setup call. The first successful call loads
	 * the tags and registers the change listener.
	 */
	public static R1Push getInstance(Context context) {
		if (applicationContex == null && context != null) {
			applicationContex = context.getApplicationContext();
		}
		try {
			R1PushConfig.getInstance(context);
		} catch (Exception e) {
		}
		if (context == null) {
			throw new IllegalArgumentException("Context can't be null"); //$NON-NLS-1$
		}
		if (!r1Push.inited) {
			r1Push.init(context);
			r1Push.inited = true;
			R1PushDBParameter.addChangeListener(r1Push);
		}
		return r1Push;
	}
	
	/**
	 * Builds, but does not start, a thread that prepares a looper, creates the handler on it,
	 * queues the first location update after UPDATE_LOCATION_DELAY_MILLIS and then loops; callers
	 * start it.
	 */
	private Thread getThread() {
		Thread th = new Thread() {
			
			public void run() {
				Looper.prepare();
				R1Push.this.handler = new Handler() {
					public void handleMessage(Message msg) {
						// UPDATE_LOCATION is the only message acted on; other messages are
						// ignored.
						if (msg.what == UPDATE_LOCATION) {
		                    if (applicationContex != null) {
		                        updateLocation();
		                    } else {
		                        LocationHelper.getLocationHelper(applicationContex).resetUpdateStarted();
		                    }
		                }
					};
				};
				// Queued before Looper.loop(), which blocks until the looper quits.
				R1Push.this.handler.sendEmptyMessageDelayed(UPDATE_LOCATION, UPDATE_LOCATION_DELAY_MILLIS);
				Looper.loop();
			}
		};
		return th;
	}

	/**
	 * Fills the tags set from the database before any add or remove can use it.
	 */
	private void init(Context context) {
		getTags(context);
	}

	/**
	 * Builds one PUT to the API server's device path for this identifier. Each field is read
	 * through Utils.getParameter with the current live value as its last argument, and it is added
	 * only if its parameter reports isChanged. Every included parameter is collected in
	 * changedParams so the success callback can clear its flag; after a failure they stay flagged
	 * and go again on the next call.
	 */
	private static void updateDataOnServer(final Context context) {
		if (context != null) {
			final Context appContext = context.getApplicationContext();

			final R1PushDBHelper helper = R1PushDBHelper.getDBHelper(appContext);
			final Map<String, R1PushDBParameter> changedParams = new HashMap<String, R1PushDBParameter>();
			String uuid = R1PushConfig.getInstance(context).getIdentifier();

			// The identifier is made once as an upper-case random UUID and saved in the config, so
			// later calls reuse the same device address.
			if (TextUtils.isEmpty(uuid)) {
				uuid = UUID.randomUUID().toString().toUpperCase();
				R1PushConfig.getInstance(context).setIdentifier(uuid);
			}
			String addr = R1PushConfig.getInstance(context).getApiServer() + R1PushConfig.DEVICES + uuid;

			Request request = new Request(appContext, "PUT", addr); //$NON-NLS-1$
			Locale locale = Locale.getDefault();
			String lang = null;
			String country = null;

			if (locale != null) {
				lang = locale.getLanguage();
				country = locale.getCountry();
			}

			JSONObject json = new JSONObject();

			try {
				// Tracks whether anything top-level was added; if it stays false, no request is
				// sent.
				boolean jsonFilled = false;
				R1PushDBParameter param = Utils.getParameter(helper, null, "ptype", "gcm"); //$NON-NLS-1$ //$NON-NLS-2$
				if (param != null && param.isChanged()) {
					json.put("ptype", param.getParameterValue()); //$NON-NLS-1$
					changedParams.put(param.getParameterName(), param);
					jsonFilled = true;
				}
				param = Utils.getParameter(helper, null, "os", "Android"); //$NON-NLS-1$ //$NON-NLS-2$
				if (param != null && param.isChanged()) {
					json.put("os", param.getParameterValue()); //$NON-NLS-1$
					changedParams.put(param.getParameterName(), param);
					jsonFilled = true;
				}
				JSONObject deviceJson = new JSONObject();
				boolean isDeviceFilled = false;
				
				R1PushDBParameter paramModel = Utils.getParameter(helper, null, "model", Build.MODEL); //$NON-NLS-1$
				if (paramModel != null && paramModel.isChanged()) {
					deviceJson.put("model", paramModel.getParameterValue()); //$NON-NLS-1$
					changedParams.put(paramModel.getParameterName(), paramModel);
					isDeviceFilled = true;
				}
				// Only "true" or "false" (trimmed, any case) is accepted: false sends disabled as
				// "api", true sends disabled as false. Any other value is skipped and stays
				// flagged.
				R1PushDBParameter pushProperty = Utils.getParameter(helper, null, "push_enabled", null); //$NON-NLS-1$
				if (pushProperty != null && pushProperty.isChanged()) {
					if (pushProperty.getParameterValue() != null) {
						String value = pushProperty.getParameterValue().trim();
						if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) { //$NON-NLS-1$ //$NON-NLS-2$
							if ("false".equalsIgnoreCase(value)) {
								json.put("disabled", "api"); //$NON-NLS-1$ //$NON-NLS-2$
							} else {
								json.put("disabled", false); //$NON-NLS-1$
							}
							changedParams.put(pushProperty.getParameterName(), pushProperty);
							jsonFilled = true;
						}
					}
				}
				param = Utils
						.getParameter(helper, null, "os_ver", String.valueOf(android.os.Build.VERSION.SDK_INT)); //$NON-NLS-1$
				if (param != null && param.isChanged()) {
					deviceJson.put("os_ver", param.getParameterValue()); //$NON-NLS-1$
					changedParams.put(param.getParameterName(), param);
					isDeviceFilled = true;
				}
				String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (androidId != null && androidId.length() > 0) {
					R1PushDBParameter contextParameter = Utils.getParameter(helper, null, "android_id", androidId); //$NON-NLS-1$
					if (contextParameter != null && contextParameter.isChanged() && !TextUtils.isEmpty(contextParameter.getParameterName())) {
						deviceJson.put("id", contextParameter.getParameterValue()); //$NON-NLS-1$
						changedParams.put(contextParameter.getParameterName(), contextParameter);
						isDeviceFilled = true;
					}
				}
				if (lang != null && lang.length() > 0) {
					R1PushDBParameter contextParameter = Utils.getParameter(helper, null, "language", lang); //$NON-NLS-1$
					if (contextParameter != null && contextParameter.isChanged() && !TextUtils.isEmpty(contextParameter.getParameterName())) {
						deviceJson.put("lang", contextParameter.getParameterValue()); //$NON-NLS-1$
						changedParams.put(contextParameter.getParameterName(), contextParameter);
						isDeviceFilled = true;
					}
				}
				if (country != null && country.length() > 0) {
					R1PushDBParameter contextParameter = Utils.getParameter(helper, null, "country", country); //$NON-NLS-1$
					if (contextParameter != null && contextParameter.isChanged() && !TextUtils.isEmpty(contextParameter.getParameterName())) {
						deviceJson.put("country", contextParameter.getParameterValue()); //$NON-NLS-1$
						changedParams.put(contextParameter.getParameterName(), contextParameter);
						isDeviceFilled = true;
					}
				}
				
				param = Utils.getParameter(helper, null, "push_id", R1PushConfig.getInstance( //$NON-NLS-1$
						context).getGCMRegistationId());
				// A changed but empty push id aborts the whole update, so nothing is sent and no
				// flags are cleared.
				if (param != null && param.isChanged() && !TextUtils.isEmpty(param.getParameterName())) {
					if (TextUtils.isEmpty(param.getParameterValue())) {
						android.util.Log.e("{R1Emitter}", "R1Connect: Not set push_id"); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
					json.put("push_id", param.getParameterValue()); //$NON-NLS-1$
					changedParams.put(param.getParameterName(), param);
					jsonFilled = true;
				}
				
				// The stored string is split on commas and empty pieces are dropped, so "a,,b"
				// gives ["a","b"] and "" gives an empty array; removing every tag still sends [].
				param = Utils.getParameter(helper, null, "tags", ""); //$NON-NLS-1$ //$NON-NLS-2$
				if (param != null && param.isChanged()) {

					String tags = param.getParameterValue();
					JSONArray arr = new JSONArray();
					if (tags != null) {
						String[] tagsArray = tags.split(","); //$NON-NLS-1$
						for (String tagString : tagsArray) {
							if (!TextUtils.isEmpty(tagString)) {
								arr.put(tagString);
							}
						}
					}
					json.put("tags", arr); //$NON-NLS-1$
					changedParams.put(param.getParameterName(), param);
					jsonFilled = true;
				}

				if (isDeviceFilled) {
					json.put("device", deviceJson); //$NON-NLS-1$
					jsonFilled = true;
				}

				// offset from UTC in hours, including daylight saving
				param = Utils.getParameter(helper, null, "timezone", "" + (Calendar.getInstance() //$NON-NLS-1$ //$NON-NLS-2$
						.get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET)) / 3600000F);
				// A value such as "5.5" (from 19800000 ms / 3600000) parses as a float; the
				// integer parse is a second try, and if both fail tz is sent as 0.
				if (param != null && param.isChanged()) {
					float tzValue = 0F;
					try {
						tzValue = Float.parseFloat(param.getParameterValue());
					} catch (NumberFormatException e) {
						try {
							tzValue = new Integer(Integer.parseInt(param.getParameterValue())).floatValue();
						} catch (NumberFormatException e1) {
						}
					}
					json.put("tz", tzValue); //$NON-NLS-1$
					changedParams.put(param.getParameterName(), param);
					jsonFilled = true;
				}

				JSONObject userJson = new JSONObject();
				boolean userJsonFilled = false;
				
				// The user id does not use the changed flag: it is sent only when the emitter has
				// a non-empty id that differs from the stored value.
				param = Utils.getParameter(helper, null, "user_id", null); //$NON-NLS-1$
				String userId = R1Emitter.getInstance().getApplicationUserId();
				String parameterValue = param != null ? param.getParameterValue() : null;
				if (!TextUtils.isEmpty(userId) && !userId.equals(parameterValue)) {
					param.setParameterValue(userId);
					userJson.put("user_id", param.getParameterValue()); //$NON-NLS-1$
					changedParams.put(param.getParameterName(), param);

					userJsonFilled = true;
				}

				// Location is stored as "lat,lon" and needs exactly two parts. A part that fails
				// to parse becomes 0, and a zero in either coordinate drops the location, so
				// "51.5,0" is not sent.
				param = Utils.getParameter(helper, null, "location", null); //$NON-NLS-1$
				if (param != null && param.isChanged() && !TextUtils.isEmpty(param.getParameterValue())) {
					String[] loc = param.getParameterValue().split(","); //$NON-NLS-1$
					if (loc.length == 2) {
						JSONArray locJson = new JSONArray();
						double lat = 0;
						try {
							lat = Double.parseDouble(loc[0]);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						double lon = 0;
						try {
							lon = Double.parseDouble(loc[1]);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						if (!(Double.compare(lat, 0) == 0 || Double.compare(lon, 0) == 0)) {
							locJson.put(lat);
							locJson.put(lon);
							userJson.put("loc", locJson); //$NON-NLS-1$
							changedParams.put(param.getParameterName(), param);
							userJsonFilled = true;
						}

					}
				}

				if (userJsonFilled) {
					json.put("user", userJson); //$NON-NLS-1$
					jsonFilled = true;
				}

				// Application details go into their own "app" object, which is added only if one
				// of its fields changed.
				JSONObject appJson = new JSONObject();
				boolean appJsonFilled = false;
				String bundleId = null;
				try {
					bundleId = appContext.getApplicationInfo().packageName;
				} catch (Exception e) {
				}
				param = Utils.getParameter(helper, null, "bunble_id", bundleId); //$NON-NLS-1$
				if (param != null && param.isChanged()) {
					appJson.put("bundle_id", param.getParameterValue()); //$NON-NLS-1$
					changedParams.put(param.getParameterName(), param);
					appJsonFilled = true;
				}
				param = Utils.getParameter(helper, null, "sdk_ver", SDK_VERSION); //$NON-NLS-1$
				if (param != null && param.isChanged()) {
					appJson.put("sdk_ver", param.getParameterValue()); //$NON-NLS-1$
					changedParams.put(param.getParameterName(), param);
					appJsonFilled = true;
				}
				if (appJsonFilled) {
					json.put("app", appJson); //$NON-NLS-1$
					jsonFilled = true;
				}
				// The body is encoded as UTF-8 first, then with the platform default; if both
				// fail, the request is not sent.
				boolean error = false;
				try {
					request.setEntity(new StringEntity(json.toString(), "UTF-8")); //$NON-NLS-1$
				} catch (UnsupportedEncodingException e1) {
					try {
						request.setEntity(new StringEntity(json.toString()));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						error = true;
					}
				}

				// Sends only when there is both a body and at least one changed field.
				if (!error && jsonFilled) {
					RequestQueryHandler.getRequestHandler().send(appContext, request, new OnRequestFinishListener() {

						// Clears each sent parameter's changed flag and saves it, so the next
						// update carries only newer changes.
						@Override
						public void onFinsihOk() {
							Collection<R1PushDBParameter> params = changedParams.values();
							if (params != null) {
								Iterator<R1PushDBParameter> it = params.iterator();
								if (it != null) {
									while (it.hasNext()) {
										R1PushDBParameter param = it.next();
										param.setChanged(false);
										param.insertOrUpdate(R1PushDBHelper.getDBHelper(appContext));
									}

								}
							}

						}

						@Override
						public void onFinsihError() {

						}
					});

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the looper thread when UPDATE_LOCATION arrives and passes the work to the location
	 * helper.
	 */
	private void updateLocation() {
	    Context context = applicationContex;
        LocationHelper locationHelper = LocationHelper.getLocationHelper(context);
        locationHelper.updateLocation();
    }

	/**
	 * Tags longer than 128 characters are cut to their first 128. Adding a duplicate does nothing
	 * and writes nothing to the database.
	 */
	public void addTag(String tag) {
		if (tag != null && tag.length() > 128) {
			tag = tag.substring(0, 128);
		}
		if (tags == null) {
			tags = new HashSet<String>();
		}
		if (!tags.contains(tag)) {
			tags.add(tag);
			fillTags();
		}
	}

	/**
	 * Runs once per connected state. It restarts the looper thread if it is missing or dead and
	 * logs any missing permissions; GET_ACCOUNTS is checked only below Jelly Bean. Either location
	 * permission turns location on, and a configured sender id starts the push manager.
	 */
	public void connect(Context context) {
		if (context != null) {
			applicationContex = context.getApplicationContext();
		}
		if (!isConnected) {
		    if (handlerLooper == null || !handlerLooper.isAlive()) {
                handlerLooper = getThread();
                handlerLooper.start();
            }
			isConnected = true;
			if(!checkPermission(Manifest.permission.INTERNET))
			{
			    Log.e("{R1Push}", "required permission  android.permission.INTERNET not set");
			}
			if(!checkPermission(Manifest.permission.GET_ACCOUNTS) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) )
            {
                Log.e("{R1Push}", "required permission android.permission.GET_ACCOUNTS not set");
            }
			if(checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) || checkPermission(Manifest.permission.ACCESS_FINE_LOCATION))
			{
			    R1PushPreferences.getInstance(context).setLocationEnable(true);
			    LocationHelper.getLocationHelper(context);
			}
			if(!TextUtils.isEmpty(R1PushConfig.getInstance(context).getSenderId()))
			{
			    R1PushManager.getInstance().init(context);
			}
		}
	}

	/**
	 * Posts the runnable onto the looper thread after the given number of milliseconds.
	 */
	public void delay(Runnable r, int delay) {
        handler.postDelayed(r, delay);
	}

	public Context getApplicationContext() {
		return applicationContex;
	}

	/**
	 * On the first call, reads the tags row by name and splits its value on commas into the set,
	 * so duplicates collapse. Each call returns a new array in set order.
	 */
	public String[] getTags(Context context) {
		if (tags == null) {
			tagsParameter = R1PushDBParameter.getMobileConnectDBParameter(R1PushDBHelper.getDBHelper(context),
					"parameter_name=?", new String[] { "tags" }, -1); //$NON-NLS-1$ //$NON-NLS-2$
			if (tagsParameter == null) {
				tagsParameter = new R1PushDBParameter();
				tagsParameter.setParameterName("tags"); //$NON-NLS-1$
			}
			if (!TextUtils.isEmpty(tagsParameter.getParameterValue())) {
				String[] array = tagsParameter.getParameterValue().split(","); //$NON-NLS-1$
				tags = new HashSet<String>(Arrays.asList(array));
			} else {
				tags = new HashSet<String>();
			}
		}
		String[] resultArray = new String[tags.size()];
		tags.toArray(resultArray);
		return resultArray;
	}

	/**
	 * Acts only when no activity is started, that is, when the app is opening from a notification.
	 * It sets notificationStart and emits the opened event with an MD5 hash of the alert text; an
	 * empty alert or hash emits nothing.
	 */
	public void notificationOpenedEvent(Intent intent) {
		if (activitiesCounter == 0) {
			String alert = intent.getStringExtra("alert"); //$NON-NLS-1$
			if (!TextUtils.isEmpty(alert)) {
				notificationStart = true;
				HashMap<String, Object> eventParams = new HashMap<String, Object>();
				String alertHash = Utils.md5(alert);
				if (!TextUtils.isEmpty(alertHash)) {
					eventParams.put("push", alertHash); //$NON-NLS-1$
					R1Emitter.getInstance().emitEvent("Application Opened", eventParams); //$NON-NLS-1$
				}
			}
		}
	}

	@Override
	public void onParameterChanged(long id, String paramName, String value) {
		// Any stored parameter change asks the service to send parameters; updateDataOnServer then
		// decides what has actually changed.
		R1ConnectService.startService(applicationContex, "com.valdedex.r1connect.SEND_PARAMETERS"); //$NON-NLS-1$
	}

	public void onStart() {
		// Stopping at time t and starting again at t + 40000 ms gives 40000 > 30000, so isLong is
		// true.
		boolean isLong = System.currentTimeMillis() - lastActivityStop > UNACTIVE_TIMEOUT;
		if (!notificationStart && isLong) {
			openedEvent();
		}
		alarm = null;
		if (r1PushAvailable) {
			if (!isConnected) {
				connect(applicationContex);
			}
			// A return after a long gap with no started activity triggers a parameter send.
			if (isLong && activitiesCounter == 0) {
				started = false;
				R1ConnectService.startService(applicationContex, "com.valdedex.r1connect.SEND_PARAMETERS"); //$NON-NLS-1$
			}
			activitiesCounter++;
			if (!started) {

				started = true;
			}
			// Cleared here, so a notification open suppresses the opened event for one onStart
			// only.
			if (notificationStart) {
				notificationStart = false;
			}
			LocationService.startService(applicationContex);
		}
	}

	/**
	 * The count never drops below zero. The stop time is recorded when the count reaches zero.
	 * Location stops at zero unless background location is enabled and push is available.
	 */
	public void onStop() {
		if (activitiesCounter > 0) {
			activitiesCounter--;
		}
		if (activitiesCounter == 0) {

			lastActivityStop = System.currentTimeMillis();
		}
		if (!LocationPreferences.getLocationPreferences(applicationContex).isBackgroundEnabled() || !r1PushAvailable) {
			if (activitiesCounter == 0) {
				LocationService.stopService(applicationContex);
			}
		}

	}

	/**
	 * Emits the plain opened event without the push hash.
	 */
	public void openedEvent() {
		R1Emitter.getInstance().emitEvent("Application Opened"); //$NON-NLS-1$
	}

	/**
	 * Only a tag already in the set is removed and saved; if the tags were never loaded, nothing
	 * happens.
	 */
	public void removeTag(String tag) {
		if (tags != null && tags.contains(tag)) {
			tags.remove(tag);
			fillTags();
		}
	}

	/**
	 * Does nothing without a sender id. Without a registration id it starts push registration
	 * instead of sending, so the server update waits until an id exists.
	 */
	public void sendParameters(Context context) {
		if(!TextUtils.isEmpty(R1PushConfig.getInstance(context).getSenderId()))
		{
		    if(TextUtils.isEmpty(R1PushConfig.getInstance(context).getGCMRegistationId()))
		    {
		        R1PushManager.getInstance().init(context);
		    }
		    else
		    {
		        updateDataOnServer(context);
		    }
		}
	}

	/**
	 * Passes the receiver class straight to the push manager.
	 */
	public void setIntentReceiver(Class<?> receiver) {
		R1PushManager.getInstance().setIntentReceiver(receiver);
	}

    /**
     * Fills in the context if it is missing and makes sure the looper thread is running before
     * asking it for an update one second later.
     */
    public void startUpdateLocations(Context context) {
        if (applicationContex == null && context != null) {
            applicationContex = context.getApplicationContext();
        }
        if (handlerLooper == null || !handlerLooper.isAlive()) {
            handlerLooper = getThread();
            handlerLooper.start();
        }
        // handler may still be null right after the thread starts, because it is created on that
        // thread; in that case the thread schedules its own first update.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(UPDATE_LOCATION, 1000);
        }
    }
}
