/*
 * Supplies a two-page pager with settings screens: position 0 builds a new SettingsProfileFragment
 * and position 1 a new SettingsGameFragment on each call, and every page title is empty.
 */
package com.zensatra.rinapp.menuPackage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final FragmentActivity activity;

    public TabPagerAdapter(FragmentManager fm, FragmentActivity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new SettingsProfileFragment();
            case 1:
                return new SettingsGameFragment();
        }

        // Positions outside 0 and 1 return null; getCount keeps the pager to those two.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
