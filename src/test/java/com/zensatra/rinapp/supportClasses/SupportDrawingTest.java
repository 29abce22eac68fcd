/*
 * Draws custom views into bitmaps, using native graphics, and checks single pixels. It covers
 * RevealFrameLayout clipping its child to a circle whose radius an animator drives,
 * Util.drawViewToBitmap capturing a downsampled region, and CircularCountProgressBar painting the
 * share of time left. The pixel helper renders the whole view into a new bitmap on each call, so
 * every read shows the state just set.
 */
package com.zensatra.rinapp.supportClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zensatra.rinapp.supportClasses.blurView.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportDrawingTest {

    @Test
    public void revealFrameLayoutDrawsTheChildOnlyInsideTheGrowingCircle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RevealFrameLayout layout = new RevealFrameLayout(activity, null);
        View child = new View(activity);
        child.setBackgroundColor(Color.RED);
        layout.addView(child, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(layout, new FrameLayout.LayoutParams(100, 100));
        // Idling the main looper runs the layout pass, so the layout and its child have their 100
        // px size before anything is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();

        // The reveal is centred at (50, 50) and grows from radius 0 to 40. Before start the radius
        // is 0, so even the centre pixel is transparent.
        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(child, 50, 50, 0, 40);
        assertEquals(Color.TRANSPARENT, pixel(layout, 50, 50));
        // Half way the radius is 20: the middle shows, a point 35 px below it does not.
        layout.setRevealRadius(20);
        assertEquals(Color.RED, pixel(layout, 50, 50));
        assertEquals(Color.TRANSPARENT, pixel(layout, 50, 85));

        // A 300 ms animation finishes well within the one second of looper time below. The
        // listener sees only start and end, with no cancel or repeat.
        animator.setDuration(300);
        animator.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {
                events.add("start");
            }

            @Override
            public void onAnimationEnd() {
                events.add("end");
            }

            @Override
            public void onAnimationCancel() {
                events.add("cancel");
            }

            @Override
            public void onAnimationRepeat() {
                events.add("repeat");
            }
        });
        animator.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("start", "end"), events);
        assertEquals(40f, layout.getRevealRadius(), 0.01f);
        // Corner (2, 2) lies about 68 px from the centre, beyond the final radius of 40, so its
        // red shows the child is drawn unclipped once the reveal has ended.
        assertEquals(Color.RED, pixel(layout, 2, 2));
    }

    @Test
    public void snapshotCoversTheAskedPartShrunkByTheDownsampling() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        View top = new View(activity);
        top.setBackgroundColor(Color.GREEN);
        View bottom = new View(activity);
        bottom.setBackgroundColor(Color.BLUE);
        column.addView(top, new LinearLayout.LayoutParams(300, 150));
        column.addView(bottom, new LinearLayout.LayoutParams(300, 150));
        column.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        column.layout(0, 0, 300, 300);

        // Two 300×150 views are stacked in a 300×300 column. With arguments 300, 300, 0, 150 and
        // factor 3, the result is 100×50: the 300 px width divided by 3, and the 150 px below
        // offset 150 divided by 3. Both the top-centre and bottom-right pixels read blue, so only
        // the lower view is captured.
        Bitmap snapshot = Util.drawViewToBitmap(column, 300, 300, 0, 150, 3);
        assertEquals(100, snapshot.getWidth());
        assertEquals(50, snapshot.getHeight());
        assertEquals(Color.BLUE, snapshot.getPixel(50, 2));
        assertEquals(Color.BLUE, snapshot.getPixel(99, 49));
        // Changing the second size argument from 300 to 150 with the same offset gives null
        // instead of a bitmap.
        assertNull(Util.drawViewToBitmap(column, 300, 150, 0, 150, 3));
    }

    @Test
    public void countdownRingColoursTheShareOfTimeLeftClockwiseFromTheTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircularCountProgressBar ring = new CircularCountProgressBar(activity, null);
        ring.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        ring.layout(0, 0, 100, 100);
        // A max of 20000 with progress 10000 leaves half the time. Filling clockwise from the top,
        // that half covers the right side, so (95, 50) has the progress colour and (5, 50) on the
        // left has the track colour.
        ring.setMax(20000);
        ring.setProgress(10000);

        int progressColor = pixel(ring, 95, 50);
        int trackColor = pixel(ring, 5, 50);
        assertEquals(Color.parseColor("#F5A623"), progressColor);
        assertEquals(Color.parseColor("#E0E0E0"), trackColor);
        // With no progress left, the right side falls back to the track colour.
        ring.setProgress(0);
        assertEquals(trackColor, pixel(ring, 95, 50));
    }

    /**
     * The view must already be laid out with a non-zero size, because Bitmap.createBitmap rejects
     * a zero width or height.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
