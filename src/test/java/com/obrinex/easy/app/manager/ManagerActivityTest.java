/*
 * Drives ManagerActivity through Robolectric with the sample apps installed. Each test starts from
 * a fresh activity, picks a tab, searches or clicks a row's button, then checks the rows shown,
 * the intents started, the toasts or the packages handed to the ActivityManager. Lists load off
 * the main thread, so every step that changes what is shown is followed by SampleApps.idle or
 * idleUntil before the rows are read. The helpers read only rows that are laid out, which is why
 * the screen is made tall.
 */
package com.obrinex.easy.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.obrinex.easy.app.manager.activity.ManagerActivity;
import com.obrinex.easy.app.manager.activity.UsedAppActivity;
import com.obrinex.easy.app.manager.adapter.AppPagerAdapter;
import com.obrinex.easy.app.manager.fragment.AppListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One test a job of the app, started as ManagerActivity with the sample apps installed, on a screen
 * tall enough to show every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ManagerActivityTest {

    private ActivityController<ManagerActivity> controller;
    private ManagerActivity activity;

    @Before
    public void start() {
        // Installed before the activity is built, so its first load already sees them.
        SampleApps.installAll();
        controller = Robolectric.buildActivity(ManagerActivity.class).setup();
        activity = controller.get();
        // The tabs fill their lists in the background; without this wait the first rows() could be
        // empty.
        SampleApps.idle();
    }

    private List<String> rows() {
        return SampleApps.rows(SampleApps.currentList(activity));
    }

    /**
     * Selecting a tab makes it load, so the rows are read only after the wait.
     */
    private List<String> tab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        SampleApps.idle();
        return rows();
    }

    private View row(String label, int id) {
        return SampleApps.rowView(SampleApps.currentList(activity), label, id);
    }

    private void click(String label, int id) {
        row(label, id).performClick();
    }

    /**
     * Matches the visible text of the string resource across the whole window and takes the first
     * match; it throws if nothing shows that text.
     */
    private View button(int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private SearchView search(String query) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The SearchView exists only once the menu item is expanded; setQuery with false filters
        // without submitting.
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQuery(query, false);
        return searchView;
    }

    private ShadowActivityManager activityManager() {
        return shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
    }

    @Test
    public void startShowsTitleTabsAndButtons() {
        assertEquals("App Manager", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("USER", "BROWSER", "GAME", "SYSTEM"), titles);
        assertTrue(button(R.string.kill_all).isShown());
        assertTrue(button(R.string.mobile_data).isShown());
    }

    @Test
    public void userTabListsUserAppsSortedByLabel() {
        // Notes is installed before Calculator, so this order comes from the sort; Web, Chess and
        // Phone Service go to their own tabs.
        assertEquals(Arrays.asList("Calculator", "Notes"), rows());
    }

    @Test
    public void browserTabListsBrowsers() {
        assertEquals(Arrays.asList("Web"), tab(1));
    }

    @Test
    public void gameTabListsFlaggedApps() {
        assertEquals(Arrays.asList("Chess"), tab(2));
    }

    @Test
    public void systemTabListsSystemAppsWithoutLaunchButtonWhenNotLaunchable() {
        // Notes has a launcher filter and Phone Service none, so only the second launch button is
        // hidden, still keeping its space.
        assertEquals(View.VISIBLE, row("Notes", R.id.lunch).getVisibility());
        assertEquals(Arrays.asList("Phone Service"), tab(3));
        assertEquals(View.INVISIBLE, row("Phone Service", R.id.lunch).getVisibility());
    }

    @Test
    public void aSystemBrowserIsABrowserAndNotASystemApp() {
        SampleApps.install("com.example.sysweb", "Sys Web", ApplicationInfo.FLAG_SYSTEM, true, true);
        // A new activity is needed because the one from start loaded before Sys Web was installed;
        // the browser filter wins over the system flag, and Sys Web sorts before Web.
        activity = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        SampleApps.idle();
        assertEquals(Arrays.asList("Sys Web", "Web"), tab(1));
        assertEquals(Arrays.asList("Phone Service"), tab(3));
    }

    @Test
    public void searchFiltersRowsByLabelAndBackClosesItBeforeLeaving() {
        SearchView searchView = search("NOT");
        // "NOT" matching Notes shows that the filter ignores case.
        SampleApps.idleUntil(() -> rows().size() == 1);
        assertEquals(Arrays.asList("Notes"), rows());
        searchView.setQuery("", false);
        SampleApps.idleUntil(() -> rows().size() == 2);
        assertEquals(Arrays.asList("Calculator", "Notes"), rows());

        // The first back press only collapses the search; the second finishes the activity.
        activity.onBackPressed();
        assertTrue(searchView.isIconified());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void killButtonKillsThatAppAndToasts() {
        click("Notes", R.id.kill);
        assertEquals("com.example.notes", activityManager().getBackgroundPackage());
        assertEquals("Memory is optimized", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void killAllKillsEveryAppOfTheTabDespiteTheSearch() {
        search("calc");
        SampleApps.idleUntil(() -> rows().size() == 1);
        button(R.string.kill_all).performClick();
        // Kill all shows its toast when it is done, so waiting for the toast waits for every kill.
        SampleApps.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The last app of the unfiltered, sorted list; the search shows Calculator alone.
        assertEquals("com.example.notes", activityManager().getBackgroundPackage());
        assertEquals("Memory is optimized", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manageButtonOpensAppDetails() {
        click("Notes", R.id.manage);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), intent.getData());
    }

    @Test
    public void launchButtonStartsTheApp() {
        click("Notes", R.id.lunch);
        assertEquals("com.example.notes.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkboxMarksTheAppHidden() {
        click("Notes", R.id.chkSelected);
        ViewPager pager = activity.findViewById(R.id.container);
        AppListFragment user = (AppListFragment) ((AppPagerAdapter) pager.getAdapter()).getItem(0);
        // Index 1 is Notes, since the adapter holds Calculator then Notes.
        assertTrue(user.getAdapter().getApps().get(1).isHidden());
        assertEquals("Clicked on Checkbox:  is true", ShadowToast.getTextOfLatestToast());
        click("Notes", R.id.chkSelected);
        assertFalse(user.getAdapter().getApps().get(1).isHidden());
        assertEquals("Clicked on Checkbox:  is false", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comingBackAfterAPauseReloadsTheTab() {
        SampleApps.install("com.example.maps", "Maps", 0, true, false);
        // Maps is installed after the first load, so it shows only if resuming loads the tab
        // again; it sorts between Calculator and Notes.
        controller.pause().resume();
        SampleApps.idleUntil(() -> rows().size() == 3);
        assertEquals(Arrays.asList("Calculator", "Maps", "Notes"), rows());
    }

    @Test
    public void mobileDataButtonListsInstalledAppsAndManageOpensDataUsage() {
        button(R.string.mobile_data).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsedAppActivity.class.getName(), started.getComponent().getClassName());

        UsedAppActivity used = Robolectric.buildActivity(UsedAppActivity.class, started).setup().get();
        RecyclerView list = used.findViewById(R.id.appListRecyclerView);
        // This list ignores the tabs: the browser and the game are here, the system app and this
        // app are not.
        assertEquals(Arrays.asList("Calculator", "Chess", "Notes", "Web"), SampleApps.rows(list));
        SampleApps.rowView(list, "Notes", R.id.manage).performClick();
        // Manage on this screen opens the data usage settings rather than the app details, with a
        // toast telling what to pick there.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(used).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Select mobile data/data usage/application for settings", ShadowToast.getTextOfLatestToast());
    }
}
