/*
 * Shows one Wi-Fi pass in a shared layout (name, owner, address, map and themed backgrounds),
 * keeps the Facebook session in step with the fragment, and connects to the pass's network with a
 * password. Rendering starts in onViewCreated and reaches updateViewHolder through renderScreen.
 * updateViewHolder then fills the static parts and calls updateScreenState, which starts the
 * asynchronous address, location and owner-name lookups. Those lookups write back into the shared
 * visualPass and redraw parts of the view, so each one needs the view inflated and visualPass set.
 * Every lifecycle callback is forwarded to UiLifecycleHelper, and the status callback is
 * registered only between onStart and onStop.
 */
package com.drabeza.wp.ui.passopened;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.FacebookAuthorizationException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;
import com.drabeza.wp.wifiengine.Connector;
import com.drabeza.wp.wifiengine.InternetState;
import com.drabeza.wp.wifiengine.NetworkState;
import com.drabeza.wp.wifiengine.PasswordState;
import com.drabeza.wp.wifiengine.WifiSecurity;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.User;
import com.drabeza.wp.bo.UserController;
import com.drabeza.wp.bo.UserSocialId;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.fsqr.Venue;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.facebook.FacebookHelper;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.fsqr.FoursquareAPI;
import com.drabeza.wp.io.geolocation.LocationRetriever;
import com.drabeza.wp.io.internet.FakeValidator;
import com.drabeza.wp.ui.CommonFragment;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.passlist.PassCaches;
import com.drabeza.wp.ui.passopened.passviewer.PassViewerActivity;
import com.drabeza.wp.ui.popup.PopupNewPassword;
import com.drabeza.wp.ui.tools.GoogleStaticMap;
import com.drabeza.wp.ui.tools.WPDialog;
import com.drabeza.wp.util.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base screen for an opened pass; subclasses pass in the VisualPass or let renderScreen restore
 * it. Most helpers dereference visualPass without a null check, so it must be set before
 * updateViewHolder runs.
 */
public abstract class PassOpenedFragment extends CommonFragment {

    protected static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    /**
     * Single publish permission requested by askForPermissionsFacebook through a
     * NewPermissionsRequest.
     */
    protected static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    /**
     * One callback instance is kept so that the object added to the session in onStart is the same
     * one removed in onStop, and the same one handed to UiLifecycleHelper.
     */
    private final Session.StatusCallback facebookStatusCallback =
            new SessionStatusCallback();
    /**
     * Created in onCreate; every later lifecycle override forwards to it, so it is non-null from
     * onCreate onward.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * Root view from onCreateView; every findViewById in this class goes through it, so view code
     * must run only after inflation.
     */
    protected View view;
    /**
     * Set to true by askForPermissionsFacebook just before the publish permission request is sent.
     */
    protected boolean pendingPublishReauthorization = false;
    /**
     * Pass being shown; location, address and connect results are written into it in place, and
     * buildScreenState serializes it.
     */
    protected VisualPass visualPass;

    /**
     * Leaves visualPass null, so a bundle holding "visualPass" must reach renderScreen before the
     * view is filled.
     */
    protected PassOpenedFragment() {}

    protected PassOpenedFragment(VisualPass visualPass) {
        this.visualPass = visualPass;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Binds the Facebook helper to the hosting activity and this fragment's status callback.
        uiHelper = new UiLifecycleHelper(getSherlockActivity(), facebookStatusCallback);
        // Passes the saved state on so the helper can restore a session it had before recreation.
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.pass_viewer, container, false);
        ((LoginButton) view.findViewById(R.id.pass_create_fb_login_button)).setFragment(this);

