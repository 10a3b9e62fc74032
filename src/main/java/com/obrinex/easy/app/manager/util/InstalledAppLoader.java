/*
 * Builds the list for the mobile-data screen from every package the PackageManager reports. It
 * keeps those without the system flag, other than this app, and wraps each as a visible AppItem
 * with its loaded label. The result is sorted and returned as a copy; with the sample apps,
 * Calculator, Chess, Notes and Web are kept and Phone Service is dropped.
 */
package com.obrinex.easy.app.manager.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obrinex.easy.app.manager.model.AppInfoList;
import com.obrinex.easy.app.manager.model.AppItem;

import java.util.List;

/**
 * Lists the installed user apps (not system apps, not this app) for the mobile-data screen, sorted
 * by label as the app tabs are.
 */
public class InstalledAppLoader {

    public List<AppItem> load(Context context) {
        AppInfoList appList = new AppInfoList();
        PackageManager packageManager = context.getPackageManager();
        for (PackageInfo pinfo : packageManager.getInstalledPackages(0)) {
            ApplicationInfo info = pinfo.applicationInfo;
            // FLAG_SYSTEM is bit 0, so the masked value is 0 or 1 and only apps carrying the flag
            // fail; the second test drops this app's own package.
            if (((info.flags & ApplicationInfo.FLAG_SYSTEM) != 1) && (!info.packageName.equals(context.getPackageName()))) {
                AppItem appItem = new AppItem();
                appItem.packageName = info.packageName;
                appItem.info = info;
                appItem.label = info.loadLabel(packageManager).toString();
                appItem.visible = true;
                appList.addApp(appItem);
            }
        }
        // Order 0 is the only order that sorts, and the positive 100 gives ascending labels.
        appList.sortApps(0, 100);
        // The copy means callers can change the returned list without touching appList.
        return appList.snapshot();
    }
}
