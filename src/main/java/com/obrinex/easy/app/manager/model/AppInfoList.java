/*
 * Holds the results of an app scan with every method locked on the instance, so a worker thread
 * can fill it while the main thread reads a copy through snapshot.
 */
package com.obrinex.easy.app.manager.model;

import com.obrinex.easy.app.manager.util.AppComparator;

import java.util.ArrayList;
import java.util.Collections;

public class AppInfoList {
    private final ArrayList<AppItem> items;

    public AppInfoList() {
        items = new ArrayList<>();
    }

    public synchronized void clearApps() {
        items.clear();
    }

    /**
     * Only order 0 sorts, using AppComparator with sortOrder as its sign and scale; any other
     * order leaves the items as they are.
     */
    public synchronized void sortApps(int order, int sortOrder) {
        switch (order) {
            case 0:
                Collections.sort(items, new AppComparator(sortOrder));
                break;
            default:
                break;
        }
    }

    public synchronized void addApp(AppItem item) {
        items.add(item);
    }

    public synchronized int getSize() {
        return items.size();
    }

    /**
     * Returns a new list so callers can keep it while this one is cleared and refilled.
     */
    public synchronized ArrayList<AppItem> snapshot() {
        ArrayList<AppItem> result = new ArrayList<>();
        result.addAll(items);
        return result;
    }


}
