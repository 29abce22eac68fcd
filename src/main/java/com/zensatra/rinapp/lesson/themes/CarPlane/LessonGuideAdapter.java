/*
 * Feeds a ViewPager from a list of LessonGuideScreen fragments held by reference: getItem returns
 * the fragment at each position and getCount the list size.
 */
package com.zensatra.rinapp.lesson.themes.CarPlane;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class LessonGuideAdapter extends FragmentPagerAdapter {
    private final List<LessonGuideScreen> guideScreenList;

    public LessonGuideAdapter(FragmentManager fm, List<LessonGuideScreen> viewPagerList) {
        super(fm);

        this.guideScreenList = viewPagerList;
    }

    @Override
    public LessonGuideScreen getItem(int position) {
        return guideScreenList.get(position);
    }

    @Override
    public int getCount() {
        return guideScreenList.size();
    }
}
