/*
 * A Robolectric test of a BottomBar built from the bottombar_tabs XML, driven through
 * setDefaultTabPosition and clicks on its child views, that records the ids passed to the select
 * and reselect listeners.
 */
package com.zensatra.rinapp.bottomBar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zensatra.rinapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BottomBarTest {

    @Test
    public void selectingATabTellsTheListenersAndDisabledClicksDoNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomBar bottomBar = new BottomBar(activity, null);
        bottomBar.setItems(R.xml.bottombar_tabs);
        List<Integer> selected = new ArrayList<>();
        List<Integer> reselected = new ArrayList<>();

        // As on the home page: the default tab is chosen before the listener, which then loads it.
        bottomBar.setDefaultTabPosition(2);
        bottomBar.setOnTabSelectListener(selected::add);
        bottomBar.setOnTabReselectListener(reselected::add);
        // Setting the select listener reports the tab already chosen, so position 2 arrives as
        // tab_progress without a further selection.
        assertEquals(List.of(R.id.tab_progress), selected);

        bottomBar.setDefaultTabPosition(3);
        // A second call with the same position goes to the reselect listener, not the select
        // listener.
        bottomBar.setDefaultTabPosition(3);
        assertEquals(List.of(R.id.tab_progress, R.id.tab_courses), selected);
        assertEquals(List.of(R.id.tab_courses), reselected);
        assertEquals(3, bottomBar.getCurrentTabPosition());

        bottomBar.disableClicks();
        // With clicks disabled, the click leaves the position at 3 and reaches no listener, which
        // is why the next selection is at index 2.
        bottomBar.getChildAt(1).performClick();
        assertEquals(3, bottomBar.getCurrentTabPosition());
        bottomBar.enableClicks();
        bottomBar.getChildAt(1).performClick();
        assertEquals(1, bottomBar.getCurrentTabPosition());
        assertEquals(R.id.tab_roadmap, (int) selected.get(2));
        // After the click the selected tab is drawn at full alpha and the previously selected one
        // at half.
        assertEquals(1f, bottomBar.getChildAt(1).getAlpha(), 0f);
        assertEquals(0.5f, bottomBar.getChildAt(3).getAlpha(), 0f);
    }
}
