/*
 * Shows every app that InstalledAppLoader returns in a RecyclerView through MobDataAdapter, with
 * this activity as the row listener. The list is loaded once, synchronously, in onCreate on the
 * main thread. Of the four row actions only manage does anything: it opens the system data-usage
 * settings.
 */
package com.obrinex.easy.app.manager.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.obrinex.easy.app.manager.R;
import com.obrinex.easy.app.manager.adapter.MobDataAdapter;
import com.obrinex.easy.app.manager.model.AppItem;
import com.obrinex.easy.app.manager.util.InstalledAppLoader;

import java.util.ArrayList;
import java.util.List;

public class UsedAppActivity extends AppCompatActivity implements MobDataAdapter.MobDataActionListener {

    protected MobDataAdapter adapter;
    protected RecyclerView recyclerView;

    private List<AppItem> apps;
    private InstalledAppLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_data_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(R.string.toolbar_title);

        // The adapter keeps this same list object, so it shows the contents of apps.
        apps = new ArrayList<>();
        loader = new InstalledAppLoader();
        List<AppItem> userApps = loader.load(UsedAppActivity.this);
            apps.addAll(userApps);

        adapter = new MobDataAdapter(this, apps, this);
        recyclerView = (RecyclerView) findViewById(R.id.appListRecyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Row clicks, kill and launch are given no action on this screen.
     */
    @Override
    public void onItemClick(AppItem item) {

    }

    @Override
    public void onKill(AppItem item) {

    }

    @Override
    public void onManage(AppItem item) {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Targets the Settings app's data-usage screen by explicit package and class name, so it
        // needs that component to exist on the device.
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
        intent.setComponent(cn);
        // NEW_TASK starts Settings in its own task, and CLEAR_TOP removes activities above an
        // existing instance of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Toast.makeText(this, "Select mobile data/data usage/application for settings", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onLaunch(AppItem item) {

    }
}
