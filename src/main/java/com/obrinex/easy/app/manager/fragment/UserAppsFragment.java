/*
 * Fragment for section 0 that lists, through filter 0, installed apps that are neither system,
 * game nor browser apps.
 */
package com.obrinex.easy.app.manager.fragment;

public class UserAppsFragment extends AppListFragment {
    public UserAppsFragment() {
        super();
    }

    @Override
    public int getSectionNumber() {
        return 0;
    }

    @Override
    public int getFilterType() {
        return 0;
    }
}
