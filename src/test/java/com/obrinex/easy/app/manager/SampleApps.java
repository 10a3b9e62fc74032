/*
 * Puts five apps into Robolectric's shadow package manager and lets the tests and StartApp wait
 * for the app's background loading and read the rows a tab shows. install registers each package
 * with a main activity and adds a launcher filter or an http view filter as asked. These filters
 * decide whether a row gets a launch button and whether an app counts as a browser. idleUntil
 * alternates running the main looper with checking the AsyncTask pool, so results posted back from
 * background work are on screen before a test reads it.
 */
package com.obrinex.easy.app.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrinex.easy.app.manager.adapter.AppPagerAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Sample apps for Robolectric's package manager, which holds none but this app, and the reading of
 * the screen that StartApp and the tests share.
 */
public final class SampleApps {

    /** Two user apps, a browser, a game and a system app without a launch intent. */
    public static void installAll() {
        install("com.example.notes", "Notes", 0, true, false);
        install("com.example.calculator", "Calculator", 0, true, false);
        install("com.example.web", "Web", 0, true, true);
        install("com.example.chess", "Chess", ApplicationInfo.FLAG_IS_GAME, true, false);
        install("com.example.phone", "Phone Service", ApplicationInfo.FLAG_SYSTEM, false, false);
    }

    /**
     * nonLocalizedLabel lets loadLabel return label without a string resource.
     */
    public static void install(String pkg, String label, int flags, boolean launchable, boolean browser) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The activity is added even for apps that are not launchable, so the filters below have a
        // component to attach to.
        pm.addActivityIfNotPresent(main);
        if (launchable) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // With this filter, getLaunchIntentForPackage resolves to pkg.Main.
            pm.addIntentFilterForActivity(main, filter);
        }
        if (browser) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addDataScheme("http");
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /** Runs the main looper until the AsyncTask pool is idle and done holds, for 10 s at most. */
    public static void idleUntil(BooleanSupplier done) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // A busy or queued task may still post results, so the condition counts only once the
            // pool is empty.
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && done.getAsBoolean()) {
                // Runs anything posted while the check ran, such as a finished task's result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                // Gives background threads time to progress before the looper is run again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    public static void idle() {
        idleUntil(() -> true);
    }

    /** The RecyclerView of the tab that the ViewPager shows. */
    public static RecyclerView currentList(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.container);
        // The fragment the adapter gives for the current page has the RecyclerView as its root
        // view.
        return (RecyclerView) ((AppPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The labels of the rows that list shows. */
    public static List<String> rows(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        // Only rows the RecyclerView has laid out are child views, so rows off screen are not
        // read.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return labels;
    }

    /** The view with this id in the row labelled label. */
    public static View rowView(RecyclerView list, String label, int id) {
        // A label not shown gives index -1; getChildAt then returns null and the call throws.
        return list.getChildAt(rows(list).indexOf(label)).findViewById(id);
    }
}
