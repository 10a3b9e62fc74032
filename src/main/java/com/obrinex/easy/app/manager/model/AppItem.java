/*
 * Mutable record for one installed app, which the scan fills with its package name,
 * ApplicationInfo and label.
 */
package com.obrinex.easy.app.manager.model;

import android.content.pm.ApplicationInfo;

import java.util.HashSet;
import java.util.Set;

public class AppItem  {
 public String label;
    public String packageName;
    public ApplicationInfo info;
    public boolean visible;
    public boolean hidden=false;
    /**
     * Set false only by the system-apps scan, and only when the package has no launch intent.
     */
    public boolean launchable=true;
    public final Set<String> tags =new HashSet<>();


    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Equality compares info.packageName, so info must be set on this item.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AppItem))
            return false;

        AppItem that = (AppItem) other;

        return this.info.packageName.equals(that.info.packageName);
    }

    public String getLabel() {
        return label;
    }
}
