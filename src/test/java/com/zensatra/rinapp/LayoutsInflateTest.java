package com.zensatra.rinapp;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Inflates every layout of src/main/res/layout under the app theme.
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
            "bubble_i2",                            // CircularImageView
            "bubble_i4",                            // CircularImageView
            "conversation_chat_answer_box",         // ChatPersonIcon
            "conversation_chat_question_box",       // ChatPersonIcon
            "convo_end_fragment",                   // RobotoBoldTextView
            "fragment_bubble_audio",                // CircularImageView
            "fragment_bubble_audio_a9",             // CircularImageView
            "fragment_bubble_gameover",             // RobotoBoldTextView
            "fragment_comprehension",               // RobotoBoldTextView
            "fragment_flip_end",                    // RobotoBoldTextView, hellocharts LineChartView
            "fragment_flip_main",                   // ExpandableTextLayoutView
            "fragment_interview_speaking_end",      // RobotoBoldTextView
            "fragment_interview_speaking_main",     // Custom_ttf
            "fragment_memorization_end",            // RobotoBoldTextView
            "game_bubble_3options",                 // CircularImageView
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
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FrameLayout parent = new FrameLayout(themed);
        LayoutInflater.from(themed).inflate(R.layout.class.getField(layout).getInt(null), parent, true);
        assertTrue(parent.getChildCount() > 0);
    }
}
