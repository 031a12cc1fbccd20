package com.drabeza.admovilesdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drabeza.admovilesdk.bean.MID;
import com.drabeza.admovilesdkandroid.R;
import com.drabeza.hermes.sdk.impl.util.openudid.OpenUDID_manager;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Classe de inicialização de dados do dispositivo utilizados como propriedades
 * de um objeto MID.
 */
public class DeviceInformation {

    private MID mid;

    /**
     * O objeto de informações sobre o dispositivo.
     *
     * @param context contexto
     * @param mid     dados do dispositivo
     */
    public DeviceInformation(Context context, MID mid) {
        this.mid = mid;
    }

    /**
     * O objeto de informações sobre o dispositivo.
     */
    public DeviceInformation() {

    }

    /**
     * Define o gestor de telefonia usado na coleta dos dados.
     *
     * @param telephonyManager gestor de telefonia do Android
     */
    public void init(TelephonyManager telephonyManager) {
        DeviceInformation.telephonyManager = telephonyManager;
    }

    /**
     * Coleta e carrega dados do dispositivo no objeto MID e retorna o mesmo para uso.
     *
     * @param context    contexto
     * @param homolog    sandbox
     * @param extraInfos informações extras
     * @return objeto do tipo MID
     */
    public MID getData(Context context, boolean homolog, Map extraInfos) {

        // The MID from the constructor is reused, so repeated calls fill and return the same
        // object.
        if (mid == null) {
            mid = new MID();
        }

        // The manager is static and shared by all instances: once set, by init or by the first
        // getData, it is reused.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        PackageManager pm = context.getPackageManager();

        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        // The WebView is created only to read the default user agent string.
        WebView wv = new WebView(context);
        WebSettings ws = wv.getSettings();

        // Sync runs before isInitialized is checked below; if that check fails, the OpenUDID is
        // left unset.
        OpenUDID_manager.sync(context);
        mid.setAppVersion(packageInfo.versionName);
        try {
            mid.setIMEI(telephonyManager.getDeviceId());
        } catch (SecurityException e) {
            // Current platforms refuse the device id to ordinary apps; the IMEI is then left unset.
        }
        // Takes the text after the first "_", so "pt_BR" gives "BR". With no "_", indexOf is -1
        // and the whole string is kept, so "pt" stays "pt".
        mid.setCountry(Locale.getDefault().toString().substring((Locale.getDefault().toString().indexOf("_") + 1)));
        mid.setDevice(Build.MODEL);
        mid.setSystemVersion(Build.VERSION.SDK_INT);
        mid.setNanotime(Build.TIME);
        mid.setTimezone(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        mid.setSystemName("Android");
        mid.setManufacturer(Build.MANUFACTURER);
        // The SDK_VERSION resource must hold an integer or parseInt throws.
        mid.setSdkVersion(Integer.parseInt(context.getString(R.string.SDK_VERSION)));
        mid.setWebViewUserAgent(ws.getUserAgentString());
        mid.setHomolog(homolog);

        // "pt_BR" gives "pt"; without a region the display name of the language is stored instead
        // of a code.
        if (java.util.Locale.getDefault().toString().contains("_")) {
            mid.setLanguage(java.util.Locale.getDefault().toString().substring(0, java.util.Locale.getDefault().toString().indexOf("_")));
        } else {
            mid.setLanguage(java.util.Locale.getDefault().getDisplayLanguage());
        }

        if (OpenUDID_manager.isInitialized()) {
            mid.setOpenUDID(OpenUDID_manager.getOpenUDID());
        }

        // Null extras leave any user details already on the MID untouched.
        if (extraInfos != null) {
            mid.setUserDetails(extraInfos);
        }

        return mid;
    }

    private static TelephonyManager telephonyManager;

}
