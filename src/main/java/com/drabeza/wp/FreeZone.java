package com.drabeza.wp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.bean.InitObject;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.wp.api.aws.S3API;
import com.drabeza.wp.api.fz.FreeZoneAPI;
import com.drabeza.wp.api.generic.Clients3GoogleAPI;
import com.drabeza.wp.api.maps.MapsAPI;
import com.drabeza.wp.bo.locator.Locator;
import com.drabeza.wp.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Application of the FreeZone line: the context that the DAOs, APIs and notifications reach
 * through getInstance().
 */
public class FreeZone extends WifiPass {

    private static FreeZone instance;

    /**
     * One location discovery at a time, however many screens start.
     */
    private static final AtomicBoolean DISCOVERING = new AtomicBoolean(false);

    /**
     * Returns null until the application has its context.
     */
    public static FreeZone getInstance() {
        return instance;
    }

    /**
     * The instance is set as soon as it has a context: the host may make the manifest's receivers
     * before onCreate (Robolectric does), and their static Orwell fields open the DAOs with it.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FreeZoneAPI.setServerUrl(getString(R.string.fz_server_url));
        MapsAPI.setServerUrl(getString(R.string.maps_server_url));
        S3API.setServerUrl(getString(R.string.aws_s3_server_url));
        Clients3GoogleAPI.setGenerate204Url(getString(R.string.generate_204_url));
        initHermes();
    }

    /**
     * Starts the Hermes SDK: its install stores the userId that the sync and connection-log jobs
     * send. The backend's URL is a setting, kept as given (no switch to HTTPS).
     */
    private void initHermes() {
        Config.urlHermesProd = getString(R.string.hermes_url);
        InitObject initObject = new InitObject();
        initObject.setContext(this);
        initObject.setHermesApplicationId(getString(R.string.HERMES_APPLICATION_ID));
        initObject.setSenderId(getString(R.string.SENDER_ID));
        initObject.setSandbox(isDebugMode());
        initObject.setUseGooglePlayCampaign(true);
        HermesSDKFactory.getHermesSDK().init(initObject);
    }

    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.wtf(this, e);
            return 0;
        }
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public boolean isTablet() {
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Asks the providers for a fresh position on a worker thread, so that the screens' later
     * Locator.getLastKnownLocation() calls find a recent one.
     */
    public static void startDiscoverBestLocation(Activity activity) {
        final Context context = activity.getApplicationContext();
        if (DISCOVERING.compareAndSet(false, true)) {
            Thread discovery = new Thread() {
                @Override
                public void run() {
                    try {
                        new Locator(context).discoverCurrentLocation();
                    } finally {
                        DISCOVERING.set(false);
                    }
                }
            };
            discovery.setDaemon(true);
            discovery.start();
        }
    }
}
