package com.drabeza.wp.favoriteapps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.drabeza.wp.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed app with its icon, ready to be shown as a shortcut.
 */
public class InstalledApp {

    private final String packageName;
    private final Drawable icon;

    public InstalledApp(String packageName, Drawable icon) {
        this.packageName = packageName;
        this.icon = icon;
    }

    /**
     * Loads the icons of the given packages; a package that is no longer installed is left out.
     */
    public static List<InstalledApp> loadIcons(Context context, List<String> packageNames) {
        PackageManager packageManager = context.getPackageManager();
        List<InstalledApp> apps = new ArrayList<InstalledApp>(packageNames.size());
        for (String packageName : packageNames) {
            try {
                apps.add(new InstalledApp(packageName, packageManager.getApplicationIcon(packageName)));
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.error(InstalledApp.class, e);
            }
        }
        return apps;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
