/*
 * Shows the splash screen while startup work runs. onCreate sets up alarms, sets the Flurry user
 * ID from an open Facebook session or from the locally stored profile, runs the WifiPass boot hook
 * and starts the ad SDK. A background task sleeps for whatever splash time is left and then opens
 * HolderActivity. Back cancels the wait, which also navigates, so it only shortens the splash.
 */
package com.drabeza.wp.ui.firstflow;

import android.app.ActivityManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.Session;
import com.drabeza.admovilesdk.HermesAPI;
import com.drabeza.admovilesdk.main.AdDrabezaSDK;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.local.user.UserProfile;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.holder.HolderActivity;
import com.drabeza.wp.util.Sleeper;

import java.util.Properties;

/**
 * Activity que carrega o splash
 */
public class LauncherActivity extends SherlockActivity {

    /**
     * Kept so onBackPressed can cancel the wait.
     */
    private AsyncTask<Void, Void, Void> going;

    private HermesAPI hermesAPI = new HermesAPI();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start time, so the time spent on setup is taken out of the splash duration.
        final long begin = System.currentTimeMillis();

        WifiPass.getInstance().setupAlarms(this);

        //Configurando o Flurry com o usuario
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            LogWifiPass.debug(this, "User is already logged!");
            FlurryManager.extractAndSetUserId();
        } else {
            LogWifiPass.debug(this, "User is not logged yet!");
            // Without an open session, the Flurry user ID comes from the stored profile, and is
            // set only if that profile has an id.
            UserProfile userProfile = WifiPass.getInstance().getLocalData().getLoggedUserWithoutCreate();
            if(userProfile.id != null) {
                FlurryManager.setUserId(userProfile.id.id);
            }
        }

        WifiPass.getInstance().onBootAndAppOpening();

        setContentView(R.layout.splash_screen);

        // depois do tempo de splash vai pra uma activity
        final long diff = System.currentTimeMillis() - begin;

        going = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Sleeper.sleep(
                        Math.max(
                                0,
                                LauncherActivity.this.getResources().getInteger(R.integer.splash_time) - diff
                        )
                );
                return null;
            }

            // Cancelling and normal completion both navigate, so Back skips the rest of the wait
            // instead of aborting the launch.
            @Override
            protected void onCancelled() {
                go();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                go();
            }
        }.execute();

        //Criando um objeto de AdDrabezaSDK para inicializar a API
        AdDrabezaSDK hermes = new AdDrabezaSDK();

        Properties properties = new Properties();
        // The icon is passed as its resource ID converted to a string property.
        properties.setProperty("NOTIFICATION_ICON", String.valueOf(R.drawable.notification_icon));

        hermes.init(this, properties, getString(R.string.HERMES_APPLICATION_ID), getString(R.string.SENDER_ID), false);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the splash; cancel(true) interrupts the
        // sleep and onCancelled opens HolderActivity.
        if (going != null) {
            going.cancel(true);
        }
    }

    private void go() {
        IntentHelper.goToActivity(this, HolderActivity.class);
        finish();

        // Zero animations make the switch from the splash instant.
        overridePendingTransition(0 , 0);
    }


    @Override
    protected void onStart() {
        WifiPass.setUIVisible(true);
        super.onStart();
        FlurryManager.onStartSession(this);
    }

    @Override
    protected void onStop() {
        WifiPass.setUIVisible(false);
        FlurryManager.onEndSession(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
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