        // Kept in the field because the async callbacks and helpers look views up long after this
        // method returns.
        this.view = view;
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // An already opened or closed session is replayed into onSessionStateChange when the
        // fragment resumes.
        Session session = Session.getActiveSession();
        if (session != null &&
                (session.isOpened() || session.isClosed())) {
            // The ArithmeticException acts only as a marker: no branch of onSessionStateChange
            // fires for it, so the replay does nothing beyond the activity check. Real transitions
            // arrive through facebookStatusCallback.
            onSessionStateChange(session, session.getState(), new ArithmeticException("hack"));
        }
        uiHelper.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the removal in onStop, so session changes reach this
        // fragment only while it is started.
        Session session = Session.getActiveSession();
        if (session != null){
            session.addCallback(facebookStatusCallback);
        }
    }

    @Override
    public void onStop() {
        // Removed before super.onStop so no callback arrives while the fragment is stopping.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(facebookStatusCallback);
        }
        super.onStop();
    }


    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is needed because the LoginButton was bound to this fragment, so login and
        // permission results land here and must reach the helper to finish the Facebook flow.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Rendering is triggered only here, after the view exists, because every helper reads
        // widgets through the view field.
        updateScreen(false);
    }

    @Override
    protected Bundle buildScreenState() {

        // The "visualPass" key is omitted when there is no pass; renderScreen reads the same key,
        // so the two strings must match.
        Bundle screen = new Bundle();
        if (visualPass != null) {
            screen.putSerializable("visualPass", visualPass);
        }

        return screen;
    }

    @Override
    protected void renderScreen(Bundle currentScreen) {

        // A null bundle or a missing key keeps the current visualPass, such as the one given to
        // the constructor.
        if (currentScreen != null) {
            if (currentScreen.getSerializable("visualPass") != null) {
                this.visualPass = (VisualPass) currentScreen.getSerializable("visualPass");
            }
        }

        updateViewHolder();
    }


    /**
     * isCreated decides the whole theme: a created pass gets colored backgrounds and white text,
     * an uncreated one gray text. The activity check guards every step because they all need
     * resources or a live view.
     */
    protected void updateViewHolder() {

        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            setDetailedTopPart(visualPass.isCreated());
            setDetailedBottomPart(visualPass.isCreated());
            setTextColor(visualPass.isCreated());
            setName();
            setButtonClickToOwn();
            updateScreenState();
        }
    }

    /**
     * Picks two text colors: the "extreme dark" shade for the name, owner and location labels and
     * the "super dark" shade for the password label and value. For colored=true, both become
     * white.
     */
    private void setTextColor(boolean colored) {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            int extremeDark = activity.getResources().getColor(R.color.extreme_super_dark_gray);
            int superDark = activity.getResources().getColor(R.color.super_dark_gray);
            if (colored) {
                extremeDark = activity.getResources().getColor(R.color.white);
                superDark = activity.getResources().getColor(R.color.white);
            }

            // Name, "by", owner and location labels all share the first color.
            for (int id : new int[]{R.id.pass_name, R.id.pass_create_name_by, R.id.pass_create_name_user, R.id.pass_create_location_name}) {
                ((TextView) view.findViewById(id)).setTextColor(extremeDark);
            }

            // Password label and value share the second color.
            for (int id : new int[]{R.id.wifi_password_label, R.id.wifi_password}) {
                ((TextView) view.findViewById(id)).setTextColor(superDark);
            }
        }
    }


    /**
     * Shows the owner row, then starts the address and map display. It then asks for a fresh
     * location, which may later overwrite lat and lon and redraw both, and finally fills the
     * Facebook owner panel.
     */
    protected void updateScreenState() {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            view.findViewById(R.id.pass_create_layout_user).setVisibility(View.VISIBLE);
            setLocationAddress();
            setLocationMap();
            requestAndUpdateVisualPassLocation(activity);
            setLayoutUserFacebook();
        }
    }

    /**
     * Two cases. A created pass not owned by the logged user shows the owner: the login button is
     * disabled and a temporary User is built from the pass's owner fields. Any other pass shows
     * the logged user. Either way, setFbInfo fills the name and picture.
     */
    private void setLayoutUserFacebook() {
        View facebookOff = view.findViewById(R.id.pass_create_layout_facebook_off);
        View facebookOn = view.findViewById(R.id.pass_create_layout_facebook_on);

        User user = null;
        // Built fresh from local data and the server only to answer the ownership check below.
        UserController userController = new UserController(WifiPass.getInstance().getLocalData(), WifiPass.getInstance().getServer());
        if (visualPass.isCreated() && !userController.isOwnerOfPass(visualPass)) {
            view.findViewById(R.id.pass_create_fb_login_button).setEnabled(false);
            view.findViewById(R.id.pass_create_fb_picture).setVisibility(View.VISIBLE);
            facebookOff.setVisibility(View.INVISIBLE);
            facebookOn.setVisibility(View.VISIBLE);
            user = new User();
            user.social_ids.add(new UserSocialId(visualPass.getOwnerId(), visualPass.getOwnerSocialType()));
            user.full_name = visualPass.getOwnerName();
            // Only an owner with a Facebook id gets the background name lookup; the others keep
            // the stored owner name.
            final String friendId = user.getFacebookId();
            if (friendId != null) {
                final SherlockFragmentActivity activity = getSherlockActivity();
                if (activity != null) {
                    // The task is started before setFbInfo runs at the end of this method, so
                    // setFbInfo writes the stored owner name first. The friend name from
                    // onPostExecute then replaces it once the lookup finishes.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            FacebookHelper facebookHelper = new FacebookHelper();
                            return facebookHelper.getNameFriend(activity, null, visualPass.getOwnerId());
                        }

                        @Override
                        protected void onPostExecute(final String s) {
                            ((TextView) view.findViewById(R.id.pass_create_name_user)).setText(s);
                        }
                    }.execute();
                }
            }
        } else {
            // The logged user is shown both for uncreated passes and for created passes this user
            // owns.
            user = WifiPass.getInstance().getUserController().getLoggedUser();
            // The two visibility expressions are complementary, so exactly one of the Facebook
            // on/off panels is visible.
            facebookOff.setVisibility((user.getFacebookId() != null ? View.INVISIBLE : View.VISIBLE));
            facebookOn.setVisibility((user.getFacebookId() != null ? View.VISIBLE : View.INVISIBLE));
        }
        setFbInfo(user);
    }

    /**
     * Runs only when one of the pass's MACs is in range, i.e. the device is near this network. A
     * fix is accepted only if it is no older than max_minutes_passed_scan_location. The new
     * coordinates are then stored and the address and map redrawn.
     */
    public void requestAndUpdateVisualPassLocation(final Context context) {
        if (WifiUtilities.isInRange(context, visualPass.getMacs())) {
            LocationRetriever locationRetriever = new LocationRetriever(WifiPass.getInstance(), context.getResources().getInteger(R.integer.retrieve_location_timeout), new Callback<Location>() {
                @Override
                public void callback(final Location location, Throwable e) {
                    if (location != null) {
                        long diffTime = System.currentTimeMillis() - location.getTime();
                        // Integer division truncates: a fix 59 s old gives 0 minutes, and 420000
                        // ms gives 7. With a limit of 5, the 7-minute fix is dropped.
                        int diffTimeMinutes = (int) (diffTime / (1000 * 60));
                        if (diffTimeMinutes <= context.getResources().getInteger(R.integer.max_minutes_passed_scan_location)) {
                            SherlockFragmentActivity activity = getSherlockActivity();
                            if (activity != null) {
                                // The fragment may have detached during the lookup, so the
                                // activity is fetched again. The view changes are posted to the UI
                                // thread because the callback's thread is not assumed.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        setVisualPassLocation(location.getLatitude(), location.getLongitude());
                                        // The address is re-resolved from the new coordinates only
                                        // when visualPass has no address yet; an existing address
                                        // is just redisplayed.
                                        setLocationAddress();
                                        setLocationMap();
                                    }
                                });
                            }
                        }
                    }
                }
            });

            locationRetriever.startRetrievingPosition();
        }
    }

    /**
     * A created pass shows its saved name, otherwise the scanned SSID. Moving the cursor to 0
     * makes a long name show from its start.
     */
    private void setName() {
        if (visualPass.isCreated()) {
            ((TextView) view.findViewById(R.id.pass_name)).setText(visualPass.getName());
        } else {
            ((TextView) view.findViewById(R.id.pass_name)).setText(visualPass.getNetworkSSID());
        }
        ((EditText) view.findViewById(R.id.pass_name)).setSelection(0);
    }

    /**
     * A Facebook id selects the profile-picture path; without one the placeholder picture is used.
     */
    private void setFbInfo(User user) {

        if (user.getFacebookId() != null) {
            setKnownUser(user);
        } else {
            setUnknownUser(user);
        }
    }

    private void setKnownUser(User user) {

        ((TextView) view.findViewById(R.id.pass_create_name_user)).setText(user.full_name);
        String facebookId = user.getFacebookId();
        if (facebookId != null) {
            ((ProfilePictureView)view.findViewById(R.id.pass_create_fb_picture)).setProfileId(facebookId);
        }
    }

    /**
     * The name is set and the picture view gets a static placeholder background instead of a
     * profile id.
     */
    private void setUnknownUser(User user) {

        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            ((TextView) view.findViewById(R.id.pass_create_name_user)).setText(user.full_name);
            view.findViewById(R.id.pass_create_fb_picture).setBackgroundResource(R.drawable.fb_picture);
        }
    }

    /**
     * The "own" button logs its event and then clicks the Facebook login button, so owning a pass
     * goes through the same login flow as the login button.
     */
    private void setButtonClickToOwn(){

        final SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            view.findViewById(R.id.pass_create_fb_click_own_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryManager.logEvent(FlurryManager.Event.OWN_PASS_CHOSEN);
                    view.findViewById(R.id.pass_create_fb_login_button).performClick();
                }
            });
        }
    }


    /**
     * Three cases. A non-empty address is shown as is. Known coordinates start a Foursquare venue
     * lookup in the background, which derives an address before showing it. With neither,
     * showLocationAddress clears the label.
     */
    private void setLocationAddress() {

        if (visualPass.getAddress() != null && !"".equals(visualPass.getAddress())) {
            showLocationAddress();
        } else if (!Pass.NO_LOCATION.equals(visualPass.getLat()) && !Pass.NO_LOCATION.equals(visualPass.getLon())) {
            // Filled and read on the same worker thread, so no synchronization is needed.
            final List<com.drabeza.wp.data.bean.fsqr.Location> locations = new ArrayList<com.drabeza.wp.data.bean.fsqr.Location>(10);

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // If the fragment detached, the lookup is skipped, but onPostExecute still
                    // redisplays the unchanged address.
                    SherlockFragmentActivity activity = getSherlockActivity();
                    if (activity != null) {
                        FoursquareAPI foursquare = WifiPass.getInstance().getFoursquare();
                        Venue[] venues = foursquare.retrievePlaces(visualPass.getLat(), visualPass.getLon());
                        for (Venue v : venues) {
                            locations.add(v.location);
                        }
                        // Writes visualPass's address on the worker thread; onPostExecute reads it
                        // afterward on the UI thread.
                        setVisualPassAddressUsingLocations(locations);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void res) {
                    showLocationAddress();
                }
            }.execute();
        } else {
            showLocationAddress();
        }
    }

    /**
     * Shows the address with its icon, in the normal typeface (style 0), and selected, which a
     * marquee-ellipsized TextView needs in order to scroll. An empty or null address clears the
     * text and hides the icon.
     */
    protected void showLocationAddress() {

        if (visualPass.getAddress() != null && !"".equals(visualPass.getAddress())) {
            view.findViewById(R.id.pass_create_location_name_icon).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.pass_create_location_name)).setText(visualPass.getAddress());
            ((TextView) view.findViewById(R.id.pass_create_location_name)).setTypeface(null, 0);
            view.findViewById(R.id.pass_create_location_name).setSelected(true);
        }
        else {
            ((TextView) view.findViewById(R.id.pass_create_location_name)).setText("");
            view.findViewById(R.id.pass_create_location_name_icon).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A map URL is built only when both coordinates differ from Pass.NO_LOCATION; otherwise null
     * is passed and only the placeholder shows.
     */
    private void setLocationMap() {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            if (!visualPass.getLat().equals(Pass.NO_LOCATION) && !visualPass.getLon().equals(Pass.NO_LOCATION)) {
                showLocationMap(GoogleStaticMap.getURLImageStaticMap(activity, visualPass.getLat(), visualPass.getLon()));
            } else {
                showLocationMap(null);
            }
        }
    }

    /**
     * The placeholder map drawable covers both a null URL and the time while the image downloads;
     * the completion listener does nothing.
     */
    private void showLocationMap(String urlImage) {
        ((SmartImageView) view.findViewById(R.id.pass_create_location_map)).setImageUrl(urlImage, Integer.valueOf(R.drawable.placeholder_map), new SmartImageTask.OnCompleteListener() {
            @Override
            public void onComplete(boolean success) {
            }
        });
    }

    private void setVisualPassLocation(Double lat, Double lon) {

        visualPass.setLat(lat);
        visualPass.setLon(lon);
    }

    /**
     * Picks the venue location with a non-empty street address and the smallest distance; on a
     * tie, the earlier one stays. Example: address "12 Main St", city "Springfield", state "IL",
     * country "US" gives "12 Main St, Springfield/IL, US". The state is appended only when a city
     * exists.
     */
    private void setVisualPassAddressUsingLocations(List<com.drabeza.wp.data.bean.fsqr.Location> locations) {

        com.drabeza.wp.data.bean.fsqr.Location bestLocation = null;

        for (com.drabeza.wp.data.bean.fsqr.Location location : locations) {
            if (location.address != null && !"".equals(location.address)) {
                if (bestLocation == null) {
                    bestLocation = location;
                } else if (location.distance < bestLocation.distance) {
                    bestLocation = location;
                }
            }
        }

        // Reset first so an earlier address never survives when no venue qualifies; callers then
        // see "" rather than null.
        visualPass.setAddress("");
        if (bestLocation != null) {
            StringBuilder fullAddress = new StringBuilder(bestLocation.address);
            if (bestLocation.city != null && !"".equals(bestLocation.city)) {
                fullAddress.append(", ").append(bestLocation.city);
                if (bestLocation.state != null && !"".equals(bestLocation.state)) {
                    fullAddress.append("/").append(bestLocation.state);
                }
            }
            if (bestLocation.country != null && !"".equals(bestLocation.country)) {
                fullAddress.append(", ").append(bestLocation.country);
            }
            visualPass.setAddress(fullAddress.toString());
        }
    }

    /**
     * Toggles all four flags together on the pass name field, so a false value leaves it neither
     * editable, clickable nor focusable by touch.
     */
    public void setFieldLocationTouchable(boolean touchable) {

        View field = view.findViewById(R.id.pass_name);
        field.setEnabled(touchable);
        field.setClickable(touchable);
        field.setFocusable(touchable);
        field.setFocusableInTouchMode(touchable);
    }

    /**
     * The top band is made of right, left and middle slices, each taken from PassCaches for this
     * pass and the colored flag.
     */
    private void setDetailedTopPart(boolean colored) {

        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            ((ImageView) view.findViewById(R.id.pass_detailed_top_bg_right)).setImageDrawable(PassCaches.getPassDetailedBgsRightDrawable(visualPass, activity.getResources(), colored));
            ((ImageView) view.findViewById(R.id.pass_detailed_top_bg_left)).setImageDrawable(PassCaches.getPassDetailedBgsLeftDrawable(visualPass, activity.getResources(), colored));
            ((ImageView) view.findViewById(R.id.pass_create_top_bg_mid)).setImageDrawable(PassCaches.getPassDetailedBgsMidDrawable(visualPass, activity.getResources(), colored));
        }
    }

    /**
     * The body band uses the same three-slice scheme as the top, with the body drawables.
     */
    private void setDetailedBottomPart(boolean colored) {

        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            ((ImageView) view.findViewById(R.id.pass_create_bottom_bg_mid)).setImageDrawable(PassCaches.getPassBodyBgsMidDrawable(visualPass, activity.getResources(), colored));
            ((ImageView) view.findViewById(R.id.pass_detailed_bottom_bg_left)).setImageDrawable(PassCaches.getPassBodyBgsLeftDrawable(visualPass, activity.getResources(), colored));
            ((ImageView) view.findViewById(R.id.pass_detailed_bottom_bg_right)).setImageDrawable(PassCaches.getPassBodyBgsRightDrawable(visualPass, activity.getResources(), colored));
        }
    }

    /**
     * Funnels every Facebook session change into onSessionStateChange.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    }

    /**
     * An authorization failure shows the no-connection dialog. A closed session shows a failure
     * toast and logs the exception. An opened session refreshes the user from Facebook on a worker
     * thread, then redraws the owner panel and asks for publish permission. The
     * ArithmeticException marker from onResume skips the last two branches.
     */
    private void onSessionStateChange(final Session session, SessionState state, final Exception exception) {

        final SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            if (exception instanceof FacebookAuthorizationException) {
                alertUserWithoutConnection(R.string.dialog_no_connection_facebook_title, R.string.dialog_no_connection_facebook_message);
            } else if (state.isClosed() && !(exception instanceof ArithmeticException)) {
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(activity, activity.getString(R.string.facebook_login_failed), 0).show();
                LogWifiPass.error(this, exception);
            } else if (state.isOpened() && !(exception instanceof ArithmeticException)) {
                // updateUserWithFacebookInfo runs on a plain thread so the UI thread is not held
                // during the Facebook call.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WifiPass.getInstance().getUserController().updateUserWithFacebookInfo(activity);
                        final SherlockFragmentActivity activityAfterFacebook = getSherlockActivity();
                        // The activity is looked up again after the background call, and the
                        // layout is left alone when the fragment is no longer attached.
                        if (activityAfterFacebook == null) {
                            return;
                        }
                        activityAfterFacebook.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The panel is redrawn with the refreshed user before the
                                // permission request opens its own flow.
                                setLayoutUserFacebook();
                                askForPermissionsFacebook();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Shows a titled message dialog whose OK button only dismisses it; the dismiss listener does
     * nothing.
     */
    private void alertUserWithoutConnection(int idTitle, int idMessage) {

        final SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            final com.drabeza.wp.ui.tools.WPDialog dialog = new com.drabeza.wp.ui.tools.WPDialog(activity);
            dialog.setTitleText(activity.getString(idTitle));
            dialog.setMessageText(activity.getString(idMessage));
            dialog.setNeutralButton(activity.getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {

                }
            });

            dialog.show();
        }
    }

    /**
     * Sets the flag before sending the request, so it is already true when the result comes back
     * through onActivityResult.
     */
    protected void askForPermissionsFacebook() {

        Session session = Session.getActiveSession();
        pendingPublishReauthorization = true;
        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
        session.requestNewPublishPermissions(newPermissionsRequest);
    }

    /**
     * Connects to the pass's network with a modal, non-cancelable progress dialog. In the
     * background, the saved configuration with the same SSID is removed when a password is given,
     * and Connector then connects. A valid password opens the pass viewer, after a warning first
     * if the internet is bad. A failure shows an error for an open network, or asks for a new
     * password for a secured one.
     */
    protected void connect(final ScanResult scanResult, final String password) {

        final SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            // The log line carries a masked placeholder, not the password.
            LogWifiPass.info(this, "Saving and connect to network %s; pass: ****;");

            final ProgressDialog progressDialog = new ProgressDialog(activity);
            // Without a pass, nothing is started and the progress dialog is never shown.
            if (visualPass != null) {
                new AsyncTask<Void, Void, NetworkState>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle(R.string.please_wait_title);
                        progressDialog.setMessage(getString(R.string.connecting, visualPass.getNetworkSSID()));
                        progressDialog.show();
                    }

                    @Override
                    protected NetworkState doInBackground(Void... params) {
                        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

                        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                        if (configuredNetworks != null) {
                            // When several saved configurations share the SSID, the loop keeps the
                            // last one: ids 3 and 7 in that order give 7.
                            Integer idToDelete = null;
                            for (final WifiConfiguration wifiConfiguration : configuredNetworks) {
                                if (WifiUtilities.filterSsid(wifiConfiguration).equals(visualPass.getNetworkSSID())) {
                                    idToDelete = wifiConfiguration.networkId;
                                }
                            }

                            if (idToDelete != null) {
                                // With a null password the existing configuration is kept, and
                                // only saveConfiguration runs.
                                if (password != null) {
                                    wifiManager.removeNetwork(idToDelete);
                                }
                                wifiManager.saveConfiguration();
                            }
                        }

                        Connector connector = new Connector(activity, new FakeValidator());
                        NetworkState networkState = connector.connect(password, WifiPass.getInstance().getLocalData(), scanResult);

                        // Only the password state decides the log level; the internet state is
                        // included in the warning text through NetworkState's string form.
                        if (networkState.getPasswordState() == PasswordState.VALID_PASSWORD) {
                            LogWifiPass.info(this, String.format("Forced to connect to %s, %s, valid password!", networkState.getScanResult().SSID, networkState.getScanResult().BSSID));
                        } else {
                            LogWifiPass.warn(this, String.format("Forced to connect to %s, %s, but the Internet is not valid or not tested: %s", networkState.getScanResult().SSID, networkState.getScanResult().BSSID, String.valueOf(networkState)));
                        }

                        // Handed to onPostExecute on the UI thread.
                        return networkState;
                    }

                    @Override
                    protected void onCancelled() {

                        progressDialog.dismiss();
                        FlurryManager.logEvent(FlurryManager.Event.SAVE_PASS_POPUP_CONNECTION_CANCELED_MSG);
                        final com.drabeza.wp.ui.tools.WPDialog dialog = new com.drabeza.wp.ui.tools.WPDialog(activity);
                        dialog.setTitleText(activity.getString(R.string.dialog_connection_canceled_title));
                        dialog.setMessageText(activity.getString(R.string.dialog_connection_canceled_message));
                        dialog.setNeutralButton(activity.getString(R.string.button_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    protected void onPostExecute(NetworkState result) {
                        progressDialog.dismiss();

                        // One dialog serves both the bad-internet and wrong-password branches; its
                        // OK button only dismisses it.
                        final com.drabeza.wp.ui.tools.WPDialog dialog = new com.drabeza.wp.ui.tools.WPDialog(activity);
                        dialog.setNeutralButton(activity.getString(R.string.button_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });

                        if (result.getPasswordState() == PasswordState.VALID_PASSWORD) {

                            final NetworkState connected = result;
                            // Finishes this activity, then stores the confirmed password and marks
                            // the pass for update before putting it into the intent. That order
                            // makes the extra carry the new password. The viewer opens with
                            // CLEAR_TOP and no animation.
                            final Runnable openViewer = new Runnable() {
                                @Override
                                public void run() {
                                    activity.finish();
                                    visualPass.setPassword(connected.getPassword());
                                    visualPass.setNeedUpdate(true);
                                    FlurryManager.logEvent(FlurryManager.Event.SAVE_PASS_POPUP_CONNECTED);

                                    Intent intent = IntentHelper.getBasicIntent(activity, PassViewerActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.putExtra("VISUAL_PASS", visualPass);
                                    activity.startActivity(intent);
                                }
                            };

                            // A valid password with bad internet still counts as a success. The
                            // warning dialog is shown and the flow goes on to the viewer once it
                            // is dismissed.
                            if (result.getInternetState() == InternetState.BAD_INTERNET) {
                                FlurryManager.logEvent(FlurryManager.Event.SAVE_PASS_POPUP_BAD_INTERNET);
                                dialog.setTitleText(activity.getString(R.string.dialog_right_password_invalid_internet_title));
                                dialog.setMessageText(activity.getString(R.string.dialog_right_password_invalid_internet_message, result.getScanResult().SSID));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface d) {
                                        // The viewer opens from the dismiss listener, so pressing
                                        // OK on the warning both closes it and continues to the
                                        // viewer.
                                        openViewer.run();
                                    }
                                });
                                dialog.show();
                            } else {
                                openViewer.run();
                            }
                        } else {
                            FlurryManager.logEvent(FlurryManager.Event.SAVE_PASS_POPUP_WRONG_PASSWORD_MSG);
                            dialog.setTitleText(activity.getString(R.string.dialog_wrong_password_title));

                            // An open network has no password to retry, so only the failure
                            // message is shown.
                            if (WifiUtilities.getNetworkSecurity(scanResult) == WifiSecurity.OPEN) {
                                dialog.setMessageText(activity.getString(R.string.dialog_failed_connection_message_open));
                                dialog.show();
                            } else {
                                dialog.setMessageText(activity.getString(R.string.dialog_wrong_password_message));
                                // For a secured network the new-password popup is opened here.
                                askForNewPassword(activity, scanResult);
                            }
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Passes the activity, this fragment, the pass and the failed scan result to PopupNewPassword,
     * which shows the new-password dialog.
     */
    protected void askForNewPassword(final SherlockFragmentActivity activity, final ScanResult scanResult) {

        PopupNewPassword popupNewPassword = new PopupNewPassword();
        popupNewPassword.showDialogNewPassword(activity, this, visualPass, scanResult);
    }
}
