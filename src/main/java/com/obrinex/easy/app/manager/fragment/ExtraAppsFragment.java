/*
 * Supplies constants only; all scanning, sorting and user actions come from AppListFragment, which
 * branches on the filter value returned here.
 */
package com.obrinex.easy.app.manager.fragment;

/**
 * Section 2, filter 2: apps carrying FLAG_IS_GAME.
 */
public class ExtraAppsFragment extends AppListFragment {

    public ExtraAppsFragment() {
        super();
    }

    @Override
    public int getSectionNumber() {
        return 2;
    }

    @Override
    public int getFilterType() {
        return 2;
    }
}
