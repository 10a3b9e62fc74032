/*
 * Checks the rules below the tabs on plain objects. It covers how AppComparator orders items and
 * what the sign of its argument does, and that AppInfoList sorts only for order 0 and hands out
 * copies. It also checks that ProcessKiller passes every package to the ActivityManager except
 * this app's own.
 */
package com.obrinex.easy.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.obrinex.easy.app.manager.model.AppInfoList;
import com.obrinex.easy.app.manager.model.AppItem;
import com.obrinex.easy.app.manager.util.AppComparator;
import com.obrinex.easy.app.manager.util.ProcessKiller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sorting, listing and killing rules that the tabs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds an item with only a package, a label and a bare ApplicationInfo, which is enough for
     * sorting and listing.
     */
    private static AppItem item(String packageName, String label) {
        AppItem item = new AppItem();
        item.packageName = packageName;
        item.info = new ApplicationInfo();
        item.info.packageName = packageName;
        item.label = label;
        return item;
    }

    @Test
    public void comparatorPutsAppPackageNameFirstSortsNullLabelsByPackageAndFollowsTheSign() {
        AppItem own = item("APP_PACKAGE_NAME", "zz");
        AppItem unlabelled = item("com.b", null);
        AppItem labelled = item("com.x", "a");
        List<AppItem> items = new ArrayList<>(Arrays.asList(unlabelled, labelled, own));
        items.sort(new AppComparator(100));
        // Ascending: the package named APP_PACKAGE_NAME comes first despite its label "zz", then
        // label "a", then the null label, compared by its package "com.b", which sorts after "a".
        assertEquals(Arrays.asList(own, labelled, unlabelled), items);
        items.sort(new AppComparator(-100));
        // A negative sign reverses the whole order, the first-place rule included.
        assertEquals(Arrays.asList(unlabelled, labelled, own), items);
    }

    @Test
    public void appInfoListSortsOnlyForOrderZeroAndSnapshotsACopy() {
        AppInfoList list = new AppInfoList();
        list.addApp(item("com.b", "b"));
        list.addApp(item("com.a", "a"));
        // Order 1 leaves the insertion order, so "b" stays first.
        list.sortApps(1, 100);
        assertEquals("b", list.snapshot().get(0).label);
        list.sortApps(0, 100);
        ArrayList<AppItem> snapshot = list.snapshot();
        assertEquals("a", snapshot.get(0).label);
        snapshot.clear();
        // Clearing the snapshot leaves the list's own two items in place.
        assertEquals(2, list.getSize());
    }

    @Test
    public void processKillerNeverKillsThisApp() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ProcessKiller.killBackgroundApp(context, context.getPackageName());
        // No kill is recorded for this app's own package.
        assertNull(shadowOf(manager).getBackgroundPackage());
        ProcessKiller.killBackgroundApp(context, "com.example.notes");
        assertEquals("com.example.notes", shadowOf(manager).getBackgroundPackage());
    }
}
