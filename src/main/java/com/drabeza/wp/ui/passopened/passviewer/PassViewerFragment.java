/*
 * Shows a single saved or newly detected Wi-Fi pass and lets the user name it, connect to it,
 * change its privacy, open its location on a map, remove it or share it to Facebook. The view is
 * built in onCreateView, where the pass's MACs are matched against the current Wi-Fi scan results
 * and the first match is kept in scanResult. Later view updates read that match to choose the
 * action button and the signal icon. Saving goes through savePass, which persists at most once per
 * fragment instance, and the privacy and share paths also write the pass back to the local cache
 * themselves.
 */
package com.drabeza.wp.ui.passopened.passviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.loopj.android.image.SmartImageView;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.UserController;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.common.WifiSecurity;
import com.drabeza.wp.data.bean.server.from.SharedType;
import com.drabeza.wp.data.bean.server.to.Action;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.sql.DBException;
import com.drabeza.wp.ui.TooltipSharePass;
import com.drabeza.wp.ui.passlist.PassCaches;
import com.drabeza.wp.ui.passopened.PassOpenedFragment;
import com.drabeza.wp.ui.passopened.passviewer.dropdown.FoursquareSpotHelper;
import com.drabeza.wp.ui.tools.WPDialog;
import com.drabeza.wp.util.ViewUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PassViewerFragment extends PassOpenedFragment {

	/**
	 * Set only from the launching intent in onAttach, then consumed once by updateViewHolder to
	 * open the password prompt.
	 */
	private boolean askPassword;
	
	
	/**
	 * Guards savePass so the create, upload and notify steps run at most once per fragment
	 * instance, whether they are triggered by the button, onStop or publishStory.
	 */
	private final AtomicBoolean alreadySaved = new AtomicBoolean();
	private FoursquareSpotHelper foursquareSpotHelper;

	/**
	 * First scan result whose MAC matches one of the pass's MACs, or null when none of them
	 * appears in the latest scan.
	 */
	private ScanResult scanResult;
	/**
	 * Used by updateScreenState for the ownership check; updateViewHolder builds its own local
	 * instance instead.
	 */
	private UserController userController = new UserController(
			WifiPass.getInstance().getLocalData(),
			WifiPass.getInstance().getServer());

	/**
	 * Kept as a field so the negative button's listener can dismiss the same dialog it belongs to.
	 */
	private com.drabeza.wp.ui.tools.WPDialog dialog;

	public PassViewerFragment() {
		// default constructor for fragment manager
	}

	public PassViewerFragment(final VisualPass visualPassInfo) {
		super(visualPassInfo);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// The extra is read only when it is present, so a reattach after updateViewHolder has
		// removed it keeps askPassword at its current value.
		if ((activity != null) && (activity.getIntent() != null) && activity.getIntent().hasExtra("VISUAL_PASS_ASK_PASSWORD")) {
			this.askPassword = activity.getIntent().getBooleanExtra("VISUAL_PASS_ASK_PASSWORD", false);
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View layout = super.onCreateView(inflater, container, savedInstanceState);
		// The password entry area belongs to the shared layout and is not used here; the password
		// is shown read-only by setPasswordViews.
		layout.findViewById(R.id.password_space).setVisibility(View.GONE);

		final WifiManager wifiManager = (WifiManager) getSherlockActivity().getSystemService(Context.WIFI_SERVICE);
		final List<ScanResult> scanResults = wifiManager.getScanResults();
		// MACs are tried in the order getMacs returns them, and the loop stops at the first one
		// found in the scan, so later MACs never replace it.
		for (final String mac : visualPass.getMacs()) {
			final ScanResult scanResultFound = WifiUtilities.findScanResultByMac(scanResults, mac);
			if (scanResultFound != null) {
				scanResult = scanResultFound;
				break;
			}
		}
		
		// Falls back to WifiUtilities.isInRange when no scan result matched, so the spot helper
		// can still treat the network as nearby.
		final boolean inRange = scanResult != null
				|| WifiUtilities.isInRange(getSherlockActivity(), visualPass.getMacs());
		foursquareSpotHelper = new FoursquareSpotHelper(inRange, inflater, layout, this);
		// Other methods look up child views through this field, so it must be set before any
		// update method runs.
		this.view = layout;

		return view;
	}

	/**
	 * Writes the bitmap, compressed at quality 100, to the root of external storage as fileName
	 * plus ".png", overwriting any earlier file of that name; any exception returns null instead
	 * of a file.
	 */
	private File saveImageToSDCard(Bitmap bmp, final String fileName) {
		File file = null;
		if (bmp != null) {
			try {
				final String path = Environment.getExternalStorageDirectory()
						.toString();
				file = new File(path, fileName + ".png");
				OutputStream fOut = null;
				fOut = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fOut);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} catch (Exception e) {
				file = null;
			}
		}
		return file;
	}

	/**
	 * Renders the view into a bitmap of the same size, first painting its background or plain
	 * white when it has none; the view must already be laid out, because Bitmap.createBitmap
	 * throws on a width or height of zero.
	 */
	public File getImage(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);

		File fileImage = saveImageToSDCard(returnedBitmap, "poctemp");
		if (fileImage == null) {
			fileImage = null;
		}
		return fileImage;
	}

	@Override
	protected void updateScreenState() {
		super.updateScreenState();

		// A pass that is not yet created keeps its name editable and fetches Foursquare
		// suggestions; once created, the name is frozen and the privacy icon shows the current
		// sharing level.
		if (!visualPass.isCreated()) {
			view.findViewById(R.id.pass_name).setEnabled(true);
			foursquareSpotHelper.startGettingFoursquareTips();
		} else {
			view.findViewById(R.id.pass_name).setEnabled(false);
			((AutoCompleteTextView) view.findViewById(R.id.pass_name)).dismissDropDown();
			((ImageView)view.findViewById(R.id.pass_create_location_name_icon)).setImageResource(R.drawable.icn_location_address_white);
			
			// Only the owner gets the switch-style icon with a click handler that toggles privacy;
			// other users see a static symbol.
			if (userController.isOwnerOfPass(visualPass)) {
				((ImageView)view.findViewById(R.id.pass_small_image_level_privacy)).setImageDrawable(PassCaches.getPrivacySwitchSymbol(getResources(), visualPass.getSharedAs()));
				setButtonImageLevelPrivacy();
			} else {
				((ImageView)view.findViewById(R.id.pass_small_image_level_privacy)).setImageDrawable(PassCaches.getPrivacySymbol(getResources(), visualPass.getSharedAs()));
			}
		}
	}

	@Override
	protected void updateViewHolder() {
		final SherlockFragmentActivity activity = getSherlockActivity();
		// Does nothing once the fragment is detached, because every step needs the activity or its
		// resources.
		if (activity != null) {
            setButtonEnter();
			setFieldLocationTouchable(true);
			setIntentOnMap();
			setPasswordViews();
			setWifiSignalLevel();
			view.findViewById(R.id.pass_name).clearFocus();
			view.findViewById(R.id.pass_detailed_name_tip_down_arrow_layout).setVisibility(View.GONE);
			super.updateViewHolder();

			final SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
			final UserController userController = new UserController(WifiPass.getInstance().getLocalData(), WifiPass.getInstance().getServer());
			final boolean showTooltipToPass = preferences.getBoolean("tooltip_show", true);

			// The tooltip is shown at most once per activity preferences: the flag defaults to
			// true and is set to false just before the tooltip is first started for an owned,
			// created pass.
			if (visualPass.isCreated() && showTooltipToPass && userController.isOwnerOfPass(visualPass)) {
				preferences.edit().putBoolean("tooltip_show", false).commit();

				startActivity(new Intent(activity, TooltipSharePass.class));
			}
			
			// Clearing both the intent extra and the flag keeps the prompt from reopening on later
			// view updates or on a reattach.
			if(askPassword){
				askForNewPassword(activity, scanResult);
				activity.getIntent().removeExtra("VISUAL_PASS_ASK_PASSWORD");
				askPassword = false;
			}
		}
	}

	/**
	 * Chooses one of three button states: Create for a new pass; Connect for a created pass in
	 * range while the device is not already on its SSID; otherwise the button is hidden. For
	 * example, with a matched SSID of Home, the button shows Connect while the device is on Office
	 * and is hidden once it is on Home.
	 */
	private void setButtonEnter(){
		final ScanResult scanResultFromConnection = WifiUtilities.retrieveScanResultFromConnection(getSherlockActivity());

		if (!visualPass.isCreated()) {
			view.findViewById(R.id.pass_detailed_button).setVisibility(View.VISIBLE);
			view.findViewById(R.id.pass_detailed_button_bg).setVisibility(View.VISIBLE);

			((TextView)view.findViewById(R.id.pass_detailed_button)).setText(getString(R.string.pass_button_text_create));
			((ImageView)view.findViewById(R.id.pass_detailed_button_bg)).setImageResource(R.drawable.button_create);
			view.findViewById(R.id.pass_detailed_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// Saving marks the pass created, so the menu and screen are refreshed right
					// after to switch into the created state.
					savePass();
                    getSherlockActivity().invalidateOptionsMenu();
					updateScreen(true);
                }
            });
		} else if (scanResult != null && (scanResultFromConnection == null || !scanResult.SSID.equals(scanResultFromConnection.SSID))) {
            view.findViewById(R.id.pass_detailed_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pass_detailed_button_bg).setVisibility(View.VISIBLE);

            ((TextView)view.findViewById(R.id.pass_detailed_button)).setText(getString(R.string.pass_button_text_connect));
            ((ImageView)view.findViewById(R.id.pass_detailed_button_bg)).setImageResource(R.drawable.button_create);
            view.findViewById(R.id.pass_detailed_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connect(scanResult, visualPass.getPassword());
                }
            });
		} else {
            view.findViewById(R.id.pass_detailed_button).setVisibility(View.GONE);
            view.findViewById(R.id.pass_detailed_button_bg).setVisibility(View.GONE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Leaving the screen persists a pass the user never confirmed; a pass already created
		// through the button skips this.
		if (!visualPass.isCreated()) {
			savePass();
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The options menu is refreshed after a delay rather than right away, through
		// updateMenuActivity.
		updateMenuActivity();
	}

	public void savePass() {
		boolean notifyFriends = false;
		final SherlockFragmentActivity activity = getSherlockActivity();
		// compareAndSet lets only the first call through; any later call skips persisting but
		// still stops the Foursquare requests below.
		if ((activity != null) && alreadySaved.compareAndSet(false, true)) {
			// Friends are notified only when this save is what turns the pass from new to created.
			if (!visualPass.isCreated()) {
				notifyFriends = true;
			}

			visualPass.setCreated(true);
			final String nameOnField = ((TextView) view.findViewById(R.id.pass_name)).getText().toString();
			// An empty or whitespace-only field falls back to the network SSID: for "  ",
			// trimToEmpty gives "", so the SSID is used as the name.
			visualPass.setName(StringUtils.isEmpty(StringUtils.trimToEmpty(nameOnField)) ? visualPass.getNetworkSSID() : nameOnField);

			try {
				// A database failure is only logged; the upload below still runs.
				WifiPass.getInstance().getLocalData().getCachedPasses().update(visualPass.getOriginalPasses());
			} catch (final DBException e) {
				LogWifiPass.error(activity, e);
			}

			WifiPass.getInstance().getPassesController().uploadPassesInThread();
			if (notifyFriends) {
				WifiPass.getInstance().getUserController().notifyFriendsInThread(activity, visualPass.getName(), Action.CREATED, visualPass.getMacs());
			}
		}
		
		foursquareSpotHelper.stopGettingFoursquareTips();
	}

	public VisualPass getVisualPass() {
		return visualPass;
	}

	private void setIntentOnMap() {
		view.findViewById(R.id.pass_create_location_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Passes with no latitude or with the NO_LOCATION marker do nothing on click.
				if(visualPass != null && 
						visualPass.getLat() != null &&
						!visualPass.getLat().equals(Pass.NO_LOCATION)) {
					// For example, a lat of 40.4, a lon of -3.7 and the name Cafe give
					// geo:40.4,-3.7?z=15&q=40.4,-3.7 (Cafe), at zoom 15 with a labelled pin.
					final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse(String.format("geo:%s,%s?z=%s&q=%s,%s (%s)", visualPass.getLat(), visualPass.getLon(), 
									15, visualPass.getLat(), visualPass.getLon(), visualPass.getName())));
					final SherlockFragmentActivity activity = getSherlockActivity();
					final PackageManager packageManager = activity.getPackageManager();

					// The intent starts only when some activity can handle geo URIs, which avoids
					// an ActivityNotFoundException on devices without a maps app.
					if (packageManager.resolveActivity(intent, 0) != null) {
						startActivity(intent);
					}
				}
			}
		});
	}

	private void setPasswordViews() {

		// Open networks hide the password label and show a fixed text; secured ones show one
		// asterisk per password character, so "abc123" becomes "******".
		if (visualPass.getWifiSecurity() == WifiSecurity.OPEN) {
			view.findViewById(R.id.wifi_password_label).setVisibility(View.INVISIBLE);
			final SherlockFragmentActivity activity = this.getSherlockActivity();
			if (activity != null) {
				((TextView) view.findViewById(R.id.wifi_password)).setText(activity.getString(R.string.pass_viewer_open_network));
			}
		} else {
			final StringBuilder text = new StringBuilder(50);

			for (int i = 0; i < visualPass.getPassword().length(); i++) {
				text.append("*");
			}

			((TextView) view.findViewById(R.id.wifi_password)).setText(text);
			view.findViewById(R.id.wifi_password).setSelected(true);
		}
	}

	private void setWifiSignalLevel() {
		// With a matched scan result, the signal strength is computed and stored on the pass
		// before its cached signal drawable is chosen; otherwise the pass's icon is loaded from
		// its URL, with the default icon as placeholder.
		if (scanResult != null) {
			visualPass.setSignalLevel(WifiUtilities.calculateSignalLevel(scanResult));
			((ImageView) view.findViewById(R.id.pass_create_wifi_signal_icon)).setImageDrawable(PassCaches.getWifiSignalDrawable(visualPass, getResources(), true));
		} else {
			((SmartImageView) view.findViewById(R.id.pass_create_wifi_signal_icon)).setImageUrl(visualPass.getIconUrl(), R.drawable.pass_icon_default);
		}
	}

	private void setButtonImageLevelPrivacy() {

		ViewUtility.increaseTouchArea(view.findViewById(R.id.pass_small_image_level_privacy), 25);
		view.findViewById(R.id.pass_small_image_level_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle has two outcomes: PRIVATE or FRIEND becomes PUBLIC with the password
				// shown, and any other level becomes PRIVATE, so the toggle itself never sets
				// FRIEND.
				if(visualPass.getSharedAs() == SharedType.PRIVATE ||
						visualPass.getSharedAs() == SharedType.FRIEND){
					visualPass.setHidePassword(false);
					visualPass.setSharedType(SharedType.PUBLIC);
					FlurryManager.logEvent(FlurryManager.Event.PASS_PRIVACY_SET_AS_PUBLIC);
				}else {
					visualPass.setSharedType(SharedType.PRIVATE);
					FlurryManager.logEvent(FlurryManager.Event.PASS_PRIVACY_SET_AS_PRIVATE);
				}
				// Marks the pass as changed and writes it to the local cache at once; a database
				// failure only prints a stack trace and leaves the new icon in place.
				visualPass.setNeedUpdate(true);
				((ImageView) view.findViewById(R.id.pass_small_image_level_privacy)).setImageDrawable(PassCaches.getPrivacySwitchSymbol(getResources(), visualPass.getSharedAs()));

				try {
					WifiPass.getInstance().getLocalData().getCachedPasses().update(visualPass.getOriginalPasses());
				} catch (DBException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void removePass() {
		// The pass is flagged as removed and handed to the passes controller rather than deleted
		// here, and then the hosting activity closes.
		visualPass.setRemoved(true);
		WifiPass.getInstance().getPassesController().updatePasses(visualPass.getOriginalPasses());

		final SherlockFragmentActivity activity = getSherlockActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	public void updateMenuActivity() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... params) {
				try {
					// Waits two seconds off the UI thread; an interrupt is only traced, and the
					// menu is still refreshed afterwards.
					Thread.sleep(2000);
				} catch (final InterruptedException e) {
					LogWifiPass.trace(this, "updateMenuActivity InterruptedException");
				}

				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
				// onPostExecute runs on the UI thread, but the fragment may be detached by then,
				// so a null activity is skipped.
				final SherlockFragmentActivity activity = getSherlockActivity();
				if (activity != null) {
					activity.invalidateOptionsMenu();
				}
			}
		}.execute();
	}

    /**
     * Shows a confirm dialog before any post; only the positive button leads to publishStory, with
     * the standard share text as the message.
     */
    public void facebookPostConfirmation() {

        final Activity activity = getActivity();
        
        dialog = new WPDialog(getActivity());
        FlurryManager.logEvent(FlurryManager.Event.FACEBOOK_SHARE_DIALOG_SHOW);
        dialog.setTitleText(activity.getString(R.string.dialog_facebook_post_title));
        dialog.setMessageText(activity.getString(R.string.dialog_facebook_post_message));
        dialog.setPositiveButton(activity.getString(R.string.dialog_facebook_post_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.logEvent(FlurryManager.Event.FACEBOOK_SHARE_DIALOG_ACCEPT);
                publishStory(getString(R.string.share_message_body));
            }
        });

        dialog.setNegativeButton(activity.getString(R.string.dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.logEvent(FlurryManager.Event.FACEBOOK_SHARE_DIALOG_DISMISS);
                dialog.dismiss();
            }
        });
        
        dialog.show();
    }

    /**
     * The pass becomes public before the photo is posted, and the post then runs only if the
     * Facebook session is open and has every required permission.
     */
    public void publishStory(String message) {
    	// the pass is made public before it is shared
    	visualPass.setHidePassword(false);
    	visualPass.setSharedType(SharedType.PUBLIC);
    	visualPass.setNeedUpdate(true);
    	FlurryManager.logEvent(FlurryManager.Event.PASS_PRIVACY_SET_AS_PUBLIC_AFTER_SHARE);
    	// savePass persists only on its first call, so the cache is also updated directly below to
    	// make sure the new privacy level is stored.
    	savePass();
    	try {
    		WifiPass.getInstance().getLocalData().getCachedPasses().update(visualPass.getOriginalPasses());
    	} catch (final DBException e) {
    		LogWifiPass.error(this, e);
    	}
    	((ImageView) view.findViewById(R.id.pass_small_image_level_privacy)).setImageDrawable(PassCaches.getPrivacySymbol(getResources(), visualPass.getSharedAs()));
    	
        // The screenshot of the fragment's root view is taken after the privacy icon changes, so
        // the posted image shows the public state.
        File file = getImage(getView());
        // The application context is captured so the callback's toasts still work if the fragment
        // is detached before the upload finishes.
        final Context appContext = getActivity().getApplicationContext();
        Toast.makeText(getActivity().getApplicationContext(),
                getActivity().getString(R.string.posting_facebook),
                Toast.LENGTH_SHORT).show();
        final Session session = Session.getActiveSession();
        if ((session != null) && session.isOpened()) {
        	final List<String> permissions = session.getPermissions();
        	// With a missing permission the method asks for it and returns without uploading.
        	if (!isSubsetOf(permissions, PERMISSIONS)) {
        		askForPermissionsFacebook();
        	} else {
        		Request.Callback callback = new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {

                        if (response != null) {
							// Responses without a graph object are ignored, and no toast is shown
							// for them.
							if (response.getGraphObject() != null && response.getGraphObject().getInnerJSONObject() != null) {
								final JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
								
								try {
								    // The id is read only to check the reply; a missing id is
								    // logged, and the error check below still decides success or
								    // failure.
								    graphResponse.getString("id");
								} catch (JSONException e){
									Log.i("Facebook", "JSON error " + e.getMessage());
								}
								final FacebookRequestError error = response.getError();
								if (error != null) {
	                                FlurryManager.logEvent(FlurryManager.Event.FACEBOOK_SHARE_FAIL);
									Toast.makeText(appContext,
											appContext.getString(R.string.post_facebook_fail),
											Toast.LENGTH_SHORT).show();
								} else {
	                                FlurryManager.logEvent(FlurryManager.Event.FACEBOOK_SHARE_SUCCESS);
									Toast.makeText(appContext,
											appContext.getString(R.string.post_facebook_success),
											Toast.LENGTH_LONG).show();
								}
							}
                        }
                    }
                };
                
                try {
					// The photo upload carries the message as its name parameter and runs in a
					// RequestAsyncTask, so the network call stays off the UI thread.
					Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), file, callback);
					Bundle params = request.getParameters();
                    params.putString("name", message);
                    request.setParameters(params);
                    RequestAsyncTask task = new RequestAsyncTask(request);
                    task.execute();
				} catch (FileNotFoundException e) {
					LogWifiPass.error(this, e);
				}
        	}
        } else {
            // Without an open session, a click on the Facebook button is simulated to start login
            // instead of posting.
            view.findViewById(R.id.pass_create_fb_click_own_button).performClick();
        }
    }
    
    /**
     * Returns true when every element of subset appears in superset, so an empty subset always
     * passes.
     */
    private boolean isSubsetOf(final Collection<String> superset, final Collection<String> subset) {
    	for (final String permission : subset) {
			if (!superset.contains(permission)) {
				return false;
			}
    	}
    	
    	return true;
    }
}
