/*
 * Hosts four app-list tabs in a ViewPager and lets the user search them, stop one app, or stop
 * every app of the visible tab, then reports the change in available memory. onCreate builds the
 * pager adapter, hands this activity to each fragment as its selection listener, and links the
 * tabs. Selecting a tab stores that fragment's AppListAdapter in currentAdapter, which search
 * filtering and KillTask then read. onPause and onResume track pauseState, so a return after a
 * pause marks refreshPending and the next tab selection reloads that tab. Both stop paths read
 * availMem before and after calling ProcessKiller and show the difference in megabytes.
 */
package com.obrinex.easy.app.manager.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.obrinex.easy.app.manager.R;
import com.obrinex.easy.app.manager.adapter.AppListAdapter;
import com.obrinex.easy.app.manager.adapter.AppPagerAdapter;
import com.obrinex.easy.app.manager.fragment.AppListFragment;
import com.obrinex.easy.app.manager.fragment.BrowserAppsFragment;
import com.obrinex.easy.app.manager.fragment.ExtraAppsFragment;
import com.obrinex.easy.app.manager.fragment.SystemAppsFragment;
import com.obrinex.easy.app.manager.fragment.UserAppsFragment;
import com.obrinex.easy.app.manager.model.AppItem;
import com.obrinex.easy.app.manager.util.ProcessKiller;

import java.util.List;

