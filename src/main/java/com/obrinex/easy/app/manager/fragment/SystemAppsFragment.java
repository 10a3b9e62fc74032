/*
 * Fragment for section 3 that lists, through filter 3, system apps other than browsers and this
 * app.
 */
package com.obrinex.easy.app.manager.fragment;

public class SystemAppsFragment extends AppListFragment {

    public SystemAppsFragment() {
        super();
    }

    @Override
    public int getSectionNumber() {
        return 3;
    }

    @Override
    public int getFilterType() {
        return 3;
    }
}
