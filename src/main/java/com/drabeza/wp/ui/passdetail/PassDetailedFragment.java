/*
 * Shows one wifi pass as a form whose backgrounds, colors, editable fields, menu items and main
 * button follow a State: creating, editing, inspecting or collecting. onCreateView binds the
 * widgets into viewHolder; renderScreen restores pass, state and scan result from the Bundle built
 * by buildScreenState, then updateViewHolder does one-time setup and calls updateScreenState,
 * which re-applies the per-state controls on every state change. While creating or editing, nearby
 * places fetched on a background task become name suggestions, and their address and icon URL are
 * written into the pass. The one visualPass object is mutated in place and handed to the save,
 * edit and connect actions.
 */
package com.drabeza.wp.ui.passdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;
import com.drabeza.wp.ui.passopened.passviewer.dropdown.NameDropdownTip;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.data.bean.fsqr.Icon;
import com.drabeza.wp.data.bean.fsqr.Venue;
import com.drabeza.wp.data.bean.local.networks.NetworkPositions;
import com.drabeza.wp.data.bean.local.user.UserId;
import com.drabeza.wp.data.bean.local.user.UserProfile;
import com.drabeza.wp.data.bean.server.from.SharedType;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.fsqr.FoursquareAPI;
import com.drabeza.wp.io.geolocation.LocationRetriever;
import com.drabeza.wp.ui.CommonFragment;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.holder.HolderActivity;
import com.drabeza.wp.ui.passlist.PassCaches;
import com.drabeza.wp.ui.passlist.PassUtils;
import com.drabeza.wp.ui.passlist.friends.friend.FriendActivity;
import com.drabeza.wp.ui.tools.GoogleStaticMap;
import com.drabeza.wp.util.ImageUtils;
import com.drabeza.wp.ui.tools.LocationHelper;
import com.drabeza.wp.ui.tools.ToastControl;
import com.drabeza.wp.util.Callback;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.ocpsoft.prettytime.PrettyTime;

public class PassDetailedFragment extends CommonFragment {

    /**
     * Labels for the community-type spinner, filled from a string-array resource in renderScreen
     * and exposed read-only through getCommunityTypes; CommunityTypeAdapter is built with this
     * fragment. Their order has to match SharedType, because the selection is set and read back by
     * ordinal.
     */
    private final List<String> communityTypes = new ArrayList<String>(3);
    /**
     * Name suggestions from the last finished places fetch, replaced wholesale in onPostExecute.
     * Whether this list is empty decides what adjustNameTipLoading shows (spinner when empty, down
     * arrow when not), and a non-empty list makes getPlacesAround skip a new fetch.
     */
    private final List<NameDropdownTip> nameDropdownTips = new ArrayList<NameDropdownTip>(3);
    /**
     * Filled once in onCreateView; every other method reads widgets through it, so none of them
     * may run before the view has been created.
     */
    private final PassDetailedViewHolder viewHolder = new PassDetailedViewHolder();

    /**
     * Lets only one places fetch start at a time: getPlacesAround claims it with compareAndSet,
     * and onPostExecute or cancelGetPlacesAround set it back to false.
     */
    private final AtomicBoolean gettingPlacesAround = new AtomicBoolean(false);
    /**
     * Makes savePassOnCreate act at most once per fragment instance; onCreate resets it to false.
     */
    private final AtomicBoolean alreadySaved = new AtomicBoolean();
    private final LocationHelper locationHelper = new LocationHelper();
    /**
     * Kept so cancelGetPlacesAround can cancel the fetch that is running; stays null until the
     * first fetch starts.
     */
    private AsyncTask<Void, Void, Void> getPlacesAroundAsyncTask;
    private LayoutInflater layoutInflater;
    private NameDropdownAdapter nameDropdownAdapter;
    /**
     * The pass on screen. The form, the location callback and the chosen suggestions all write
     * into this same instance, and the save, edit and connect actions receive it.
     */
    private VisualPass visualPass;
    private State state;
    /**
     * Scan result for the network, or null. When null, the stored pass icon is shown in place of
     * the signal while editing, inspecting or collecting, and the connect button is hidden while
     * inspecting.
     */
    private ScanResult scanResult;
    /**
     * Supplied by the host through setActionBarMenu; while it is null, updateActionBar only sets
     * the title and leaves menu items alone.
     */
    private Menu actionBarMenu;

    /**
     * The platform re-creates fragments through a public no-argument constructor, so the pass,
     * state and scan result must come back through renderScreen.
     */
    public PassDetailedFragment() {
    }

