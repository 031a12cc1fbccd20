package com.drabeza.wp.io.wpserver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Builds a per-device user id once per process and caches it.
 */
public class UserLocalIdentification {

    private static String userIdCached;

    private UserLocalIdentification() {
    }

    /**
     * Synchronized so concurrent first calls compute and store the id only once.
     */
    public static synchronized String getUserId(Context context) {
        if (userIdCached == null) {
            String id = null;

            // 1st strategy: use Google account to generate userID

            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType("com.google");

            if (accounts == null || accounts.length == 0) {
                // no Google account, fall back to any account
                accounts = am.getAccounts();
            }

            if (accounts != null && accounts.length > 0) {
                // user has an account configured...
                Account account = accounts[0];
                // The first account name is used as the id, so it changes if account order
                // changes.
                id = account.name;
            } else {
                // 2nd strategy, user does not have an account configured,
                // so we are going to generate a unique ID using DEVICE INFO
                id = getDeviceImei(context);

                if (id == null || "".equals(id)) {
                    // 3rd strategy: Unique Hash from build data
                    id = String.format("%d", String.format("%s.%s.%s%s", Build.FINGERPRINT, Build.DEVICE, Build.CPU_ABI, Build.ID).hashCode());
                }
            }

            userIdCached = id;
        }
        return userIdCached;
    }

    public static String getDeviceImei(Context context) {
        // getDeviceId may return null on devices without telephony, which leads to the build-data
        // fallback.
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
