/*
 * Binds installed-app rows to a RecyclerView and filters them with a search on the label. The
 * adapter keeps two lists: apps, the full list from the caller, and filteredApps, the rows on
 * screen. Both start as the same object, and only the filter's publishResults replaces
 * filteredApps. Each row's kill, manage and launch buttons and the row click itself hand the
 * matching AppItem to an AppActionListener. getApps exposes the full list for callers that act on
 * every app whatever the search.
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

public class AppListAdapter extends RecyclerView.Adapter implements Filterable {

    private AppActionListener listener;
    /**
     * The caller's list, stored as passed; every search starts from it.
     */
    private List<AppItem> apps;
    /**
     * Rows, the item count and click lookups all index into this list.
     */
    private List<AppItem> filteredApps;
    private Context appContext;
    private PackageManager packageManager;
    public AppListAdapter(Context context, List<AppItem> apps,
                          AppActionListener listener) {

        appContext = context;
        this.listener = listener;
        this.apps = apps;
        this.filteredApps = apps;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Routes the untyped bind to the typed overload; the cast holds because onCreateViewHolder
     * only creates AppViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((AppViewHolder) holder, position);
    }

    public AppListAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_manage_row_item, parent, false);
        return new AppViewHolder(convertView);
    }

    /**
     * position is captured as final in the click handlers, so a click reads filteredApps at the
     * index the row had when it was last bound; notifyDataSetChanged after filtering rebinds every
     * row.
     */
    public void onBindViewHolder(AppViewHolder holder, final int position) {
        AppItem app = filteredApps.get(position);

            holder.nameView.setText(app.getLabel());
            holder.checkBox.setChecked(filteredApps.get(position).isHidden());
            // The tag carries the AppItem to the checkbox click handler, which receives only the
            // view.
            holder.checkBox.setTag(filteredApps.get(position));

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    AppItem app = (AppItem) cb.getTag();

                    // The checkbox state goes into the item's hidden flag, which the next bind
                    // reads back.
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

            // Launchable apps get a visible launch button, and others get INVISIBLE, which keeps
            // the button's space so the row layout does not shift.
            if (app.launchable == true) {
                holder.launchButton.setVisibility(View.VISIBLE);
                holder.launchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onLaunch(filteredApps.get(position));
                    }
                });
            } else {
                holder.launchButton.setVisibility(View.INVISIBLE);
            }

        /* Update application icon */
            try {
                // getApplicationIcon throws for a package it cannot resolve. In that case the
                // row shows the default icon.
                Drawable icon = packageManager.getApplicationIcon(app.packageName);
                holder.iconView.setImageDrawable(icon);
            } catch (Exception e) {
                holder.iconView.setImageDrawable(packageManager.getDefaultActivityIcon());
            }
    }

    @Override
    public int getItemCount() {
        // Counts filtered rows, so the list shrinks while a search is active.
        return filteredApps.size();
    }

    /**
     * Returns the full list, ignoring the current search; KillTask in ManagerActivity iterates it.
     */
    public List<AppItem> getApps() {
        return apps;
    }

    /**
     * Each callback receives the AppItem of a row: onItemClick comes from the whole row, the
     * others from its buttons.
     */
    public interface AppActionListener {
        void onItemClick(AppItem item);
        void onKill(AppItem item);
        void onManage(AppItem item);
        void onLaunch(AppItem item);
    }

    /**
     * Looks up each child view once per inflated row and wires the whole-row click.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView detailsView;
        public ImageView iconView;
        public TextView manageButton;
        public TextView killButton;
        public TextView launchButton;
        public CheckBox checkBox;

        public AppViewHolder(View itemView) {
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
                    // The row item is looked up in filteredApps, by the index that
                    // getAdapterPosition() returns.
                    listener.onItemClick(filteredApps.get(getAdapterPosition()));

                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Only publishResults, on the main thread, writes the
        // filteredApps field.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // performFiltering runs on the Filter's worker thread and only reads apps.
                String charString = charSequence.toString();
                List<AppItem> result;
                // An empty query hands back apps itself, so filteredApps returns to the full list.
                if (charString.isEmpty()) {
                    result = apps;
                } else {
                    List<AppItem> filteredList = new ArrayList<>();
                    // Each query scans apps rather than the previous result, so a query can both
                    // narrow and widen: with labels Camera, Calculator and Maps, "ca" keeps Camera
                    // and Calculator, and "CAM" keeps only Camera.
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
                // Rebinds every row so the positions captured by the click handlers match the new
                // list.
                notifyDataSetChanged();
            }
        };
    }

}
