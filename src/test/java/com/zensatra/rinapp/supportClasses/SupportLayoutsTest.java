/*
 * Exercises custom layouts inside a bare activity rebuilt before each test: FlowLayout wrapping
 * children into rows, DragDropLinearLayout swapping rows under synthetic touches,
 * AnimatedExpandableListView expanding and collapsing over time, and PointerPopupWindow placement
 * near the screen edge. measureAndLayout measures at an exact width with unbounded height, then
 * lays the view out at its measured size. touch sends one single-pointer event at x = 10 and the
 * chosen y.
 */
package com.zensatra.rinapp.supportClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensatra.rinapp.supportClasses.flowLayout.FlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SupportLayoutsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void flowLayoutWrapsChildrenIntoRows() {
        FlowLayout flow = new FlowLayout(activity);
        // Box i is 100 px wide and 40 + i px tall, with a 10 px right margin, so each box takes
        // 110 px across and the heights run 40 to 44.
        for (int i = 0; i < 5; i++) {
            View box = new View(activity);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(100, 40 + i);
            params.rightMargin = 10;
            flow.addView(box, params);
        }
        measureAndLayout(flow, 350);

        // Three boxes of 110 fit in 350; the next two start a second row below the tallest (42).
        assertEquals(0, flow.getChildAt(2).getTop());
        assertEquals(220, flow.getChildAt(2).getLeft());
        // The third box ends at 330, which leaves 20 of the 350 px. The fourth box needs 110, so
        // it wraps to x = 0.
        assertEquals(0, flow.getChildAt(3).getLeft());
        assertEquals(42, flow.getChildAt(3).getTop());
        assertEquals(110, flow.getChildAt(4).getLeft());
        // The second row holds boxes 3 and 4, whose tallest is 44, so the total height is 42 + 44
        // = 86.
        assertEquals(42 + 44, flow.getMeasuredHeight());
    }

    @Test
    public void draggingARowPastItsNeighbourSwapsThem() {
        // The list sits in a FrameLayout so it can be measured and laid out through a parent. It
        // holds three rows of 50 px, each row acting as its own drag handle.
        DragDropLinearLayout list = new DragDropLinearLayout(activity, null);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(list);
        List<String> swaps = new ArrayList<>();
        for (String word : new String[]{"a", "b", "c"}) {
            TextView row = new TextView(activity);
            row.setText(word);
            list.addView(row, new ViewGroup.LayoutParams(200, 50));
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            list.setViewDraggable(list.getChildAt(i), list.getChildAt(i));
        }
        // Each swap is logged as first text, first position, second text and second position, so
        // "a0b1" means row a at 0 swapped with row b at 1.
        list.setOnViewSwapListener((first, firstPosition, second, secondPosition) ->
                swaps.add(((TextView) first).getText() + "" + firstPosition + ((TextView) second).getText() + secondPosition));
        measureAndLayout(parent, 200);

        View first = list.getChildAt(0);
        touch(first, MotionEvent.ACTION_DOWN, 0);
        // A 20 px drag from the first row does not swap. The 60 px move that follows, past the
        // neighbour's 50 px height, does.
        touch(first, MotionEvent.ACTION_MOVE, 20);
        assertTrue(swaps.isEmpty());
        touch(first, MotionEvent.ACTION_MOVE, 60);
        // The parent is laid out again before the finger lifts, so the swapped rows take their new
        // slots and the translation check below sees the final positions.
        measureAndLayout(parent, 200);
        touch(first, MotionEvent.ACTION_UP, 60);

        assertEquals(List.of("a0b1"), swaps);
        assertEquals("b", ((TextView) list.getChildAt(0)).getText());
        assertEquals("a", ((TextView) list.getChildAt(1)).getText());
        // The dragged row stays under the finger after its slot moved: 60 moved, 50 of it the slot.
        assertEquals(10f, first.getTranslationY() , 0.01f);
    }

    @Test
    public void expandableListSlidesAGroupOpenAndShutBeforeItCloses() {
        // The adapter has one group with two real children, each 30 px tall, built fresh on every
        // call.
        AnimatedExpandableListView list = new AnimatedExpandableListView(activity, null);
        list.setAdapter(new AnimatedExpandableListView.AnimatedExpandableListAdapter() {
            @Override
            public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                TextView child = new TextView(activity);
                child.setText("child " + childPosition);
                child.setHeight(30);
                return child;
            }

            @Override
            public int getRealChildrenCount(int groupPosition) {
                return 2;
            }

            @Override
            public int getGroupCount() {
                return 1;
            }

            @Override
            public Object getGroup(int groupPosition) {
                return "group";
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return "child";
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                TextView group = new TextView(activity);
                group.setText("group");
                return group;
            }
        });
        activity.setContentView(list);

        list.expandGroupWithAnimation(0);
        // Right after the call the group already counts as expanded, but the adapter reports one
        // child. Once a second of main-looper time has run, it reports the real two.
        assertTrue(list.isGroupExpanded(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        list.collapseGroupWithAnimation(0);
        // Collapsing works the other way: the group stays expanded while time has not run, and is
        // shut only after the looper is idled.
        assertTrue(list.isGroupExpanded(0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void pointerPopupStaysOnScreenWithItsArrowAtThePoint() {
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        PointerPopupWindow popup = new PointerPopupWindow(activity, 200, 200);
        TextView word = new TextView(activity);
        popup.setContentView(word);
        // The popup is 200×200 and points at x = screenWidth - 20, so drawing it from that point
        // would run past the right edge of the screen.
        popup.showAsPointer(anchor, screenWidth - 20, -25);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(popup.isShowing());
        ViewGroup container = (ViewGroup) popup.getContentView();
        View arrow = container.getChildAt(0);
        // The container holds the arrow at index 0 and, at index 1, a wrapper whose first child is
        // the supplied content view.
        assertEquals(word, ((ViewGroup) container.getChildAt(1)).getChildAt(0));
        int[] location = new int[2];
        container.getLocationOnScreen(location);
        // The popup is moved left until its right edge meets the screen, so it starts at
        // screenWidth - 200. The arrow is then centred at the pointed x within it: (screenWidth -
        // 20) - (screenWidth - 200) = 180.
        assertEquals(screenWidth - 200, location[0]);
        assertEquals(180 - arrow.getWidth() / 2, arrow.getLeft());
        popup.dismiss();
    }

    private static void measureAndLayout(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static void touch(View view, int action, float rawY) {
        // Down time 0 and meta state 0. recycle returns the event to the shared pool once dispatch
        // is done, so it must not be used afterwards.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
