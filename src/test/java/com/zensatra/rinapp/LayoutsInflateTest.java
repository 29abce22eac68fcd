package com.zensatra.rinapp;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Inflates every layout of src/main/res/layout in an activity under the app theme.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsInflateTest {

    /**
     * Layouts that use a view class not yet on the class path (a library not yet added, or a
     * project class still on pom.xml's excludes list). Shorten it as the classes land.
     */
    private static final List<String> VIEW_CLASS_MISSING = Arrays.asList(
            "activity_comprehension",               // RobotoBoldTextView
            "convo_end_fragment",                   // RobotoBoldTextView
            "fragment_bubble_gameover",             // RobotoBoldTextView
            "fragment_comprehension",               // RobotoBoldTextView
            "fragment_flip_end",                    // RobotoBoldTextView
            "fragment_interview_speaking_end",      // RobotoBoldTextView
            "fragment_interview_speaking_main",     // Custom_ttf
            "fragment_memorization_end",            // RobotoBoldTextView
            "game_over_fragment",                   // RobotoBoldTextView
            "item_fc_pager"                         // FCFlipView
    );

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> layouts() {
        List<Object[]> layouts = new ArrayList<>();
        String[] files = new File("src/main/res/layout").list();
        Arrays.sort(files);
        for (String file : files) {
            String name = file.substring(0, file.lastIndexOf('.'));
            if (!VIEW_CLASS_MISSING.contains(name)) {
                layouts.add(new Object[]{name});
            }
        }
        return layouts;
    }

    private final String layout;

    public LayoutsInflateTest(String layout) {
        this.layout = layout;
    }

    @Test
    public void inflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        FrameLayout parent = new FrameLayout(activity);
        activity.getLayoutInflater().inflate(R.layout.class.getField(layout).getInt(null), parent, true);
        assertTrue(parent.getChildCount() > 0);
    }
}
