/*
 * Builds the tablet detail panel shown while connected to a hotspot, reading the Hotspot from the
 * fragment arguments. A freezone hotspot gets a green status light and no share button; any other
 * gets a white light and the private-network status text. Share asks for a password and connects
 * with it, browse opens a URL from resources, and a background task asks for six priority apps and
 * fills the matching icon slots with buttons that launch them. onViewCreated attaches a big-mode
 * SpeedometerAdapter to the same view, and onDetach cancels the icon task.
 */
package com.drabeza.wp.ui.hotspotList.tablet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.wp.R;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.favoriteapps.FavoritesAppConfig;
import com.drabeza.wp.favoriteapps.InstalledApp;
import com.drabeza.wp.listeners.DialogQuestionListener;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.ui.dialog.InputDialog;
import com.drabeza.wp.ui.hotspotList.SpeedometerAdapter;
import com.drabeza.wp.util.FontUtils;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.util.PasswordTools;
import com.drabeza.wp.view.ToastView;

import java.util.List;

public class ConnectedContentDetailFragment extends HotspotContentDetailFragment {

    /**
     * Set in onCreateView; the cast requires the fragment to be hosted by a
     * CommonActionBarActivity.
     */
    private CommonActionBarActivity activity;
    /**
     * Root of the inflated layout, kept so the icon task and onViewCreated can reach its children
     * after onCreateView returns.
     */
    private View viewHolder;
    /**
     * Icon-loading task, kept so onDetach can cancel it.
     */
    private AsyncTask<Void, Void, List<InstalledApp>> asyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHolder = inflater.inflate(R.layout.fragment_connected_content_detail, null);
        activity = (CommonActionBarActivity) getActivity();

        FontUtils.setRobotoFont(activity,
                viewHolder.findViewById(R.id.fragment_connected_txt_status), FontUtils.FontFamily.ROBOTO_LIGHT);
        FontUtils.setRobotoFont(activity,
                viewHolder.findViewById(R.id.fragment_connected_bt_share), FontUtils.FontFamily.ROBOTO_LIGHT);
        FontUtils.setRobotoFont(activity,
                viewHolder.findViewById(R.id.fragment_connected_bt_browse), FontUtils.FontFamily.ROBOTO_LIGHT);

        Bundle bundle = getArguments();
        // Status and click handlers are set only when a hotspot was passed; without one the
        // buttons stay inert and the layout keeps its defaults.
        if (bundle != null && bundle.containsKey(HOTSPOT_EXTRA)) {
            final Hotspot hotspot = bundle.getParcelable(HOTSPOT_EXTRA);

            if (null != hotspot && hotspot.isFreezone()) {
                ((ImageView) viewHolder.findViewById(R.id.fragment_connected_img_sphere_light)).
                        setImageResource(R.drawable.hotspot_lateral_panel_status_green);
                viewHolder.findViewById(R.id.fragment_connected_bt_share).setVisibility(View.GONE);
            } else {
                ((ImageView) viewHolder.findViewById(R.id.fragment_connected_img_sphere_light)).
                        setImageResource(R.drawable.hotspot_lateral_panel_status_white);

                ((TextView) viewHolder.findViewById(R.id.fragment_connected_txt_status)).
                        setText(getString(R.string.connected_to_private));

            }

            viewHolder.findViewById(R.id.fragment_connected_bt_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InputDialog.show(activity, hotspot, new DialogQuestionListener() {
                        @Override
                        public void onClickPositiveButton(String password) {
                            // The password is stored on the hotspot in PasswordTools-encoded form,
                            // and a connector is then built from that hotspot.
                            hotspot.setPassword(PasswordTools.encode(password));

                            new HotspotListForTabletConnector(hotspot, activity).connect();
                        }

                        @Override
                        public void onClickNegativeButton(String password) {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            });

            viewHolder.findViewById(R.id.fragment_connected_bt_browse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean error = false;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.open_browser_url)));
                    boolean hasBrowsers = true;

                    PackageManager pm = activity.getPackageManager();
                    if (pm != null) {
                         List<ResolveInfo> infos = pm.queryIntentActivities(i, 0);
                        // Only an empty resolver list counts as no browser; a null list or a
                        // missing PackageManager still lets the launch be tried, with
                        // ActivityNotFoundException caught below.
                        hasBrowsers = infos == null || infos.size() > 0;
                    }

                    if (hasBrowsers) {
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            LogUtils.error(this, e);
                            error = true;
                        }
                    } else {
                        error = true;
                    }

                    // One toast covers both outcomes, no matching activity and a failed launch.
                    if (error) {
                        ToastView toastOpenBrowserError = new ToastView(activity,
                                R.string.no_browser, Toast.LENGTH_SHORT);
                        toastOpenBrowserError.show();
                    }
                }
            });
        }

        asyncTask = new AsyncTask<Void, Void, List<InstalledApp>>() {

            @Override
            protected List<InstalledApp> doInBackground(Void... params) {
                // Runs off the main thread: asks FavoritesAppConfig for six priority apps and
                // loads their icons.
                return InstalledApp.loadIcons(activity, FavoritesAppConfig.getPriorityApps(activity, 6));
            }

            @Override
            protected void onPostExecute(List<InstalledApp> installedApps) {
                // The fragment may have been detached, or the activity closed, while the icons
                // loaded, so views are touched only if both are still live.
                if (isAdded() && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                    Resources resources = getResources();
                    int resID;
                    int i;
                    // Slot i is found by the id name icon_app_favorite_i, so each index in the
                    // list needs a matching id in the layout.
                    for (i = 0; i < installedApps.size(); i++) {
                        resID = resources.getIdentifier(String.format("icon_app_favorite_%d", i), "id", getActivity().getPackageName());
                        final InstalledApp app = installedApps.get(i);
                        ((ImageView) viewHolder.findViewById(resID)).setImageDrawable(app.getIcon());
                        viewHolder.findViewById(resID).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToFavoriteApp(app.getPackageName());
                            }
                        });
                    }
                    // Hides the slots left empty. Example: with 4 apps, i runs 2 then 1, hiding
                    // slots 4 and 5.
                    for (i = 6 - installedApps.size(); i > 0; i--) {
                        resID = getResources().getIdentifier(String.format("icon_app_favorite_%d", 6 - i), "id", activity.getPackageName());
                        viewHolder.findViewById(resID).setVisibility(View.GONE);
                    }
                }
            }

        };
        asyncTask.execute();
        return viewHolder;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels with interruption; a cancelled task does not reach onPostExecute, so no icons
        // are applied after detach.
        asyncTask.cancel(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is not stored; the click listener it sets on the button holds it. Big mode
        // resizes the needles after layout.
        new SpeedometerAdapter(activity, viewHolder, true);
    }

    /**
     * Starts the package's launch intent; any exception while resolving or starting it is only
     * logged, and the tap has no other effect.
     */
    private void goToFavoriteApp(String packageName) {
        PackageManager packageManager = null;
        if (activity != null) {
            packageManager = activity.getPackageManager();
        }
        if (packageManager != null) {
            try {
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                startActivity(launchIntent);
            } catch (Exception ex) {
                LogUtils.error(this, ex);
            }
        }
    }
}
