/*
 * Supplies RecyclerView rows for the mobile-data screen and narrows them with a search on the
 * label. Two lists back it: apps, kept as the caller passed it, and filteredApps, the visible
 * rows. They start as the same object, and only publishResults replaces filteredApps. Row and
 * button clicks pass the row's AppItem to a MobDataActionListener, and the checkbox writes the
 * item's hidden flag. Unlike AppListAdapter, it has no accessor for the full list.
 */
package com.obrinex.easy.app.manager.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinex.easy.app.manager.R;
import com.obrinex.easy.app.manager.model.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter of UsedAppActivity, the mobile-data screen. It uses the mob_data_row_item layout,
 * with the same search filtering as AppListAdapter.
 */
public class MobDataAdapter  extends RecyclerView.Adapter implements Filterable {

    private MobDataActionListener listener;
    /**
     * Never replaced after construction; every search scans this list.
     */
    private List<AppItem> apps;
    /**
     * What the rows show; the item count, binds and row clicks all read from it.
     */
    private List<AppItem> filteredApps;
    private Context appContext;
    private PackageManager packageManager;
    public MobDataAdapter(Context context, List<AppItem> apps, MobDataActionListener listener) {

        appContext = context;
        this.listener = listener;
        this.apps = apps;
        this.filteredApps = apps;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds MobDataViewHolder.
        onBindViewHolder((MobDataViewHolder) holder, position);
    }

    public MobDataAdapter.MobDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mob_data_row_item, parent, false);
        return new MobDataViewHolder(convertView);
    }

    /**
     * Handlers built here capture position, the row's index in filteredApps at bind time, and read
     * the list again when clicked.
     */
    public void onBindViewHolder(MobDataViewHolder holder, final int position) {
        AppItem app = filteredApps.get(position);

        holder.nameView.setText(app.getLabel());
        holder.checkBox.setChecked(filteredApps.get(position).isHidden());
        // The tag lets the click handler reach the AppItem from the view alone.
        holder.checkBox.setTag(filteredApps.get(position));

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                AppItem app = (AppItem) cb.getTag();

                // The new checked state goes into the hidden flag, so the next bind shows it
                // again.
                app.setHidden(cb.isChecked());
                filteredApps.get(position).setHidden(cb.isChecked());
                Toast.makeText(
                        v.getContext(),"Clicked on Checkbox: " + cb.getText() + " is "+ cb.isChecked(),Toast.LENGTH_LONG).show();
            }
        });

        holder.killButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onKill(filteredApps.get(position));

            }
        });

        holder.manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onManage(filteredApps.get(position));
            }
        });

        // The launch button's visibility is never changed here. Only the click handler depends on
        // launchable, and a reused row drops the handler of the app it showed before.
        if (app.launchable == true) {
            holder.launchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLaunch(filteredApps.get(position));
                }
            });
        } else {
            holder.launchButton.setOnClickListener(null);
        }


        try {
            // A package that cannot be resolved throws, and the row shows the default icon.
            Drawable icon = packageManager.getApplicationIcon(app.packageName);
            holder.iconView.setImageDrawable(icon);
        } catch (Exception e) {
            holder.iconView.setImageDrawable(packageManager.getDefaultActivityIcon());
        }
    }

    @Override
    public int getItemCount() {
        // Follows filteredApps, so a search shortens the list.
        return filteredApps.size();
    }


    /**
     * Each callback receives the AppItem of a row: onItemClick fires for the row itself, and the
     * other three for its kill, manage and launch buttons.
     */
    public interface MobDataActionListener {
        void onItemClick(AppItem item);
        void onKill(AppItem item);
        void onManage(AppItem item);
        void onLaunch(AppItem item);
    }

    /**
     * Finds the row's child views once, when the holder is built.
     */
    public class MobDataViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView detailsView;
        public ImageView iconView;
        public TextView manageButton;
        public TextView killButton;
        public TextView launchButton;
        public CheckBox checkBox;

        public MobDataViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            manageButton = (TextView) itemView.findViewById(R.id.manage);
            killButton = (TextView) itemView.findViewById(R.id.kill);
            launchButton = (TextView) itemView.findViewById(R.id.lunch);
            detailsView = (TextView) itemView.findViewById(R.id.details);
            iconView = (ImageView) itemView.findViewById(R.id.thumbnail);
            checkBox = (CheckBox) itemView.findViewById(R.id.chkSelected);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked row is read from filteredApps at the index
                    // getAdapterPosition() returns.
                    listener.onItemClick(filteredApps.get(getAdapterPosition()));

                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        // Builds a fresh Filter on every call. Each assigns filteredApps in publishResults, on the
        // main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Called on the Filter's worker thread, and only apps is read here.
                String charString = charSequence.toString();
                List<AppItem> result;
                // An empty query returns apps itself, the full list.
                if (charString.isEmpty()) {
                    result = apps;
                } else {
                    List<AppItem> filteredList = new ArrayList<>();
                    // Each query starts again from apps and compares lowercase on both sides, so a
                    // query of MAPS matches a label such as Street Maps.
                    for (AppItem app : apps) {

                        // case-insensitive match on the app label
                        if (app.getLabel().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(app);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredApps = (ArrayList<AppItem>) filterResults.values;
                // Rebinding every row refreshes the positions that the click handlers captured.
                notifyDataSetChanged();
            }
        };
    }


}
