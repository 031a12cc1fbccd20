/*
 * Hosts the passbook fragment as the activity's whole content and drives it from the action bar. A
 * drop-down list picks a PassesFilter, which is saved in the default shared preferences before the
 * fragment redraws. Creating the options menu shows the passbook action bar and requests nearby
 * passes, and the sync menu item repeats that request. Resume, pause and destroy are forwarded to
 * HermesAPI, and registerGCM requests a push registration when the device has no id or the local
 * data says the id was not sent yet.
 */
package com.drabeza.wp.ui.passlist.passbook;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Settings;
import com.facebook.internal.Utility;
import com.google.android.gcm.GCMRegistrar;
import com.drabeza.admovilesdk.HermesAPI;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.ui.CommonActivity;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.SettingsActivity;
import com.drabeza.wp.ui.tools.WPAnimation;

public class PassbookActivity extends CommonActivity {

  /**
   * One instance per activity, receiving the activity's onResume, onPause and onDestroy calls.
   */
  private final HermesAPI hermesAPI = new HermesAPI();

  private PassbookFragment passbookList = new PassbookFragment();
  private ActionBar actionBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // On recreation the fragment manager restores the fragment that was added before, so it is
    // added only on a first start. After a restore, the passbookList field is pointed at the
    // restored instance.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, this.passbookList).commit();
    } else {
      final Object restored = getSupportFragmentManager().findFragmentById(android.R.id.content);
      if (restored instanceof PassbookFragment) {
        this.passbookList = (PassbookFragment) restored;
      }
    }

    this.actionBar = getSupportActionBar();
    this.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    this.actionBar.setDisplayShowTitleEnabled(false);
    this.actionBar.setTitle(R.string.app_name);

    ArrayAdapter<CharSequence> mSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.passes_filter_list,
        android.R.layout.simple_spinner_item);
    mSpinnerAdapter.setDropDownViewResource(R.layout.passes_filter_layout);

    this.actionBar.setListNavigationCallbacks(mSpinnerAdapter, new ActionBar.OnNavigationListener() {

      public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Spinner positions map straight onto enum order, so the entries in passes_filter_list
        // must follow the order of the PassesFilter constants and must not outnumber them, or this
        // lookup picks the wrong filter or throws.
        PassesFilter passesFilter = PassesFilter.values()[itemPosition];
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PassbookActivity.this);
        // Stored as the constant's name, so renaming a PassesFilter constant leaves values saved
        // earlier unmatched.
        sharedPreferences.edit().putString("PASSES_FILTER_SELECTED", passesFilter.name()).commit();

        actionBar.setTitle(R.string.app_name);
        updateScreen();
        return true;
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = this.getSupportMenuInflater();

    // Clearing first keeps a re-created menu from holding the items twice.
    menu.clear();

    inflater.inflate(R.menu.passbook, menu);

    this.passbookList.getActionBarPassbook().addMenuItem(menu, R.id.sync_cloud);

    // Each menu creation also starts a nearby-pass request, and the gettingPasses flag in
    // ActionBarPassbook drops it if one is still running.
    this.updateActionBar();

    return true;
  }

  public void updateScreen() {
    this.passbookList.updateScreen(true);
  }

  private void updateActionBar() {
    final ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      this.passbookList.getActionBarPassbook().show();
      actionBar.setTitle(this.getString(R.string.tab_name_passbook));
      this.passbookList.getActionBarPassbook().retrievePassesNearby(this);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Stays false for the sync item and for unknown items, so only the settings item reports the
    // selection as handled.
    boolean itemAction = false;
    if (item != null) {
      switch (item.getItemId()) {
      case R.id.sync_cloud:
        this.passbookList.getActionBarPassbook().retrievePassesNearby(this);
        break;
      case R.id.menu_settings:
        FlurryManager.logEvent(FlurryManager.Event.ACCESS_SETTINGS);
        IntentHelper.goToActivity(this, SettingsActivity.class);
        itemAction = true;
        break;
      default:
        LogWifiPass.warn(this, "onOptionsItemSelected() - Item UNKNOWN");
        break;
      }
    }
    return itemAction;
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();

    WPAnimation.PCI_Run();

    this.hermesAPI.onResume(this);

    // Facebook SDK call that reports the app install in the background, using the application id
    // read from the manifest metadata.
    Settings.publishInstallAsync(this, Utility.getMetadataApplicationId(this));
  }

  @Override
  public void onPause() {
    super.onPause();
    this.hermesAPI.onPause(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.hermesAPI.onDestroy((ActivityManager) getSystemService(ACTIVITY_SERVICE), this);
  }

  public void registerGCM() {
    // Make sure the device has the proper dependencies.
    GCMRegistrar.checkDevice(this);

    // Make sure the manifest was properly set.
    GCMRegistrar.checkManifest(this);

    final String regId = GCMRegistrar.getRegistrationId(this);

    // Registers again when there is no id yet or when the local data shows the id was never sent;
    // otherwise it only logs.
    if (regId == null || "".equals(regId) || !WifiPass.getInstance().getLocalData().isSentGCMRegId()) {
      LogWifiPass.debug(this, String.format("Trying to register in GCM: %s", regId));
      // Registration is asynchronous, so the new id arrives through the GCM callbacks and not from
      // this call.
      GCMRegistrar.register(this, this.getString(R.string.gcm_sender_id));
    } else {
      LogWifiPass.trace(this, String.format("Already registered in GCM: %s", regId));
    }
  }

}
