/*
 * Pages through a caller-supplied list of PolygraphFragment instances: position i returns the i-th
 * fragment, and the page count is the list size.
 */
package com.zensatra.rinapp.mainPackage.progress.accuracy;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PolygraphFragmentAdapter extends FragmentPagerAdapter {

    private final List<PolygraphFragment> mPolygraphFragmentList;

    public PolygraphFragmentAdapter(FragmentManager fm, List<PolygraphFragment> polygraphFragmentList) {
        super(fm);
        mPolygraphFragmentList = polygraphFragmentList;
    }


    @Override
    public PolygraphFragment getItem(int i) {
        // The pager asks for an item only when no fragment for that position is attached, and here
        // it gets the pre-built instance.
        return mPolygraphFragmentList.get(i);
    }

    @Override
    public int getCount() {
        return mPolygraphFragmentList.size();
    }
}