    /**
     * Values given here survive re-creation only because buildScreenState writes them into the
     * saved Bundle.
     */
    public PassDetailedFragment(VisualPass passInfo, State state, ScanResult scanResult) {
        this.visualPass = passInfo;
        this.state = state;
        this.scanResult = scanResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new fragment instance may save its newly created pass once.
        alreadySaved.set(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView has already run by now, so viewHolder is filled before the base class
        // updates the screen.
        updateScreen(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Kept for the dropdown and spinner adapters, which get it through getLayoutInflater.
        this.layoutInflater = inflater;

        // attachToRoot is false because the platform adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.pass_detailed_layout, container, false);

        // Each cast must match the widget type in pass_detailed_layout; a mismatch throws
        // ClassCastException here, not later.
        viewHolder.setName((AutoCompleteTextView) view.findViewById(R.id.pass_detailed_name));
        viewHolder.setNameTipLoading((ProgressBar) view.findViewById(R.id.pass_detailed_name_tip_loading));
        viewHolder.setNameTipDownArrowLayout((FrameLayout) view.findViewById(R.id.pass_detailed_name_tip_down_arrow_layout));
        viewHolder.setNameTipDownArrowButton((Button) view.findViewById(R.id.pass_detailed_name_tip_down_arrow_button));
        viewHolder.setNameTipDownArrowImage((ImageView) view.findViewById(R.id.pass_detailed_name_tip_down_arrow_image));

        viewHolder.setSsid((TextView) view.findViewById(R.id.pass_detailed_ssid));

        viewHolder.setWifiSignalLayout((FrameLayout) view.findViewById(R.id.pass_detailed_wifi_signal_layout));
        viewHolder.setWifiSignalIcon((ImageView) view.findViewById(R.id.pass_detailed_wifi_signal_icon));
        viewHolder.setWifiSignalType((ImageView) view.findViewById(R.id.pass_detailed_wifi_signal_type));

        viewHolder.setPassIconlayout((FrameLayout) view.findViewById(R.id.pass_detailed_icon_layout));
        viewHolder.setPassIcon((SmartImageView) view.findViewById(R.id.pass_detailed_icon));

        viewHolder.setDetailedTopBgLeft((ImageView) view.findViewById(R.id.pass_detailed_top_bg_left));
        viewHolder.setDetailedTopBgMid((ImageView) view.findViewById(R.id.pass_detailed_top_bg_mid));
        viewHolder.setDetailedTopBgRight((ImageView) view.findViewById(R.id.pass_detailed_top_bg_right));

        viewHolder.setDetailedBottomBgLeft((ImageView) view.findViewById(R.id.pass_detailed_bottom_bg_left));
        viewHolder.setDetailedBottomBgMid((ImageView) view.findViewById(R.id.pass_detailed_bottom_bg_mid));
        viewHolder.setDetailedBottomBgRight((ImageView) view.findViewById(R.id.pass_detailed_bottom_bg_right));

        viewHolder.setFbPicture((ProfilePictureView) view.findViewById(R.id.pass_detailed_fb_picture));
        viewHolder.setFbName((TextView) view.findViewById(R.id.pass_detailed_fb_name));
        viewHolder.setLastUpdate((TextView) view.findViewById(R.id.pass_detailed_last_update));

        viewHolder.setPasswordLayout((FrameLayout) view.findViewById(R.id.pass_detailed_password_layout));
        viewHolder.setPasswordText((EditText) view.findViewById(R.id.pass_detailed_password_text));
        viewHolder.setPasswordLeftLine((ImageView) view.findViewById(R.id.pass_detailed_password_left_line));
        viewHolder.setPasswordBottomLine((ImageView) view.findViewById(R.id.pass_detailed_password_bottom_line));
        viewHolder.setPasswordRightLine((ImageView) view.findViewById(R.id.pass_detailed_password_right_line));
        viewHolder.setShowPassword((CheckBox) view.findViewById(R.id.pass_detailed_show_password));

        viewHolder.setCommunityType((Spinner) view.findViewById(R.id.pass_detailed_community_type));
        viewHolder.setButton((Button) view.findViewById(R.id.pass_detailed_button));
        viewHolder.setButtonBg((ImageView) view.findViewById(R.id.pass_detailed_button_bg));

        viewHolder.setLocationName((TextView) view.findViewById(R.id.pass_detailed_location_name));
        viewHolder.setLocationNameIcon((ImageView) view.findViewById(R.id.pass_detailed_location_name_icon));
        viewHolder.setLocationNameLoading((ProgressBar) view.findViewById(R.id.pass_detailed_location_name_loading));

        viewHolder.setLocationMapLayout((FrameLayout) view.findViewById(R.id.pass_detailed_location_map_layout));
        viewHolder.setLocationMap((SmartImageView) view.findViewById(R.id.pass_detailed_location_map));
        viewHolder.setLocationMapButton((Button) view.findViewById(R.id.pass_detailed_location_map_button));
        viewHolder.setLocationMapPin((ImageView) view.findViewById(R.id.pass_detailed_location_map_pin));
        viewHolder.setLocationMapWarning((TextView) view.findViewById(R.id.pass_detailed_location_map_warning));
        viewHolder.setLocationMapLoading((FrameLayout) view.findViewById(R.id.pass_detailed_location_map_loading));

        viewHolder.setPoweredBy4sqr((ImageView) view.findViewById(R.id.pass_detailed_powered_by_4sqr));

        viewHolder.setCreatingText((TextView) view.findViewById(R.id.pass_detailed_creating_text));

        viewHolder.setSeparatorInspecting((ImageView) view.findViewById(R.id.pass_detailed_inspecting_separator_line));
        viewHolder.setSeparatorCreateEdit((ImageView) view.findViewById(R.id.pass_detailed_creating_editing_separator_line));
        viewHolder.setSeparatorBody((ImageView) view.findViewById(R.id.pass_detailed_body_separator_line));

        viewHolder.setCreatingEditingLayout((FrameLayout) view.findViewById(R.id.pass_detailed_creating_editing_layout));
        viewHolder.setInspectingLayout((FrameLayout) view.findViewById(R.id.pass_detailed_inspecting_layout));

        return view;
    }

    @Override
    protected Bundle buildScreenState() {
        Bundle screen = new Bundle();

        if (visualPass != null) {
            screen.putSerializable("visualPass", visualPass);
        }

        if (scanResult != null) {
            screen.putParcelable("scanResult", scanResult);
        }

        screen.putSerializable("state", state);

        return screen;
    }

    @Override
    protected void renderScreen(Bundle currentScreen) {
        if (currentScreen != null) {
            if (currentScreen.getSerializable("visualPass") != null) {
                visualPass = (VisualPass) currentScreen.getSerializable("visualPass");
            }

            if (currentScreen.getSerializable("state") != null) {
                state = (State) currentScreen.getSerializable("state");
            }

            if (currentScreen.getParcelable("scanResult") != null) {
                scanResult = (ScanResult) currentScreen.getParcelable("scanResult");
            }
        }

        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            // The labels are appended to the existing list on each call, with no clearing first.
            Collections.addAll(communityTypes, activity.getResources().getStringArray(R.array.pass_detailed_community_types_names));
        }

        // Reached only while an activity is attached, since the one-time setup needs it;
        // updateViewHolder reads visualPass without a null check.
        updateViewHolder();
    }

    //Elements that are call once
    private void updateViewHolder() {
        final SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            //Name
            hideNameTipLoading();
            hideNameTipDownArrow();

            // R.string.by is formatted with the SSID and the owner name. Selecting the view lets a
            // marquee-ellipsized label scroll.
            viewHolder.getSsid().setText(activity.getString(R.string.by, visualPass.getNetworkSSID(), visualPass.getOwnerName()));
            viewHolder.getSsid().setSelected(true);
            changeTextColor(viewHolder.getSsid());

            viewHolder.getNameTipDownArrowButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty filter asks the dropdown adapter for all suggestions.
                    showAllNamesTips("");
                }
            });

            viewHolder.getLocationMapButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map opens only when a latitude exists and is not the no-location marker.
                    // For lat 1.5, lon 2.5 and name Cafe the URI is geo:1.5,2.5?z=15&q=1.5,2.5
                    // (Cafe), which centers at zoom 15 and drops a labelled pin.
                    if (visualPass != null && visualPass.getLat() != null && !visualPass.getLat().equals(NetworkPositions.NO_LOCALIZATION_INFO)) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(String.format("geo:%s,%s?z=%s&q=%s,%s (%s)",
                                        visualPass.getLat(),
                                        visualPass.getLon(),
                                        15,
                                        visualPass.getLat(),
                                        visualPass.getLon(),
                                        visualPass.getName())));
                        SherlockFragmentActivity activity = getSherlockActivity();
                        PackageManager packageManager = activity.getPackageManager();
                        // Without a matching app, startActivity would throw
                        // ActivityNotFoundException, so the intent is resolved first and silently
                        // dropped if nothing handles it.
                        if (packageManager.resolveActivity(intent, 0) != null) {
                            startActivity(intent);
                        }
                    }
                }
            });

            enableButton();

            // Creating uses the plain backgrounds and every other state uses the detailed ones.
            // Because this method runs once, a later switch such as inspecting to editing keeps
            // these backgrounds.
            if (state == State.CREATING) {
                setDetailedTopPart(false);
            } else {
                setDetailedTopPart(true);
            }

            if (state == State.CREATING) {
                // The body separator is hidden only here, so it stays hidden for the fragment's
                // life once it starts in CREATING.
                viewHolder.getSeparatorBody().setVisibility(View.GONE);
            }

            if (state == State.CREATING) {
                setDetailedBottomPart(false);
            } else {
                setDetailedBottomPart(true);
            }

            // Colors are chosen from the state at this moment; changeViewColors is called only
            // here, so later state changes do not recolor.
            changeViewColors();

            updateScreenState();
        }
    }

    /**
     * Loads the left, middle and right slices of the header from PassCaches, keyed by the pass and
     * the detailed flag. Nothing happens without an attached activity.
     */
    private void setDetailedTopPart(boolean detailed) {
        final SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            viewHolder.getDetailedTopBgLeft().setImageDrawable(PassCaches.getPassDetailedBgsLeftDrawable(visualPass, activity.getResources(), detailed));
            viewHolder.getDetailedTopBgMid().setImageDrawable(PassCaches.getPassDetailedBgsMidDrawable(visualPass, activity.getResources(), detailed));
            viewHolder.getDetailedTopBgRight().setImageDrawable(PassCaches.getPassDetailedBgsRightDrawable(visualPass, activity.getResources(), detailed));
        }
    }

    private void setDetailedBottomPart(boolean detailed) {
        final SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            viewHolder.getDetailedBottomBgLeft().setImageDrawable(PassCaches.getPassBodyBgsLeftDrawable(visualPass, activity.getResources(), detailed));
            viewHolder.getDetailedBottomBgMid().setImageDrawable(PassCaches.getPassBodyBgsMidDrawable(visualPass, activity.getResources(), detailed));
            viewHolder.getDetailedBottomBgRight().setImageDrawable(PassCaches.getPassBodyBgsRightDrawable(visualPass, activity.getResources(), detailed));
        }
    }

    /**
     * Read-only view of the live list, so later additions show through it.
     */
    public List<String> getCommunityTypes() {
        return Collections.unmodifiableList(communityTypes);
    }

    public List<NameDropdownTip> getNameDropdownTips() {
        return Collections.unmodifiableList(nameDropdownTips);
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public void setActionBarMenu(Menu actionBarMenu) {
        this.actionBarMenu = actionBarMenu;
    }

    public State getState() {
        return state;
    }

    /**
     * Re-runs only the per-state part, not updateViewHolder, so backgrounds and colors from the
     * first render stay.
     */
    public void setStateAndUpdateScreen(State state) {
        this.state = state;
        updateScreenState();
    }

    //Elements that can update everytime they has been called
    private void updateScreenState() {
        setName();

        setPassIconOrWifiSignal();

        setPassword();

        setShowPassword();

        setCommunityType();

        setButton();

        if (state == State.CREATING || state == State.EDITING) {
            // Owner info and last update are filled in CREATING too, and the block below then
            // hides them.
            setFbInfo();

            setLastUpdate();

            //Body specific
            viewHolder.getCreatingEditingLayout().setVisibility(View.VISIBLE);
            viewHolder.getInspectingLayout().setVisibility(View.GONE);

            if (state == State.CREATING) {
                // Creating hides the owner, last-update, separator and password widgets and shows
                // the HTML explanation text in the creating color.
                SherlockFragmentActivity activity = getSherlockActivity();
                if (activity != null) {
                    viewHolder.getFbName().setVisibility(View.GONE);
                    viewHolder.getFbPicture().setVisibility(View.GONE);
                    viewHolder.getLastUpdate().setVisibility(View.GONE);
                    viewHolder.getSeparatorCreateEdit().setVisibility(View.GONE);
                    viewHolder.getPasswordLayout().setVisibility(View.GONE);
                    viewHolder.getShowPassword().setVisibility(View.GONE);

                    viewHolder.getCreatingText().setVisibility(View.VISIBLE);
                    viewHolder.getCreatingText().setText(Html.fromHtml(activity.getResources().getString(R.string.pass_detailed_creating_text)));
                    changeTextColor(viewHolder.getCreatingText());
                }
            }
        } else if (state == State.INSPECTING || state == State.COLLECTING) {
            // Inspecting and collecting show a read-only address and map in place of the
            // creating/editing body.
            setLocationAddress();

            setLocationMap();

            //Body specific
            viewHolder.getCreatingEditingLayout().setVisibility(View.GONE);
            viewHolder.getInspectingLayout().setVisibility(View.VISIBLE);
        }

        updateActionBar(null);
    }

    /**
     * Replaces visualPass with one merged from the given passes. The screen is not refreshed, so
     * the caller must render afterwards.
     */
    public void fillPassInfoWithPassBean(Pass... pass) {
        visualPass = VisualPass.createFromPasses(pass);
    }

    private void changeViewColors() {
        changeTextColor(viewHolder.getName());

        changeTextColor(viewHolder.getSsid());

        changeTextColor(viewHolder.getFbName());

        changeTextColor(viewHolder.getLastUpdate());

        changeTextColor(viewHolder.getPasswordText());

        changeTextColor(viewHolder.getShowPassword());

        changeImageColor(viewHolder.getPasswordLeftLine());

        changeImageColor(viewHolder.getPasswordBottomLine());

        changeImageColor(viewHolder.getPasswordRightLine());

        changeImageColor(viewHolder.getSeparatorInspecting());

        changeImageColor(viewHolder.getSeparatorCreateEdit());
    }

    /**
     * Gray text in CREATING and white in every other state; nothing changes without an attached
     * activity.
     */
    private void changeTextColor(TextView textView) {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            if (state == State.CREATING) {
                textView.setTextColor(activity.getResources().getColor(R.color.text_gray));
            } else {
                textView.setTextColor(activity.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Same state rule as changeTextColor, applied to background color: dark gray in CREATING,
     * white otherwise.
     */
    private void changeImageColor(ImageView imageView) {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            if (state == State.CREATING) {
                imageView.setBackgroundColor(activity.getResources().getColor(R.color.dark_gray));
            } else {
                imageView.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Handles a selected menu item, then refreshes item visibility and the title. It returns true
     * for edit, share and remove; home only cancels the places fetch and returns false, as does a
     * null item.
     */
    public boolean updateActionBar(MenuItem menuItem) {
        final SherlockFragmentActivity activity = getSherlockActivity();

        boolean handledMenuAction = false;

        if (activity != null) {
            if (menuItem != null) {
                if (menuItem.getItemId() == R.id.pass_detailed_menu_edit) {
                    // Edit switches to EDITING only from INSPECTING, but the item counts as
                    // handled in every state.
                    if (state == State.INSPECTING) {
                        state = State.EDITING;
                        updateScreenState();

                        FlurryManager.logEvent(FlurryManager.Event.ACCESS_EDIT_PASS);
                    }

                    handledMenuAction = true;
                } else if (menuItem.getItemId() == R.id.pass_detailed_menu_share) {
                    ToastControl.showToast(activity, "Sharing Passes is not available yet!", Style.INFO, 0);

                    handledMenuAction = true;
                } else if (menuItem.getItemId() == R.id.pass_detailed_menu_remove) {
                    PassActionManager passActionManager = new PassActionManager();
                    passActionManager.removePass(activity, visualPass);

                    handledMenuAction = true;
                } else if (menuItem.getItemId() == android.R.id.home) {
                    cancelGetPlacesAround();
                }
            }
        }

        if (actionBarMenu != null) {
            // Every item with group id 0 is hidden, and then remove and edit are shown again only
            // while inspecting.
            actionBarMenu.setGroupVisible(0, false);

            if (state == State.INSPECTING) {
                setMenuItemVisibility(R.id.pass_detailed_menu_remove, true);
                setMenuItemVisibility(R.id.pass_detailed_menu_edit, true);
            }
        }

        if (activity != null) {
            // The title is the pass name, so visualPass must be non-null whenever an activity is
            // attached.
            activity.getSupportActionBar().setTitle(visualPass.getName());
        }

        return handledMenuAction;
    }

    /**
     * Ids missing from the menu are ignored.
     */
    private void setMenuItemVisibility(int id, boolean visibility) {
        final MenuItem menuItem = actionBarMenu.findItem(id);
        if (menuItem != null) {
            menuItem.setVisible(visibility);
        }
    }

    /**
     * Shows a non-cancelable progress dialog while LocationRetriever looks for a fix within the
     * timeout resource. A fresh enough fix is stored and used to fetch nearby places. A stale one
     * stores the no-location marker and settles the name spinner. With no fix nothing is stored.
     * The dialog is dismissed in every case unless the activity is finishing.
     */
    private void requestUserLocation(final Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.pass_detailed_getting_user_location));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new LocationRetriever(WifiPass.getInstance(),
                activity.getResources().getInteger(R.integer.retrieve_location_timeout), new Callback<Location>() {
            public void callback(Location location, Throwable error) {
                if (location != null) {
                    // Age of the fix in whole minutes: a fix taken 180000 ms ago gives 3, accepted
                    // when the max_minutes_passed_scan_location resource is 3 or more.
                    long diffTime = System.currentTimeMillis() - location.getTime();
                    int diffTimeMinutes = (int) diffTime / (1000 * 60);

                    if (diffTimeMinutes <= activity.getResources().getInteger(R.integer.max_minutes_passed_scan_location)) {
                        setPassInfoLocation(location.getLatitude(), location.getLongitude());

                        getPlacesAround(location.getLatitude(), location.getLongitude());
                    } else {
                        setPassInfoLocation(NetworkPositions.NO_LOCALIZATION_INFO, NetworkPositions.NO_LOCALIZATION_INFO);

                        adjustNameTipLoading();
                    }
                }

                if (!activity.isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        }).startRetrievingPosition();
    }

    /**
     * cancel(true) may interrupt the running download. adjustNameTipLoading shows the spinner when
     * no tips exist, so hideNameTipLoading runs after it to leave the spinner hidden either way.
     * The flag is then cleared so a later fetch can start.
     */
    public void cancelGetPlacesAround() {
        if (getPlacesAroundAsyncTask != null) {
            getPlacesAroundAsyncTask.cancel(true);
        }

        adjustNameTipLoading();

        hideNameTipLoading();

        gettingPlacesAround.set(false);
    }

    /**
     * Ignored while another fetch holds the flag. With suggestions already loaded it only restores
     * the arrow; otherwise adjustNameTipLoading shows the spinner (the list is still empty) and a
     * background task collects venues around lat and lon.
     */
    private void getPlacesAround(final double lat, final double lon) {
        if (gettingPlacesAround.compareAndSet(false, true)) {
            //Check if any place was found equal or near to this localization
            if (nameDropdownTips.size() > 0) {
                adjustNameTipLoading();
            } else {
                final List<NameDropdownTip> tips = new ArrayList<NameDropdownTip>();

                adjustNameTipLoading();

                getPlacesAroundAsyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        SherlockFragmentActivity activity = getSherlockActivity();
                        if (activity != null) {
                            FoursquareAPI foursquare = WifiPass.getInstance().getFoursquare();
                            Venue[] venues = foursquare.retrievePlaces(lat, lon);
                            for (Venue v : venues) {
                                if (!isCancelled()) {
                                    Drawable drawable = null;
                                    String passIconUrl = "";
                                    // A venue with no categories still becomes a tip, with no
                                    // drawable and an empty icon URL.
                                    if (v.categories.length > 0) {
                                        Icon icon = v.categories[0].icon;

                                        // The icon URL is prefix, size and name joined. With
                                        // prefix "pre_", sizes {32, 44, 64} and name ".png", the
                                        // dropdown drawable comes from pre_32.png and the pass
                                        // icon URL is pre_64.png, so sizes needs at least three
                                        // entries.
                                        String iconUrl = String.format("%s%d%s", icon.prefix, icon.sizes[0], icon.name);
                                        passIconUrl = String.format("%s%d%s", icon.prefix, icon.sizes[2], icon.name);
                                        try {
                                            // A failed download leaves the drawable null, and the
                                            // tip is still added.
                                            drawable = Drawable.createFromStream(new URL(iconUrl).openStream(), "foursquare_place_icon");
                                        } catch (Exception e) {
                                        }
                                    }

                                    tips.add(new NameDropdownTip(v.name, drawable, passIconUrl, v.location));
                                }
                            }
                        }

                        return null;
                    }

                    @Override
                    protected void onCancelled() {
                        finish();
                    }

                    @Override
                    protected void onPostExecute(Void res) {
                        SherlockFragmentActivity activity = getSherlockActivity();
                        if (activity != null) {
                            nameDropdownTips.clear();

                            for (NameDropdownTip tip : tips) {
                                nameDropdownTips.add(tip);
                            }

                            if (!visualPass.isCreated()) {
                                if (viewHolder.getName().getText().length() > 0) {
                                    showAllNamesTips(viewHolder.getName().getText().toString());
                                } else {
                                    if (tips.size() > 0) {
                                        viewHolder.getName().setText(tips.get(0).getName());
                                        showAllNamesTips("xyz");
                                        setPassInfoAddressUsingTip(tips.get(0));
                                        setPassIconUrl(tips.get(0).getIconUrl());
                                    }
                                }
                            }
                        }

                        gettingPlacesAround.set(false);

                        finish();
                    }

                    private void finish() {
                        adjustNameTipLoading();
                    }
                };

                getPlacesAroundAsyncTask.execute();
            }
        }
    }

    private void setName() {
        // Creating and editing make the name editable with suggestions; inspecting and collecting
        // show the stored name read-only.
        if (state == State.CREATING || state == State.EDITING) {
            buildingNameTips();
        } else if (state == State.INSPECTING || state == State.COLLECTING) {
            viewHolder.getName().setText(visualPass.getName());
            setTouchable(viewHolder.getName(), false);

            adjustNameTipLoading();
        }

        //Has to do this afterwars
        setNameTypeface(viewHolder.getName().getText());
    }

    private void setNameTypeface(CharSequence s) {
        if (s.length() > 0) {
            viewHolder.getName().setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.getName().setTypeface(null, Typeface.ITALIC);
        }
    }

    /**
     * The loading hint and a 70 dp right margin leave room for the spinner at the field's end;
     * hideNameTipLoading puts the plain hint and a 40 dp margin back.
     */
    private void showNameTipLoading() {
        viewHolder.getName().setHint(R.string.pass_detailed_name_dropdown_hint_loading);
        viewHolder.getNameTipLoading().setVisibility(View.VISIBLE);

        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            setNameTipDownArrowMarginRight(activity, 70);
        }
    }

    private void hideNameTipLoading() {
        viewHolder.getName().setHint(R.string.pass_detailed_name_dropdown_hint);
        viewHolder.getNameTipLoading().setVisibility(View.GONE);

        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            setNameTipDownArrowMarginRight(activity, 40);
        }
    }

    /**
     * In creating or editing, the arrow shows when suggestions exist and the spinner shows when
     * none do yet. In other states both are hidden.
     */
    private void adjustNameTipLoading() {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            if (state == State.CREATING || state == State.EDITING) {
                if (nameDropdownTips.size() > 0) {
                    hideNameTipLoading();

                    showNameTipDownArrow();
                } else {
                    hideNameTipDownArrow();

                    showNameTipLoading();
                }
            } else {
                hideNameTipLoading();

                hideNameTipDownArrow();
            }
        }
    }

    /**
     * Shows the arrow with a 56 dp right margin; creating uses the ghost arrow image and editing
     * the normal one. Inspecting and collecting change nothing here.
     */
    private void showNameTipDownArrow() {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            if (state == State.CREATING) {
                viewHolder.getNameTipDownArrowLayout().setVisibility(View.VISIBLE);

                setNameTipDownArrowMarginRight(activity, 56);

                viewHolder.getNameTipDownArrowImage().setImageDrawable(PassCaches.getPassDetailedTipNameDownArrowGhostDrawable(activity.getResources()));
            } else if (state == State.EDITING) {
                viewHolder.getNameTipDownArrowLayout().setVisibility(View.VISIBLE);

                setNameTipDownArrowMarginRight(activity, 56);

                viewHolder.getNameTipDownArrowImage().setImageDrawable(PassCaches.getPassDetailedTipNameDownArrowDrawable(activity.getResources()));
            }
        }
    }

    private void hideNameTipDownArrow() {
        viewHolder.getNameTipDownArrowLayout().setVisibility(View.GONE);

        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            setNameTipDownArrowMarginRight(activity, 40);
        }
    }

    /**
     * Rebuilds all four margins of the name field: left and top from the holder's constants, right
     * from marginRight, bottom 0. All three values are converted from dp to pixels first.
     */
    private void setNameTipDownArrowMarginRight(SherlockFragmentActivity activity, int marginRight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.getName().getLayoutParams();
        int left = (int) ImageUtils.dpToPx(activity.getApplicationContext(), PassDetailedViewHolder.PASS_NAME_MARGIN_LEFT);
        int right = (int) ImageUtils.dpToPx(activity.getApplicationContext(), marginRight);
        int top = (int) ImageUtils.dpToPx(activity.getApplicationContext(), PassDetailedViewHolder.PASS_NAME_MARGIN_TOP);
        params.setMargins(left, top, right, 0);
        viewHolder.getName().setLayoutParams(params);
    }

    /**
     * updateScreenState calls this on each pass through creating or editing, so the adapter and
     * the listeners are installed only while nameDropdownAdapter is still null; otherwise each
     * call would stack another TextWatcher.
     */
    private void buildingNameTips() {
        final SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            if (nameDropdownAdapter == null) {
                nameDropdownAdapter = new NameDropdownAdapter(this);
                viewHolder.getName().setAdapter(nameDropdownAdapter);

                viewHolder.getName().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewHolder.getName().getWindowToken(), 0);

                        // position counts within the filter's current filtered list, not within
                        // nameDropdownTips, because the dropdown shows only filtered results.
                        NameDropdownTip tip = nameDropdownAdapter.getFilter().getTips().get(position);
                        if (tip != null) {
                            setPassInfoAddressUsingTip(tip);
                            setPassIconUrl(tip.getIconUrl());
                        }
                    }
                });

                viewHolder.getName().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        setNameTypeface(s);

                        // When the typed text no longer equals the stored name (trimmed, null
                        // treated as empty, case ignored), the icon URL is cleared, so an icon
                        // taken from a suggestion is dropped once the name differs.
                        if (!StringUtils.trimToEmpty(visualPass.getName()).equalsIgnoreCase(s.toString())) {
                            setPassIconUrl("");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Clearing the field reopens the full suggestion list.
                        if (s.length() == 0) {
                            showAllNamesTips("");
                        }
                    }
                });

                viewHolder.getName().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAllNamesTips("");
                    }
                });
            }
        }

        if (activity != null) {
            // While creating, a disabled wifi location provider only triggers the prompt to turn
            // location on; its callback is empty, so no location request follows. Otherwise the
            // device location is requested. Editing uses the pass's stored coordinates when both
            // exist.
            if (state == State.CREATING) {
                if (!locationHelper.providerWifiIsEnabled(activity)) {
                    locationHelper.validAndShowIfGetLocationIsOn(activity, new Callback<Boolean>() {
                        public void callback(Boolean result, Throwable error) {
                        }
                    });
                } else {
                    requestUserLocation(activity);
                }
            } else {
                if (visualPass.getLat() != null && visualPass.getLon() != null) {
                    getPlacesAround(visualPass.getLat(), visualPass.getLon());
                }
            }

            setTouchable(viewHolder.getName(), true);
        }
    }

    /**
     * Filters and opens the dropdown on the UI thread; runOnUiThread runs at once when already on
     * it. nameDropdownAdapter must exist, so this depends on buildingNameTips having run. A
     * failing showDropDown is logged, not raised.
     */
    private void showAllNamesTips(final String filter) {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    nameDropdownAdapter.getFilter().filter(filter);
                    try {
                        viewHolder.getName().showDropDown();
                    } catch (Throwable th) {
                        LogWifiPass.wtf(PassDetailedFragment.this, th);
                    }
                }
            });
        }
    }

    /**
     * Creating always shows the signal. The other states show the signal when a scan result exists
     * and the stored pass icon when it does not.
     */
    private void setPassIconOrWifiSignal() {
        if (state == State.CREATING) {
            showWifiSignal();
        } else if (state == State.EDITING || state == State.INSPECTING || state == State.COLLECTING) {
            if (scanResult == null) {
                showPassIcon();
            } else {
                showWifiSignal();
            }
        }
    }

    /**
     * The stored icon URL is converted by PassUtils before loading, with pass_icon_default as the
     * fallback image.
     */
    private void showPassIcon() {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            viewHolder.getWifiSignalLayout().setVisibility(View.GONE);

            viewHolder.getPassIconlayout().setVisibility(View.VISIBLE);

            String completeUrl = PassUtils.convert4SqrUrlToS3Url(visualPass.getIconUrl());

            viewHolder.getPassIcon().setImageUrl(completeUrl, R.drawable.pass_icon_default);
        }
    }

    private void showWifiSignal() {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            viewHolder.getPassIconlayout().setVisibility(View.GONE);

            viewHolder.getWifiSignalLayout().setVisibility(View.VISIBLE);

            // The signal image depends on whether the pass has already been created.
            viewHolder.getWifiSignalIcon().setImageDrawable(PassCaches.getWifiSignalDrawable(visualPass, activity.getResources(), visualPass.isCreated()));

            viewHolder.getWifiSignalType().setImageDrawable(PassCaches.getWifiSignalTypeDrawable(visualPass, activity.getResources()));
        }
    }

    /**
     * Creating prefers the locally stored logged-in user, then an open Facebook session, then a
     * "not logged in" label. Editing builds a profile from the pass owner's id, social type and
     * name. Inspecting and collecting change nothing.
     */
    private void setFbInfo() {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            if (state == State.CREATING) {
                if (WifiPass.getInstance().getLocalData() != null && WifiPass.getInstance().getLocalData().getLoggedUser() != null) {
                    setKnownUser(WifiPass.getInstance().getLocalData().getLoggedUser());
                } else {
                    Session session = Session.getActiveSession();
                    if (session != null && session.isOpened()) {
                        makeMeRequest(session);
                    } else {
                        setUnknownUser(R.string.pass_detailed_fb_name_not_logged_in);
                    }
                }
            } else if (state == State.EDITING) {
                if (visualPass == null) {
                    setUnknownUser(R.string.pass_detailed_fb_name_unknown_user);
                } else {
                    UserProfile userProfile = new UserProfile();
                    userProfile.id = new UserId();
                    userProfile.id.id = visualPass.getOwnerId();
                    userProfile.id.type = visualPass.getOwnerSocialType();
                    userProfile.full_name = visualPass.getOwnerName();

                    setKnownUser(userProfile);
                }
            }
        }
    }

    /**
     * The request completes asynchronously. If the active session has changed meanwhile, the user
     * data is ignored and only an error response shows the unknown-user label.
     */
    private void makeMeRequest(final Session session) {
        Request request = Request.newMeRequest(session,
                new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        if (session == Session.getActiveSession()) {
                            if (user != null) {
                                setKnownUser(user);
                            } else {
                                setUnknownUser(R.string.pass_detailed_fb_name_unknown_user);
                            }
                        } else {
                            if (response.getError() != null) {
                                setUnknownUser(R.string.pass_detailed_fb_name_unknown_user);
                            }
                        }
                    }
                });
        request.executeAsync();
    }

    private void setKnownUser(GraphUser user) {
        viewHolder.getFbName().setText(user.getName());
        viewHolder.getFbPicture().setProfileId(user.getId());

        adjustFbPictureSize();
    }

    /**
     * Only a Facebook owner gets a profile picture by id; any other social type gets the generic
     * picture background.
     */
    private void setKnownUser(UserProfile user) {
        viewHolder.getFbName().setText(user.full_name);
        if (user.id.type == SocialType.FB) {
            viewHolder.getFbPicture().setProfileId(user.id.id);
        } else {
            viewHolder.getFbPicture().setBackgroundResource(R.drawable.fb_picture);
        }

        adjustFbPictureSize();
    }

    private void setUnknownUser(int id) {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            viewHolder.getFbName().setText(activity.getResources().getString(id));
            viewHolder.getFbPicture().setBackgroundResource(R.drawable.fb_picture);

            adjustFbPictureSize();
        }
    }

    /**
     * Forces every child of the profile picture view to 40 by 40 dp; each child must use
     * FrameLayout.LayoutParams or the cast throws.
     */
    private void adjustFbPictureSize() {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            int width = (int) ImageUtils.dpToPx(activity.getApplicationContext(), 40);
            int height = (int) ImageUtils.dpToPx(activity.getApplicationContext(), 40);

            for (int i = 0; i < viewHolder.getFbPicture().getChildCount(); i++) {
                View view = viewHolder.getFbPicture().getChildAt(i);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.width = width;
                params.height = height;

                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Creating shows a "be the first" text. Otherwise it reads the first original pass:
     * last_update 0 means never synchronized, and any other value is shifted by the stored clock
     * delta (1000000 plus -5000 gives 995000 ms) and shown as a PrettyTime relative phrase.
     */
    private void setLastUpdate() {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            viewHolder.getLastUpdate().setSelected(true);

            if (state == State.CREATING) {
                viewHolder.getLastUpdate().setText(activity.getResources().getString(R.string.pass_detailed_last_update_be_the_first));
            } else if (state == State.EDITING || state == State.INSPECTING || state == State.COLLECTING) {
                if (visualPass.getOriginalPasses()[0].getLast_update() == 0) {
                    viewHolder.getLastUpdate().setText(activity.getResources().getString(R.string.pass_detailed_last_update_not_synchronized));
                } else {
                    PrettyTime p = new PrettyTime();
                    String lastUpdate = p.format(new Date(visualPass.getOriginalPasses()[0].getLast_update() + WifiPass.getInstance().getLocalData().getClockDelta()));

                    viewHolder.getLastUpdate().setText(activity.getResources().getString(R.string.pass_detailed_last_update_time, lastUpdate));
                }
            }
        }
    }

    /**
     * The password starts masked in every state. Only editing by the pass owner makes it editable,
     * through setPasswordCheckingOwner.
     */
    private void setPassword() {
        if (state == State.CREATING) {
            setPasswordVisible(false);
            setTouchable(viewHolder.getPasswordText(), false);
            viewHolder.getPasswordText().setText(visualPass.getPassword());
        } else if (state == State.EDITING) {
            setPasswordCheckingOwner();
        } else if (state == State.INSPECTING || state == State.COLLECTING) {
            setPasswordVisible(false);
            setTouchable(viewHolder.getPasswordText(), false);
            viewHolder.getPasswordText().setText(visualPass.getPassword());
        }
    }

    private void setPasswordCheckingOwner() {
        if (isOwner()) {
            setPasswordVisible(false);
            setTouchable(viewHolder.getPasswordText(), true);
        } else {
            setPasswordVisible(false);
            setTouchable(viewHolder.getPasswordText(), false);
        }

        // The stored password is written whether or not the field can be edited.
        viewHolder.getPasswordText().setText(visualPass.getPassword());
    }

    private void setShowPassword() {
        // setOnCheckedChangeListener holds one listener, so installing it on each update replaces
        // the earlier one. Unchecking below fires it when the box was checked, which masks the
        // password again.
        viewHolder.getShowPassword().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPasswordVisible(isChecked);
            }
        });

        // The box is always unchecked; it is enabled while creating and, while editing, only for
        // the owner.
        if (state == State.CREATING) {
            viewHolder.getShowPassword().setChecked(false);
            viewHolder.getShowPassword().setEnabled(true);
        } else if (state == State.EDITING) {
            setShowPasswordCheckingOwner();
        } else if (state == State.INSPECTING || state == State.COLLECTING) {
            viewHolder.getShowPassword().setChecked(false);
            viewHolder.getShowPassword().setEnabled(false);
        }
    }

    private void setShowPasswordCheckingOwner() {
        if (isOwner()) {
            viewHolder.getShowPassword().setChecked(false);
            viewHolder.getShowPassword().setEnabled(true);
        } else {
            viewHolder.getShowPassword().setChecked(false);
            viewHolder.getShowPassword().setEnabled(false);
        }
    }

    private void setCommunityType() {
        // A new adapter on each update resets the selection, so the stored shared type is applied
        // afterwards. CREATING keeps the first position, and the empty listener means the choice
        // is read only at save time.
        viewHolder.getCommunityType().setAdapter(new CommunityTypeAdapter(this));

        viewHolder.getCommunityType().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if (state == State.CREATING) {
            viewHolder.getCommunityType().setEnabled(true);
        } else if (state == State.EDITING) {
            setCommunityTypeCheckingOwner();
            setCommunityTypeSelection();
        } else if (state == State.INSPECTING || state == State.COLLECTING) {
            viewHolder.getCommunityType().setEnabled(false);
            setCommunityTypeSelection();
        }
    }

    private void setCommunityTypeCheckingOwner() {
        if (isOwner()) {
            viewHolder.getCommunityType().setEnabled(true);
        } else {
            viewHolder.getCommunityType().setEnabled(false);
        }
    }

    private void setCommunityTypeSelection() {
        if (visualPass.getSharedType() != null) {
            // The spinner position is the SharedType ordinal, and a pass without one shows PUBLIC.
            viewHolder.getCommunityType().setSelection(visualPass.getSharedType().ordinal());
        } else {
            viewHolder.getCommunityType().setSelection(SharedType.PUBLIC.ordinal());
        }
    }

    /**
     * Chooses the main button's text, visibility and action for the state: create-and-connect,
     * save, connect or collect. Every branch that shows the button gives it a new click listener.
     */
    private void setButton() {
        final SherlockFragmentActivity activity = getSherlockActivity();

        if (activity != null) {
            if (state == State.CREATING) {
                viewHolder.getButtonBg().setVisibility(View.VISIBLE);
                viewHolder.getButton().setVisibility(View.VISIBLE);

                viewHolder.getButton().setText(activity.getString(R.string.pass_detailed_button_create_connect));
                viewHolder.getButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                        // With wifi on, the pass is saved and the holder screen opens at once.
                        // Otherwise both happen only when the user's answer to the turn-on prompt
                        // comes back as TRUE; false or null does nothing.
                        if (WifiUtilities.isWifiOn(activity)) {
                            savePassOnCreate();
                            IntentHelper.goToActivity(activity, HolderActivity.class);
                        } else {
                            new AskToWifiOnHelper(activity).askToTurnWifiOn(wifiManager, new Callback<Boolean>() {
                                @Override
                                public void callback(Boolean success, Throwable throwable) {
                                    if (Boolean.TRUE.equals(success)) {
                                        savePassOnCreate();

                                        IntentHelper.goToActivity(activity, HolderActivity.class);
                                    }
                                }
                            });
                        }
                    }
                });
            } else if (state == State.EDITING) {
                viewHolder.getButtonBg().setVisibility(View.VISIBLE);
                viewHolder.getButton().setVisibility(View.VISIBLE);

                viewHolder.getButton().setText(activity.getString(R.string.pass_detailed_button_save));
                viewHolder.getButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassActionManager passActionManager = new PassActionManager();
                        FlurryManager.logEvent(FlurryManager.Event.TRY_TO_SAVE_PASS_CHANGES);
                        // The typed password goes in separately and also inside the pass rebuilt
                        // from the form. The places fetch is cancelled so it cannot rewrite the
                        // name field afterwards.
                        passActionManager.connectAndEditPass(activity,
                                viewHolder.getPasswordText().getText().toString(),
                                PassDetailedFragment.this,
                                getVisualPassFromScreen());
                        cancelGetPlacesAround();
                    }
                });
            } else if (state == State.INSPECTING) {
                // The button is hidden when there is no scan result or when the device is already
                // connected to one of the pass's MAC addresses; otherwise it connects.
                if (scanResult == null) {
                    viewHolder.getButtonBg().setVisibility(View.GONE);
                    viewHolder.getButton().setVisibility(View.GONE);
                } else {
                    Context context = activity.getApplicationContext();

                    if (WifiUtilities.isConnected(context, visualPass.getMacs())) {
                        viewHolder.getButtonBg().setVisibility(View.GONE);
                        viewHolder.getButton().setVisibility(View.GONE);
                    } else {
                        viewHolder.getButtonBg().setVisibility(View.VISIBLE);
                        viewHolder.getButton().setVisibility(View.VISIBLE);

                        viewHolder.getButton().setText(activity.getString(R.string.pass_detailed_button_connect));
                        viewHolder.getButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The field is read again at click time, because renderScreen can
                                // replace it after the listener was set.
                                if (scanResult != null) {
                                    executeConnectMethod(visualPass, scanResult);
                                    IntentHelper.goToActivity(activity, HolderActivity.class);
                                }
                            }
                        });
                    }
                }
            } else if (state == State.COLLECTING) {
                viewHolder.getButtonBg().setVisibility(View.VISIBLE);
                viewHolder.getButton().setVisibility(View.VISIBLE);

                viewHolder.getButton().setText(activity.getString(R.string.pass_detailed_button_collect));
                viewHolder.getButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryManager.logEvent(FlurryManager.Event.TRY_TO_COLLECT_USING_PASS_DETAILED);
                        PassCollectorHelper passCollectorHelper = new PassCollectorHelper(activity);
                        // The friend screen opens after the collect callback whatever the result
                        // or error.
                        passCollectorHelper.collectPass(FlurryManager.Action.COLLECT, visualPass, true, new Callback<VisualPass>() {
                            @Override
                            public void callback(VisualPass result, Throwable error) {
                                IntentHelper.goToActivity(activity, FriendActivity.class);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Saves a newly created pass from the form and cancels the places fetch. compareAndSet makes
     * repeated calls do nothing until onCreate resets the flag.
     */
    public void savePassOnCreate() {
        final SherlockFragmentActivity activity = getSherlockActivity();

        if (activity != null) {
            if (alreadySaved.compareAndSet(false, true)) {
                PassActionManager passActionManager = new PassActionManager();
                FlurryManager.logEvent(FlurryManager.Event.TRY_TO_CREATE_CONNECT_USING_PASS_DETAILED);
                passActionManager.editPass(activity, getVisualPassFromScreen());
                cancelGetPlacesAround();
            }
        }
    }

    private void enableButton() {
        // ImageView.setAlpha(int) takes 0 to 255, so 255 makes the button background fully opaque.
        viewHolder.getButtonBg().setAlpha(255);

        viewHolder.getButton().setEnabled(true);
    }

    /**
     * A stored address is shown at once. With known coordinates, venues around them are fetched in
     * the background, the nearest one with an address fills the pass, and the label updates
     * afterwards. With neither, the warning hint is shown.
     */
    private void setLocationAddress() {
        if (visualPass.getAddress() != null && !"".equals(visualPass.getAddress())) {
            showLocationAddress();
        } else if (!NetworkPositions.NO_LOCALIZATION_INFO.equals(visualPass.getLat()) && !NetworkPositions.NO_LOCALIZATION_INFO.equals(visualPass.getLon())) {
            final List<com.drabeza.wp.data.bean.fsqr.Location> locations = new ArrayList<com.drabeza.wp.data.bean.fsqr.Location>(10);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    SherlockFragmentActivity activity = getSherlockActivity();
                    if (activity != null) {
                        FoursquareAPI foursquare = WifiPass.getInstance().getFoursquare();

                        Venue[] venues = foursquare.retrievePlaces(visualPass.getLat(), visualPass.getLon());

                        for (Venue v : venues) {
                            locations.add(v.location);
                        }

                        // This runs on the background thread, so the pass address, and for a
                        // created pass the controller update, are written off the UI thread before
                        // onPostExecute shows them.
                        setPassInfoAddressUsingLocations(locations);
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
     * Swaps the loading spinner for the icon and shows the address in normal weight, or the
     * warning string when the address is null or empty.
     */
    private void showLocationAddress() {
        SherlockFragmentActivity activity = getSherlockActivity();

        if (activity != null) {
            viewHolder.getLocationName().setSelected(true);
            viewHolder.getLocationNameIcon().setVisibility(View.VISIBLE);
            viewHolder.getLocationNameLoading().setVisibility(View.GONE);

            if (visualPass.getAddress() != null && !"".equals(visualPass.getAddress())) {
                viewHolder.getLocationName().setText(visualPass.getAddress());
                viewHolder.getLocationName().setTypeface(null, Typeface.NORMAL);
            } else {
                viewHolder.getLocationName().setText(activity.getString(R.string.pass_detailed_location_name_hint_warning));
            }
        }
    }

    /**
     * Sizes the map area, then loads a static map URL for known coordinates or passes null when
     * either one is the no-location marker.
     */
    private void setLocationMap() {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            adjustLocationMapLayout(activity);

            if (!visualPass.getLat().equals(NetworkPositions.NO_LOCALIZATION_INFO) && !visualPass.getLon().equals(NetworkPositions.NO_LOCALIZATION_INFO)) {
                String urlImage = GoogleStaticMap.getURLImageStaticMap(activity, visualPass.getLat(), visualPass.getLon());

                showLocationMap(urlImage);
            } else {
                showLocationMap(null);
            }
        }
    }

    /**
     * Sets the map height to 235 dp only while inspecting under the same conditions in which
     * setButton hides the button: no scan result, or already connected to one of the pass's MACs.
     */
    private void adjustLocationMapLayout(SherlockFragmentActivity activity) {
        int height = (int) ImageUtils.dpToPx(activity.getApplicationContext(), 235);
        if (state == State.INSPECTING && (scanResult == null || WifiUtilities.isConnected(activity, visualPass.getMacs()))) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.getLocationMapLayout().getLayoutParams();
            params.height = height;
            viewHolder.getLocationMapLayout().setLayoutParams(params);
        }
    }

    private void showLocationMap(String urlImage) {
        // The pin and warning start hidden. When loading finishes, success reveals the map button
        // and failure reveals the warning; the pass_no_map_available image is the fallback.
        viewHolder.getLocationMapPin().setVisibility(View.GONE);
        viewHolder.getLocationMapWarning().setVisibility(View.GONE);

        viewHolder.getLocationMap().setImageUrl(urlImage, R.drawable.pass_no_map_available, new SmartImageTask.OnCompleteListener() {
            @Override
            public void onComplete(boolean success) {
                viewHolder.getLocationMapLoading().setVisibility(View.GONE);

                if (success) {
                    viewHolder.getLocationMapButton().setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getLocationMapWarning().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A null transformation shows plain text, and PasswordTransformationMethod masks each
     * character.
     */
    private void setPasswordVisible(boolean visible) {
        if (visible) {
            viewHolder.getPasswordText().setTransformationMethod(null);
        } else {
            viewHolder.getPasswordText().setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * Clearing all four flags stops taps, focus and the soft keyboard together; setting them
     * restores all three.
     */
    private void setTouchable(View view, boolean touchable) {
        view.setEnabled(touchable);
        view.setClickable(touchable);
        view.setFocusable(touchable);
        view.setFocusableInTouchMode(touchable);
    }

    /**
     * Both the id and the social type must match: the same id under a different social type is not
     * the owner. The local data must hold a logged user, since it is read without a null check.
     */
    private boolean isOwner() {
        boolean isOwner = false;

        UserProfile loggedUser = WifiPass.getInstance().getLocalData().getLoggedUser();
        if (loggedUser.id != null && loggedUser.id.id.equals(visualPass.getOwnerId()) && loggedUser.id.type == visualPass.getOwnerSocialType()) {
            isOwner = true;
        }

        return isOwner;
    }

    /**
     * Stores and redraws the icon only when the URL differs, ignoring case, from the stored one
     * with null treated as empty; an empty url on a pass with no icon therefore changes nothing.
     */
    private void setPassIconUrl(String url) {
        if (!StringUtils.trimToEmpty(visualPass.getIconUrl()).equalsIgnoreCase(url)) {
            visualPass.setIconUrl(url);

            showPassIcon();
        }
    }

    private void setPassInfoLocation(Double lat, Double lon) {
        visualPass.setLat(lat);
        visualPass.setLon(lon);
    }

    /**
     * Wraps one tip in a list to reuse the nearest-address logic.
     */
    private void setPassInfoAddressUsingTip(NameDropdownTip tip) {
        final List<NameDropdownTip> tips = new ArrayList<NameDropdownTip>();
        tips.add(tip);

        setPassInfoAddressUsingTips(tips);
    }

    /**
     * Tips without a location are skipped, so a list of only such tips clears the address.
     */
    private void setPassInfoAddressUsingTips(List<NameDropdownTip> tips) {
        List<com.drabeza.wp.data.bean.fsqr.Location> locations = new ArrayList<com.drabeza.wp.data.bean.fsqr.Location>();

        for (NameDropdownTip tip : tips) {
            if (tip.getLocation() != null) {
                locations.add(tip.getLocation());
            }
        }

        setPassInfoAddressUsingLocations(locations);
    }

    /**
     * Picks the nearest location whose address is non-empty: with distances 120 and 40 it takes
     * the 40 one, and a closer location with a blank address is skipped. The address is cleared
     * first, so finding no match leaves it empty.
     */
    private void setPassInfoAddressUsingLocations(List<com.drabeza.wp.data.bean.fsqr.Location> locations) {
        com.drabeza.wp.data.bean.fsqr.Location bestLocation = null;

        for (com.drabeza.wp.data.bean.fsqr.Location location : locations) {
            if (location.address != null && !"".equals(location.address)) {
                if (bestLocation == null || location.distance < bestLocation.distance) {
                    bestLocation = location;
                }
            }
        }

        visualPass.setAddress("");

        if (bestLocation != null) {
            // Builds e.g. "Main St 1, Town/ST, Country". The state is added only after a non-empty
            // city, so it is dropped when the city is missing.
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

            // A pass that already exists pushes its original passes to the controller with the
            // EDIT_ADDRESS action; a pass still being created keeps the address only in memory.
            if (visualPass.isCreated()) {
                WifiPass.getInstance().getPassesController().update(false, null, FlurryManager.Action.EDIT_ADDRESS, visualPass.getOriginalPasses());
            }
        }
    }

    /**
     * Writes the form into visualPass and returns that same instance. An empty name falls back to
     * the SSID, and the spinner position indexes SharedType.values(), so the spinner labels must
     * stay in enum order.
     */
    private VisualPass getVisualPassFromScreen() {
        String nameOnField = viewHolder.getName().getText().toString();
        visualPass.setName(StringUtils.isEmpty(nameOnField)
                ? visualPass.getNetworkSSID()
                : nameOnField);
        visualPass.setPassword(viewHolder.getPasswordText().getText().toString());
        visualPass.setSharedType(SharedType.values()[viewHolder.getCommunityType().getSelectedItemPosition()]);
        return visualPass;
    }

    /**
     * Logs the attempt and hands the pass and scan result to PassActionManager, only while an
     * activity is attached.
     */
    private void executeConnectMethod(VisualPass visualPass, ScanResult scanResult) {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            PassActionManager passActionManager = new PassActionManager();
            FlurryManager.logEvent(FlurryManager.Event.TRY_TO_CONNECT_USING_PASS_DETAILED);
            passActionManager.executeConnect(activity, visualPass, scanResult);
        }
    }

    /**
     * Screen modes. CREATING starts from a scan with no saved pass, EDITING lets the owner change
     * it, INSPECTING is read-only with an optional connect button, and COLLECTING is read-only
     * with a collect button.
     */
    public static enum State {
        CREATING,
        EDITING,
        INSPECTING,
        COLLECTING
    }
}
