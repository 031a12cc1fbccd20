/*
 * Shows one friend's wifipasses in a FriendFragment, using the Facebook id from the fb_id_to_open
 * extra and the friend's name looked up through the open Facebook session. onStart starts a pass
 * retrieval through the fragment's ActionBarFriend and onStop aborts it, so retrieval follows
 * visibility. The refresh menu item can start one too, but it is ignored while another is running.
 * Results come back through updateFriendList, which fills the fragment's list and refreshes its
 * collect hint. Lifecycle calls are also forwarded to HermesAPI.
 */
package com.drabeza.wp.ui.passlist.friends.friend;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.drabeza.admovilesdk.HermesAPI;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.facebook.FacebookHelper;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.ui.CommonActivity;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.holder.HolderActivity;
import com.drabeza.wp.ui.passdetail.PassDetailedFragment;
import com.drabeza.wp.ui.passlist.PassClickListener;
import com.drabeza.wp.ui.passlist.PassUtils;

/**
 * Activity to show friend's wifipasses.
 */
public class FriendActivity extends CommonActivity {

    private final FacebookHelper facebookHelper = new FacebookHelper();
    private FriendFragment fragment;
    private String fbId;
    private HermesAPI hermesAPI = new HermesAPI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // recuperando intent
        Intent intent = getIntent();
        if (intent != null) {

            // obtendo fb id que está associado ao amigo que queremos recuperar os passes
            fbId = intent.getStringExtra("fb_id_to_open");
            // Without a friend id there is nothing to show, so the activity closes.
            if (fbId == null) {

                // encerrando activity
                finish();

            } else {

                // The name is looked up before the fragment is built so it serves as both the
                // title and the header text; it is empty without an open session.
                String fbName = extractFriendName(fbId);

                // habilitando "voltar"
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(fbName);
                }

                // criando/recuperando fragment
                if (savedInstanceState == null) {
                    // On first creation the fragment gets the id and name directly; the framework
                    // adds it to the content view.
                    fragment = new FriendFragment(fbId, fbName);
                    addClickListeners();
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
                } else {
                    // After recreation the framework restores the fragment as a new object, so the
                    // click listeners are attached again.
                    fragment = (FriendFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
                    addClickListeners();
                }

            }

        }

    }

    /*
    ACTIVITY LIFE CYCLE
     */

    @Override
    protected void onStart() {
        WifiPass.setUIVisible(true);
        super.onStart();
        FlurryManager.onStartSession(this);
        // A retrieval starts each time the activity becomes visible.
        fragment.getActionBarFriend().retrievePasses(this, fbId);
    }

    @Override
    protected void onStop() {
        WifiPass.setUIVisible(false);
        // Cancels any running retrieval and clears the syncing flag, so the next onStart can start
        // a new one.
        fragment.getActionBarFriend().abort();
        FlurryManager.onEndSession(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back goes to HolderActivity instead of just finishing this activity.
        IntentHelper.goToActivity(this, HolderActivity.class);
    }

    /*
    OPTIONS MENU
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // Cleared first so that repeated calls do not add the inflated items twice.
        menu.clear();
        inflater.inflate(R.menu.friend_wifipasses, menu);
        fragment.getActionBarFriend().addMenuItem(menu, R.id.refresh_friends);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        if (item != null) {
            switch (item.getItemId()) {
                case R.id.refresh_friends:
                    // Ignored if a retrieval is already running, because retrievePasses starts one
                    // only when the syncing flag was false.
                    fragment.getActionBarFriend().retrievePasses(this, fbId);
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    /*
    PASSLIST
     */

    private void addClickListeners() {

        fragment.setPassClickListener(new PassClickListener() {
            @Override
            public void onPassClick(VisualPass visualPass, ScanResult scanResult) {
                // A row tap opens the detail screen in COLLECTING state; FriendFragment's row
                // handler passes a null scanResult.
                PassUtils.createPassDetailedActivityIntent(FriendActivity.this, visualPass, PassDetailedFragment.State.COLLECTING, scanResult);
            }

            @Override
            public void onButtonClick(VisualPass visualPass, ScanResult scanResult) {
                // The row button collects the pass directly, with the fragment passed in as well.
                PassUtils.executeCollectMethod(FriendActivity.this, fragment, visualPass);
            }
        });

    }

    /*
    LOGIC
     */

    /**
     * Update the screen with the results (wifipasses) of a friend. If any error occurs when getting the passes,
     * do nothing.
     * @param friendPassesResult Friend passes result. May be null (do nothing).
     */
    public void updateFriendList(FriendPassesResult friendPassesResult) {

        if (friendPassesResult != null) {
            // Only a result that succeeded, has results and has a non-null pass list replaces the
            // fragment's list; otherwise the old list stays on screen.
            if (friendPassesResult.isHasResults() && friendPassesResult.isSuccess() && friendPassesResult.getPasses() != null) {
                fragment.setInfoList(friendPassesResult.getPasses());
                fragment.updateScreen(true, true, null, null, null);
            }
        }

        // verifica se o "hint" de coletar deve aparecer ou não
        fragment.showHintIfNeeded();

    }

    private String extractFriendName(String fbId) {

        // Stays empty when there is no open session.
        String name = "";
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            name = facebookHelper.getNameFriend(this, session, fbId);
        }
        return name;

    }

    @Override
    public void onResume() {
        super.onResume();
        // HermesAPI gets the same resume, pause and destroy calls as the activity.
        hermesAPI.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        hermesAPI.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hermesAPI.onDestroy((ActivityManager) getSystemService(ACTIVITY_SERVICE), this);
    }
}
