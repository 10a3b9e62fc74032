/*
 * Shows one filtered list of installed apps in a RecyclerView, with each concrete subclass
 * choosing the filter through getFilterType. setup must run before the view is created so that the
 * adapter exists, and it also supplies the listener that onKill forwards to. Once the view is
 * created, LoadAppsTask scans installed packages on a worker thread into the shared AppInfoList.
 * Back on the main thread it sorts that list and copies a snapshot into the list the adapter
 * displays. Launch, kill and manage actions from the adapter arrive through the AppActionListener
 * callbacks.
 */
package com.obrinex.easy.app.manager.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinex.easy.app.manager.R;
import com.obrinex.easy.app.manager.adapter.AppListAdapter;
import com.obrinex.easy.app.manager.adapter.AppListAdapter.AppActionListener;
import com.obrinex.easy.app.manager.model.AppInfoList;
import com.obrinex.easy.app.manager.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AppListFragment extends Fragment implements AppActionListener {

    /**
     * Scan buffer filled by LoadAppsTask on a worker thread and read on the main thread;
     * AppInfoList synchronizes each of its calls.
     */
    private AppInfoList appList;
    protected AppListAdapter adapter;
    protected RecyclerView recyclerView;
    private AppSelectListener listener;
    /**
     * The list handed to the adapter in setup; it stays the same object and is only refilled by
     * setApps, so the adapter sees new contents after a change notification.
     */
    private List<AppItem>apps;

    /**
     * Stored under "section_number" by the constructor; the shown subclasses return constants, so
     * calling it before their own constructors have run still yields the right value.
     */
    public abstract int getSectionNumber();
    /**
     * Selects the branch in collectApps: 0 user apps, 1 browsers, 2 games, 3 system apps; any
     * other value leaves the scan empty, so the shown list never changes.
     */
    public abstract int getFilterType();
    public AppListFragment() {
        super();
        Bundle args = new Bundle();
        args.putInt("section_number", getSectionNumber());
        setArguments(args);
        appList = new AppInfoList();
        this.apps=new ArrayList<>();
    }
    /**
     * Must be called before onCreateView, otherwise a null adapter is attached to the
     * RecyclerView; the listener set here is required by onKill.
     */
    public void setup(Context context, AppSelectListener listener) {
        this.adapter = new AppListAdapter(context, apps, this);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_main, container, false);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.appListRecyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(adapter);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and later the thread pool executor lets this scan run alongside other
            // AsyncTasks instead of queuing behind them on the default serial executor.
            new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadAppsTask().execute();
        }
    }

    /**
     * Starts another scan the same way onViewCreated does; its result replaces the shown list only
     * if the scan succeeds with at least one app.
     */
    public void loadApps() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadAppsTask().execute();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i("TN","onResumeFragment()");

    }

    public AppListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onItemClick(AppItem app){

    }

    @Override
    public void onLaunch( AppItem appItem) {
        // getLaunchIntentForPackage returns null for packages with no launcher activity, in which
        // case the tap does nothing.
        Intent intent=getActivity().getPackageManager().getLaunchIntentForPackage(appItem.packageName);
        if(null!=intent) {
            startActivity(intent);
        }
    }

    @Override
    public void onKill(final AppItem app) {
        // Nothing is killed here; the app is handed to the AppSelectListener from setup, so
        // calling this before setup throws a NullPointerException.
        listener.onAppSelected(app);
    }

    @Override
    public void onManage(AppItem appItem) {
        // Opens the system app details screen for the package, addressed with a package: URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", appItem.packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Returns the labels, not package names, of every activity that can open an http web address.
     * The scan later treats any app whose label matches one of them as a browser, so an app that
     * merely shares a browser's label is grouped with the browsers. A null label becomes an empty
     * string.
     */
    private List<String>getBrowserLabels(Context context){
        List<String> labels=new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("http://www.google.com"));
        // Matches all resolving activities, not only default ones.
        List<ResolveInfo> list = pm.queryIntentActivities(browserIntent, PackageManager.MATCH_ALL);
        String label;
        for (ResolveInfo rInfo : list) {
            CharSequence loaded = rInfo.loadLabel(context.getPackageManager());
            label=null!=loaded?loaded.toString():"";
            labels.add(label);
        }
        return labels;
    }
    /**
     * Receives the apps the user asks to kill; supplied by whoever calls setup.
     */
    public interface AppSelectListener {
        void onAppSelected(AppItem app);
    }
    /**
     * Uses no real parameters or progress values; the result is the exception that stopped the
     * scan, or null on success. doInBackground runs on a worker thread and onPostExecute on the
     * main thread.
     */
    class LoadAppsTask extends AsyncTask<String, String, Exception> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Exception doInBackground(String... params) {
            return collectApps(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(Exception result) {
            publishResults(result);

        }

        /**
         * Clears the shared list and refills it according to getFilterType. Any exception, such as
         * a NameNotFoundException for one package or a null activity after the fragment detaches,
         * ends the whole scan. That exception is returned, leaving a partial list that
         * publishResults ignores.
         */
        protected Exception collectApps(String... params) {

            appList.clearApps();
            try {

                PackageManager packageManager = getActivity().getPackageManager();
                // Flags 0 request only basic package info; the ApplicationInfo is fetched
                // separately for each package below.
                List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
                String ownPackageName = getActivity().getPackageName();
                // Computed once per scan so that each per-app browser check below is only a list
                // lookup.
                List<String> browserLabels= getBrowserLabels(getActivity());
                // Filter 0: non-system apps, excluding this app, browsers and apps with the
                // FLAG_IS_GAME flag.
                if(getFilterType()==0){
                    for (PackageInfo pinfo : packageInfos) {
                        ApplicationInfo info = packageManager.getApplicationInfo(pinfo.packageName, 0);
                        if (((info.flags & ApplicationInfo.FLAG_SYSTEM) != 1) && ((info.flags & ApplicationInfo.FLAG_IS_GAME) != ApplicationInfo.FLAG_IS_GAME) && (!info.packageName.equals(ownPackageName))){

                            if ((!browserLabels.contains(info.loadLabel(packageManager).toString())) ) {
                                AppItem appItem = new AppItem();
                                CharSequence label = info.loadLabel(packageManager);
                                appItem.packageName =info.packageName;
                                appItem.info = info;
                                appItem.label = label.toString();
                                appItem.visible = true;
                                appList.addApp(appItem);
                            }
                        }
                    }
                }
                else if(getFilterType()==1) {
                    // Filter 1: any app, system or not, whose label matches a browser label,
                    // excluding this app.
                    for (PackageInfo pinfo : packageInfos) {
                        ApplicationInfo info = packageManager.getApplicationInfo(pinfo.packageName, 0);
                        if (! (info.packageName.equals(ownPackageName))) {

                            if ((browserLabels.contains(info.loadLabel(packageManager).toString()))) {
                                AppItem appItem = new AppItem();
                                CharSequence label = info.loadLabel(packageManager);
                                appItem.packageName = info.packageName;
                                appItem.info = info;
                                appItem.label =label.toString();
                                appItem.visible = true;
                                appList.addApp(appItem);
                            }
                        }
                    }

                }
                else if(getFilterType()==2){
                    // Filter 2: every app except this one whose flags include FLAG_IS_GAME.
                    for (PackageInfo pinfo : packageInfos) {
                        ApplicationInfo info = packageManager.getApplicationInfo(pinfo.packageName, 0);

                        if ((!info.packageName.equals(ownPackageName)) ) {
                            if (((info.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME) ) {
                                AppItem appItem = new AppItem();
                                CharSequence label = info.loadLabel(packageManager);
                                appItem.packageName =info.packageName;
                                appItem.info = info;
                                appItem.label = label.toString();
                                appItem.visible = true;
                                appList.addApp(appItem);
                            }
                        }
                    }
                }
                else if(getFilterType()==3){
                    // Filter 3: system-flagged apps other than this app and the browsers; those
                    // without a launch intent are kept but marked as not launchable.
                    for (PackageInfo pinfo : packageInfos) {
                        ApplicationInfo info = packageManager.getApplicationInfo(pinfo.packageName, 0);
                        if ((!info.packageName.equals(ownPackageName))&& (!browserLabels.contains(info.loadLabel(packageManager).toString()))  ) {
                            if (((info.flags & ApplicationInfo.FLAG_SYSTEM) == 1) ) {
                                AppItem appItem = new AppItem();
                                CharSequence label = info.loadLabel(packageManager);
                                appItem.packageName =info.packageName;
                                appItem.info = info;
                                appItem.label = label.toString();
                                appItem.visible = true;
                                // launchable stays at its default of true in every other filter.
                                Intent intent=packageManager.getLaunchIntentForPackage(appItem.packageName);
                                if(null==intent){
                                    appItem.launchable=false;
                                }
                                appList.addApp(appItem);
                            }
                        }
                    }
                }


            } catch (Exception e) {
                return e;
            }

            return null;
        }

        protected void publishResults(Exception result) {
            super.onPostExecute(result);
            // An empty or failed scan leaves the previously shown list untouched.
            if (result == null && appList != null && appList.getSize() > 0) {
                // Order 0 selects AppComparator with sortOrder 100, which scales each comparison
                // by 100 without changing its sign, so items sort ascending by label.
                appList.sortApps(0,100);
                // A copy is published so that later scans, which clear appList, do not alter what
                // the adapter shows.
                setApps(appList.snapshot());
            }
        }
    }
    /**
     * Replaces the contents of the adapter's list in place, and a null argument is ignored. If
     * setup has not run yet, the items are still stored and the adapter built later starts with
     * them.
     */
    protected void setApps(ArrayList<AppItem> apps) {
        if (apps != null) {
            this.apps.clear();
            this.apps.addAll(apps);
            if (adapter != null ) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