public class ManagerActivity extends AppCompatActivity
        implements AppListFragment.AppSelectListener {

    private AppPagerAdapter pagerAdapter;
    private SearchView searchView;
    private ViewPager viewPager;
    private ActivityManager activityManager;

    /**
     * -1 until the first pause, 1 after onPause, and 2 once onResume has seen a pause; only the
     * step from 1 to 2 sets refreshPending.
     */
    private int pauseState = -1;
    /**
     * Set by onResume after a pause and cleared by onTabSelected once it has reloaded the selected
     * tab, so the reload waits for the next tab selection.
     */
    boolean refreshPending = false;

    // To store the current app adapter for accessing apps.
    AppListAdapter currentAdapter;
    /**
     * Stops every app of the current tab between a progress dialog and a memory toast;
     * onPreExecute and onPostExecute run on the main thread, doInBackground on a worker thread.
     */
    private class KillTask extends AsyncTask<Void, Void, Void> {

        ActivityManager.MemoryInfo memoryInfo;
        long memoryBefore;
        private ActivityManager activityManager;
        private ProgressDialog progressDialog;

        public KillTask(ManagerActivity context) {
            activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("killing is ongoing, please wait.");
            progressDialog.show();

            memoryInfo = new ActivityManager.MemoryInfo();
            // The reading goes through the activity's activityManager, which onCreate sets.
            ManagerActivity.this.activityManager.getMemoryInfo(memoryInfo);
            // availMem is in bytes, and dividing by 0x100000 (1,048,576) gives whole megabytes, so
            // 524,288,000 bytes reads as 500.
            memoryBefore = memoryInfo.availMem / 0x100000L;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // getApps returns the adapter's full list, not the filtered rows, so apps hidden by a
            // search are stopped too.
            List<AppItem> apps = currentAdapter.getApps();
            for (int i = 0; i < apps.size(); i ++) {
                AppItem app = apps.get(i);
                // A failure for one package is logged and the loop moves on to the next.
                try {
                    ProcessKiller.killBackgroundApp(ManagerActivity.this, app.packageName);
                } catch (Exception e) {
                    Log.d("FF", "Exception = " + e.getMessage());
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // The dialog may already be gone or its window detached, and any exception from
            // dismissing it is ignored.
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception ex) {
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            memoryInfo = new ActivityManager.MemoryInfo();
            ManagerActivity.this.activityManager.getMemoryInfo(memoryInfo);
            long memoryAfter = memoryInfo.availMem / 0x100000L;

            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception ex) {
            }

            // More than 1 MB must be gained to count as freed: 500 before and 502 after gives "2MB
            // is freed", while 501 after, or any drop, gives "Memory is optimized".
            long memoryDiff = memoryAfter - memoryBefore;
            if (memoryDiff > 1) {
                Toast.makeText(ManagerActivity.this, memoryDiff + "MB is freed", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ManagerActivity.this, "Memory is optimized", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keeps currentAdapter on the selected tab's list and carries out a reload that onResume
     * deferred.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Search and KillTask both use whichever adapter this last stored.
            currentAdapter = pagerAdapter.getAdapter(tab.getPosition());

            // loadApps runs on the fragment instance that the pager adapter holds, since getItem
            // returns the stored fragment rather than a new one.
            if (refreshPending) {
                ((AppListFragment) pagerAdapter.getItem(tab.getPosition()))
                        .loadApps();
                refreshPending = false;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }


    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist_manager_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(R.string.toolbar_title);

        activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        pagerAdapter = new AppPagerAdapter(getSupportFragmentManager());

        // The add order sets each tab's position, and getPageTitle names positions 0 to 3 as USER,
        // BROWSER, GAME and SYSTEM, so the order must keep matching those titles.
        pagerAdapter.addFragment(new UserAppsFragment(), "FRAG1");
        pagerAdapter.addFragment(new BrowserAppsFragment(), "FRAG2");
        pagerAdapter.addFragment(new ExtraAppsFragment(), "FRAG3");
        pagerAdapter.addFragment(new SystemAppsFragment(), "FRAG4");

        // attachListener reaches only fragments already added, so it has to follow the four
        // addFragment calls.
        pagerAdapter.attachListener(ManagerActivity.this, this);

        // Setup app view pager
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);


        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per pager page and takes each title from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        for (int i =0; i< tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each tab is tagged with its Integer index.
            tab.setTag(i);
        }
        // A selection made before this call is not reported to this listener.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first onResume after creation finds -1 and schedules nothing; only a resume that
        // follows onPause asks for a reload.
        if (pauseState == 1) {
            pauseState = 2;
            refreshPending = true;
        }

        // Runs on every resume and asks the ViewPager to refresh its pages.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseState = 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) searchMenuItem.getActionView();
        // Links the view to this activity's searchable configuration, taken from SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Both submit and each keystroke filter the current tab's rows by label, and returning
        // false leaves SearchView's own handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                currentAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                currentAdapter.getFilter().filter(newText);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // The search item expands its own action view, so its click is consumed here.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onAllTaskKillClick(View view) {
        // From Honeycomb on, the pool executor lets the task run beside other AsyncTasks instead
        // of waiting on the serial default; older versions use execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new KillTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new KillTask(this).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // While isIconified() is false, back closes the search view. Only after that does the
        // activity handle back.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    /*Kill Apps*/

    @Override
    public void onAppSelected(AppItem item) {
        // Unlike KillTask, the whole stop, including both memory readings, runs inside this
        // callback on the thread that calls it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("killing is ongoing, please wait.");
        progressDialog.show();


        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long memoryBefore = memoryInfo.availMem / 0x100000L;

        try {
            ProcessKiller.killBackgroundApp(ManagerActivity.this, item.packageName);
        } catch (Exception e) {
            Log.d("FF", "Exception = " + e.getMessage());
            e.printStackTrace();
        }

        ActivityManager.MemoryInfo memoryInfo2 = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo2);
        long memoryAfter = memoryInfo2.availMem / 0x100000L;
        try {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ex) {
        }

        // Here 1 MB already counts as freed: 500 before and 501 after gives "1MB is freed", while
        // no change or a drop gives "Memory is optimized".
        long memoryDiff = memoryAfter - memoryBefore;

        if (memoryDiff >= 1) {
            Toast.makeText(ManagerActivity.this, memoryDiff + "MB is freed", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ManagerActivity.this, "Memory is optimized", Toast.LENGTH_LONG).show();
        }
    }

    public void onShowMobDataClick(View view) {
        // Opens the mobile-data screen.
        startActivity(new Intent(this, UsedAppActivity.class));
    }
}
