/*
 * Shows the user's stored Wi-Fi passes as one list, split into passes whose networks appear in the
 * latest scan and all the others, and lets the user open a pass or connect with it.
 * buildScreenState reads the saved filter, the latest Wi-Fi scan and the stored passes, and
 * matches them through loadPassLists. It packs the resulting display list and the scan results
 * into a Bundle. renderScreen unpacks that Bundle on the UI thread, binds it to the list adapter
 * and then calls showHintIfNeeded. The listener installed in onCreate sends row taps to a viewer
 * or scan screen and button taps to connectAndAskToRate, which connects on a background thread,
 * may then ask for a rating, and refreshes the hosting activity.
 */
package com.drabeza.wp.ui.passlist.passbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.wifiengine.Connector;
import com.drabeza.wp.wifiengine.NetworkState;
import com.drabeza.wp.wifiengine.PasswordState;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.PassesController;
import com.drabeza.wp.data.bean.ui.PassCreator;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.internet.SimpleInternetValidatorOverWifi;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.passlist.PassClickListener;
import com.drabeza.wp.ui.passlist.PassListAdapter;
import com.drabeza.wp.ui.passlist.PassListType;
import com.drabeza.wp.ui.passlist.PassUtils;
import com.drabeza.wp.ui.passlist.PassbookCommonFragment;
import com.drabeza.wp.ui.passlist.wifiscan.WifiListActivity;
import com.drabeza.wp.ui.passopened.passviewer.PassViewerActivity;
import com.drabeza.wp.ui.popup.PopupNewPassword;
import com.drabeza.wp.ui.tools.WPDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PassbookFragment extends PassbookCommonFragment {

    /**
     * Created once per fragment instance and handed out through getActionBarPassbook; nothing else
     * in this class calls into it.
     */
    private final ActionBarPassbook actionBarPassbook = new ActionBarPassbook();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SherlockFragmentActivity activity = getSherlockActivity();

        // The listener is stored in the common base class, and the row click handler installed by
        // renderScreen calls it through getPassClickListener.
        setPassClickListener(new PassClickListener() {

            @Override
            public void onPassClick(VisualPass visualPass, ScanResult scanResult) {
                // The creator entry is the extra first row added in all-passes mode. Tapping it
                // opens the scan list with the flag extra mapped to a null value, while any real
                // pass opens the viewer with the pass itself as the VISUAL_PASS extra.
                if( visualPass instanceof PassCreator )
                    IntentHelper.goToActivity(activity, WifiListActivity.class, Pair.create("DO_NOT_GO_TO_PASSWORD_ACTIVITY", (String)null));
                else{
                    Intent intent = IntentHelper.getBasicIntent(activity, PassViewerActivity.class);
                    intent.putExtra("VISUAL_PASS", visualPass);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onButtonClick(VisualPass visualPass, ScanResult scanResult) {
                // Connecting is only attempted for passes flagged as in range, a flag
                // loadPassLists sets from the latest scan; taps on other passes are ignored with
                // no feedback.
                if( visualPass.isInRange() ) {
                    FlurryManager.logEvent(FlurryManager.Event.TRY_TO_CONNECT_USING_PASS);
                    connectAndAskToRate(activity, visualPass, scanResult);
                }
            }

        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is rebuilt every time the fragment starts, so coming back to it picks up a
        // newer scan and newer passes.
        updateScreen(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initProgressRetrieveAndSort(activity);
    }

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        super.setTargetFragment(fragment, requestCode);
    }

    private void initProgressRetrieveAndSort(Activity activity) {
        LinearLayout layoutProgressBarRetrieveAndSort = new LinearLayout(activity);
        layoutProgressBarRetrieveAndSort.setGravity(Gravity.CENTER);
        layoutProgressBarRetrieveAndSort.setBackgroundColor(activity.getResources().getColor(R.color.hyper_light_gray));
        ProgressBar progressBarRetrieveAndSort = new ProgressBar(activity);
        progressBarRetrieveAndSort.setBackgroundColor(activity.getResources().getColor(R.color.hyper_light_gray));
        layoutProgressBarRetrieveAndSort.addView(progressBarRetrieveAndSort);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        FlurryManager.logEvent(FlurryManager.Event.PASSBOOK_PAGE_VIEW);

        // Only the empty list layout is created here; the rows arrive later through
        // buildScreenState and renderScreen.
        return inflateFragmentList(inflater);
    }

    public ActionBarPassbook getActionBarPassbook() {
        return actionBarPassbook;
    }

    @Override
    protected Bundle buildScreenState() {
        // When the fragment is detached this returns an empty Bundle, and renderScreen then finds
        // no infoList and draws nothing.
        SherlockFragmentActivity activity = this.getSherlockActivity();
        Bundle screen = new Bundle();
        if( activity != null ) {
            boolean allPasses = false;
            
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // The default is the first filter constant, ALL. A stored name that matches neither
            // constant leaves allPasses false, so only the user's own passes are loaded.
            String navigationItemSelected = sharedPreferences.getString("PASSES_FILTER_SELECTED", PassesFilter.values()[0].name());
            if( navigationItemSelected.equals(PassesFilter.ALL.name()) ) {
                allPasses = true;
            } else if( navigationItemSelected.equals(PassesFilter.MY_PASSES.name()) ) {
                allPasses = false;
            }

            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> lastScan = wifiManager.getScanResults();

            // getScanResults can return null, so an empty list is used instead; this keeps the
            // matching below and the Parcelable copy at the end working.
            if( lastScan == null ) {
                lastScan = new ArrayList<ScanResult>(0);
            }

            // macs receives the visible BSSIDs that no in-range pass claims, and the two pass
            // lists receive the passes from the database, split by range.
            List<String> macs = new ArrayList<String>(5);
            List<VisualPass> passesInRange = new ArrayList<VisualPass>(5);
            List<VisualPass> passesOthers = new ArrayList<VisualPass>(100);

            List<VisualPass> passesFromDb;
            if( allPasses ) {
                passesFromDb = WifiPass.getInstance().getPassesController().getAllPasses();
            } else {
                passesFromDb = WifiPass.getInstance().getPassesController().getMyPasses();
            }

            // Fills passesInRange, passesOthers and macs in place; on return each pass from the
            // database sits in exactly one of the two pass lists.
            loadPassLists(lastScan, passesFromDb, passesInRange, passesOthers, macs);
            List<VisualPass> newInfoList = new ArrayList<VisualPass>(100);

            if( allPasses ) {
                // The leftover BSSIDs go to getSsidConnected, and the SSID it returns is shown on
                // the creator row. The row's subtitle counts the scanned networks that
                // extractVisualPassesFromScanList returns under the
                // ONLY_PASSES_THAT_I_DONT_HAVE_YET filter.
                String ssidConnected = WifiUtilities.getSsidConnected(activity, macs.toArray(new String[macs.size()]));
                PassCreator passCreator = new PassCreator(
                        activity.getString(R.string.pass_creator_name),
                        activity.getString(
                                R.string.pass_creator_ssid,
                                WifiPass.getInstance().getPassesController().extractVisualPassesFromScanList(activity, PassesController.Filter.ONLY_PASSES_THAT_I_DONT_HAVE_YET, lastScan).size()),
                        ssidConnected);

                // The creator is added first, so in all-passes mode it is always row 0;
                // showHintIfNeeded relies on this to detect an otherwise empty list.
                newInfoList.add(passCreator);
            }

            // A section gets its header row only when it has entries, so an empty section leaves
            // no lone separator behind.
            if( passesInRange.size() > 0 ) {
                PassUtils.addSeparator(activity.getString(R.string.separator_my_passes_in_range), newInfoList);
                newInfoList.addAll(passesInRange);
            }

            if( passesOthers.size() > 0 ) {
                Location bestLocation = WifiPass.getInstance().getBestLocation();
                // Distance sorting with distance-based separators is used only when a location fix
                // exists and the all-passes filter is on. Otherwise the list is sorted
                // alphabetically and a single header is inserted at index 0.
                if( bestLocation != null && allPasses ) {
                    WifiPass.getInstance().getPassesController().sortListVisualPassByDistance(bestLocation, passesOthers);
                    WifiPass.getInstance().getPassesController().addSeparatorByDistance(passesOthers);
                } else {
                    WifiPass.getInstance().getPassesController().sortListVisualPassByAlphabetic(passesOthers);
                    PassUtils.addSeparator(0, activity.getString(R.string.separator_my_passes), passesOthers);
                }

                // Each row is added before the limit check. With a max_passes_nearby_ui value of
                // 10, the loop adds indices 0 through 11, twelve entries, and then breaks.
                // Separator rows inside passesOthers count toward this limit.
                for( int i = 0; i < passesOthers.size(); i++ ) {
                    VisualPass passesOther = passesOthers.get(i);
                    newInfoList.add(passesOther);
                    if( i > activity.getResources().getInteger(R.integer.max_passes_nearby_ui) ) {
                        break;
                    }
                }
            }

            // The flag defaults to true and is cleared straight away, so the first-launch event is
            // logged only once, on the first build that reads it as true.
            if( WifiPass.getInstance().getLocalData().peekField("FIRST_APP_LAUNCH", Boolean.class, true) ) {
                WifiPass.getInstance().getLocalData().updateField("FIRST_APP_LAUNCH", false);

                ConnectivityManager cn = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cn.getActiveNetworkInfo();
                if( info != null && info.isConnected() ) {
                    // WiMAX is reported under the WIFI label. Any other type is logged with its
                    // numeric ConnectivityManager value, for example OTHER: 7.
                    if( info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_WIMAX ) {
                        FlurryManager.logEvent(FlurryManager.Event.FIRST_APP_LAUNCH, "WIFI");
                    } else if( info.getType() == ConnectivityManager.TYPE_MOBILE ) {
                        FlurryManager.logEvent(FlurryManager.Event.FIRST_APP_LAUNCH, "3G");
                    } else {
                        FlurryManager.logEvent(FlurryManager.Event.FIRST_APP_LAUNCH, String.format("OTHER: %d", info.getType()));
                    }
                } else {
                    FlurryManager.logEvent(FlurryManager.Event.FIRST_APP_LAUNCH, "NO_CONNECTION");
                }
            }

            // The display list is copied into an ArrayList because putSerializable needs a
            // Serializable value. ScanResult is Parcelable, so the scan results go into a
            // Parcelable list under the key renderScreen reads.
            screen.putSerializable("infoList", new ArrayList<VisualPass>(newInfoList));
            screen.putParcelableArrayList("scanResults", new ArrayList<ScanResult>(lastScan));
        }

        return screen;
    }

    @Override
    protected void renderScreen(final Bundle currentScreen) {
        // The unchecked cast matches the ArrayList of VisualPass that buildScreenState stores
        // under this key.
        final List<VisualPass> infoList = (List<VisualPass>) currentScreen.getSerializable("infoList");
        final List<ScanResult> scanResults = currentScreen.getParcelableArrayList("scanResults");
        SherlockFragmentActivity activity = getSherlockActivity();
        if( infoList != null && activity != null ) {
            // Adapter and view updates are posted to the UI thread, so this method can be called
            // from any thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    PassbookFragment.super.setInfoList(infoList);
                    // The adapter is created once and then reused; later renders only replace its
                    // scan data and notify it.
                    if( listAdapter == null ) {
                        listAdapter = new PassListAdapter(PassbookFragment.this, PassListType.PASSBOOK);
                    }
                    listAdapter.setScanResultList(scanResults);
                    // An attached adapter means the click listener is installed too, so only a
                    // refresh is needed; the first render attaches both.
                    if( getPassbookCommonHolder().getPassbookList().getAdapter() != null ) {
                        listAdapter.notifyDataSetChanged();
                    } else {
                        getPassbookCommonHolder().getPassbookList().setAdapter(listAdapter);
                        getPassbookCommonHolder().getPassbookList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                // The list is read at click time, so taps follow the newest list;
                                // the position check skips positions past the end of that list.
                                List<VisualPass> localInfoList = getInfoList();
                                if( localInfoList != null && position < localInfoList.size() ) {
                                    VisualPass pass = localInfoList.get(position);
                                    ScanResult scan = null;
                                    if( scanResults != null ) {
                                        // The scan result is found by the pass's MACs. It stays
                                        // null when none of them match or when no scan was stored.
                                        scan = PassUtils.searchScanResult(scanResults, pass.getMacs());
                                    }
                                    getPassClickListener().onPassClick(pass, scan);
                                }
                            }
                        });
                    }
                }
            });
        }
        // This runs even when nothing was rendered, because it posts its own UI-thread task.
        showHintIfNeeded();
    }

    @Override
    public void showHintIfNeeded() {
        final SherlockFragmentActivity activity = getSherlockActivity();
        if( activity != null ) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // A list that holds only the creator row means there are no passes to show, so
                    // the empty-state background and hint text appear; any other content hides
                    // them. The footer hint is hidden in both cases.
                    if( getInfoList().size() == 1 && getInfoList().get(0) instanceof PassCreator ) {
                        getPassbookCommonHolder().getFooterListHintLayout().setVisibility(View.GONE);
                        getPassbookCommonHolder().getPassbookListBg().setVisibility(View.VISIBLE);
                        getPassbookCommonHolder().getBlueCloudHintLayout().setVisibility(View.VISIBLE);
                        getPassbookCommonHolder().getBlueCloudHintBg().setImageDrawable(activity.getResources().getDrawable(R.drawable.hint_no_passes_bg));
                        getPassbookCommonHolder().getBlueCloudHintText().setText(Html.fromHtml(activity.getResources().getString(R.string.hint_passbook_list)));
                    } else {
                        getPassbookCommonHolder().getFooterListHintLayout().setVisibility(View.GONE);
                        getPassbookCommonHolder().getPassbookListBg().setVisibility(View.GONE);
                        getPassbookCommonHolder().getBlueCloudHintLayout().setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Splits passesFromDb by whether any of a pass's MACs equals a trimmed BSSID from the scan,
     * and sets each pass's in-range flag to match. It then fills macs with the scanned BSSIDs that
     * no in-range pass owns. Example: scan BSSIDs A, B and C with one pass whose MACs are B and D
     * gives passesInRange [pass] and macs [A, C]. With no activity, no scan or no passes, all
     * three output lists are left untouched.
     */
    private void loadPassLists(List<ScanResult> scanResults, List<VisualPass> passesFromDb, List<VisualPass> passesInRange, List<VisualPass> passesOthers, List<String> macs) {
        SherlockFragmentActivity activity = getSherlockActivity();
        if( activity != null && scanResults != null && passesFromDb != null ) {
            PassesController passesController = WifiPass.getInstance().getPassesController();

            for( VisualPass visualPass : passesFromDb ) {
                boolean finished = false;

                // Owner names are derived for every pass, in range or not, before the pass is
                // placed in a list.
                passesController.extractOwnerNameFromEmail(visualPass);

                // finished ends both loops at the first match, so a pass with several visible MACs
                // is still added only once.
                for( int i = 0; i < scanResults.size() && !finished; i++ ) {
                    ScanResult scanResult = scanResults.get(i);
                    // trimToEmpty turns a null BSSID into an empty string, so the equals check
                    // below cannot throw.
                    String bssid = StringUtils.trimToEmpty(scanResult.BSSID);
                    for( int j = 0; j < visualPass.getMacs().length && ! finished; j++ ) {
                        if( bssid.equals(visualPass.getMacs()[j]) ) {
                            visualPass.setInRange(true);
                            passesInRange.add(visualPass);
                            finished = true;
                        }
                    }
                }

                if( ! finished ) {
                    visualPass.setInRange(false);
                    passesOthers.add(visualPass);
                }
            }

            // Network status is worked out only for the in-range passes, against the same scan.
            passesController.defineNetworkStatus(activity, scanResults, passesInRange);

            for( ScanResult scanResult : scanResults ) {
                String bssid = StringUtils.trimToEmpty(scanResult.BSSID);
                // Empty BSSIDs are skipped, so they never reach getSsidConnected.
                if( !"".equals(bssid) ) {
                    macs.add(bssid);
                }
            }

            // Removes the BSSIDs already covered by an in-range pass, leaving only networks that
            // no visible pass matches.
            for( VisualPass visualPass : passesInRange ) {
                for( String mac : visualPass.getMacs() ) {
                    if( macs.contains(mac) ) {
                        macs.remove(mac);
                    }
                }
            }
        }
    }

    /**
     * Connects with the pass's password on a background thread while a progress dialog shows. Back
     * on the UI thread it either reports a bad password and opens the new-password popup, or
     * confirms the connection and may ask for a rating. In both cases a hosting PassbookActivity
     * is refreshed afterwards. A null activity only logs CONNECTION_NOT_EXECUTED.
     */
    public void connectAndAskToRate(final SherlockFragmentActivity activity, final VisualPass visualPass, final ScanResult scanResult) {
        if(activity != null){
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            {
                // The dialog cannot be cancelled, so the user cannot close it while the connect
                // call blocks; onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setTitle(R.string.connecting_in_title);
                progressDialog.setMessage(activity.getString(R.string.connecting_in_body, visualPass.getName()));
            }


            new AsyncTask<Void, Void, NetworkState>() {
                @Override
                protected void onPreExecute() {
                    progressDialog.show();
                }

                @Override
                protected NetworkState doInBackground(Void... params) {
                    Connector connector = new Connector(activity, new SimpleInternetValidatorOverWifi(activity));
                    // The Connector is built with a SimpleInternetValidatorOverWifi and returns a
                    // NetworkState, whose password state decides the branch in onPostExecute.
                    return connector.connect(visualPass.getPassword(), WifiPass.getInstance().getLocalData(), scanResult);
                }

                @Override
                protected void onPostExecute(NetworkState networkState) {
                    progressDialog.dismiss();
                    // Any state other than VALID_PASSWORD takes the failure path, which offers a
                    // new password for the same pass and scan result.
                    if( networkState.getPasswordState() != PasswordState.VALID_PASSWORD ) {
                        Toast.makeText(activity, activity.getString(R.string.pass_detailed_wrong_pass_toast, visualPass.getName()), Toast.LENGTH_SHORT).show();
                        FlurryManager.logEvent(FlurryManager.Event.CONNECTION_NOT_RANGE_OR_WRONG_PASSWORD);
                        PopupNewPassword popupNewPassword = new PopupNewPassword();
                        popupNewPassword.showDialogNewPassword(activity, PassbookFragment.this, visualPass, scanResult);
                    } else{
                        Toast.makeText(activity, activity.getString(R.string.connected_in, visualPass.getName()), Toast.LENGTH_SHORT).show();

                        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                        boolean alreadyRated = sharedPref.getBoolean("already_rated", false);
                        // lastAsk defaults to 0, so with no stored value the difference is the
                        // whole epoch time. The first successful connection therefore always
                        // passes the interval test unless already_rated is set.
                        final long lastAsk = sharedPref.getLong("last_ask_rate", 0L);
                        final long now = System.currentTimeMillis();

                        // The interval resource is compared with a difference in milliseconds.
                        // With a value of 86400000, a user who declined at 10:00 is asked again
                        // only after 10:00 the following day.
                        if(!alreadyRated && (now - lastAsk > activity.getResources().getInteger(R.integer.min_interval_to_ask_rate_again))){
                            final WPDialog dialog = new WPDialog(activity);
                            {
                                dialog.setTitleText(activity.getString(R.string.rate_title));
                                dialog.setMessageText(activity.getString(R.string.rate_message));
                            }

                            dialog.setPositiveButton(activity.getString(R.string.dialog_rate_yes), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    Uri uri = Uri.parse(activity.getString(R.string.android_market));
                                    intent.setData(uri);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    activity.startActivity(intent);
                                    // Once already_rated is stored, no later successful connection
                                    // shows the prompt again.
                                    sharedPref.edit().putBoolean("already_rated", true).commit();
                                }
                            });

                            dialog.setNegativeButton(activity.getString(R.string.dialog_rate_no), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Declining stores this connection's time as the last ask,
                                    // which restarts the interval before the next prompt.
                                    sharedPref.edit().putLong("last_ask_rate", now).commit();
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    }
                    // The refresh runs after both success and failure, so the list is rebuilt
                    // whatever the outcome.
                    if(activity instanceof PassbookActivity)
                        ((PassbookActivity) activity).updateScreen();
                }
            }.execute();
        }else
            FlurryManager.logEvent(FlurryManager.Event.CONNECTION_NOT_EXECUTED);
    }

}
