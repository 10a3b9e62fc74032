/*
 * Supplies the manager's ViewPager with a fixed, prebuilt list of AppListFragment pages. Fragments
 * must be added before attachListener runs and before the adapter is set on the pager, since both
 * see only the current list.
 */
package com.obrinex.easy.app.manager.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obrinex.easy.app.manager.fragment.AppListFragment;

import java.util.ArrayList;
import java.util.List;

public class AppPagerAdapter extends FragmentPagerAdapter {

    /**
     * Grows together with titles, one entry per addFragment call.
     */
    private final List<AppListFragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public AppPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance; no fragment is created here.
        return fragments.get(position);
    }

    public void addFragment(AppListFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void attachListener(Context context,
                               AppListFragment.AppSelectListener listener) {
        for (AppListFragment fragment : fragments) {
            fragment.setup(context, listener);
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public AppListAdapter getAdapter(int position) {
        // Gives the list adapter held by the fragment at that position.
        return fragments.get(position).getAdapter();

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title comes from the position alone: 0 is USER, 1 BROWSER, 2 GAME, 3 SYSTEM, and any
        // other position yields null.
        String title = null;
        switch (position) {
            case 0:
                title = "USER";
                break;

            case 1:
                title = "BROWSER";
                break;

            case 2:
                title = "GAME";
                break;

            case 3:
                title = "SYSTEM";
                break;
        }

        return title;
    }
}
