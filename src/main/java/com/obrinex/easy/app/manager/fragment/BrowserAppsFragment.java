/*
 * Fragment for section 1 that lists, through filter 1, apps whose labels match a browser's.
 */
package com.obrinex.easy.app.manager.fragment;

public class BrowserAppsFragment extends AppListFragment {

    public BrowserAppsFragment() {
        super();
    }

    @Override
    public int getSectionNumber() {
        return 1;
    }

    @Override
    public int getFilterType() {
        return 1;
    }
}
