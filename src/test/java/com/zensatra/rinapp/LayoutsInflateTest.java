/*
 * A parameterized Robolectric test with one case per file in src/main/res/layout, each case named
 * after its layout. Each case finds the layout's id by reflection on R.layout, inflates the layout
 * into a FrameLayout inside a themed activity that has been set up, and passes when at least one
 * view was added.
 */
package com.zensatra.rinapp;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Inflates every layout of src/main/res/layout in an activity under the app theme.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutsInflateTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> layouts() {
        List<Object[]> layouts = new ArrayList<>();
        // The path is relative to the working directory, so the test has to run from the module
        // folder.
        String[] files = new File("src/main/res/layout").list();
        Arrays.sort(files);
        for (String file : files) {
            // The extension is dropped so the name matches the R.layout field, e.g.
            // "check_tts.xml" becomes "check_tts".
            String name = file.substring(0, file.lastIndexOf('.'));
            layouts.add(new Object[]{name});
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
        // The theme is set before setup so that views needing the app theme's attributes find them
        // when they are inflated.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        FrameLayout parent = new FrameLayout(activity);
        activity.getLayoutInflater().inflate(R.layout.class.getField(layout).getInt(null), parent, true);
        assertTrue(parent.getChildCount() > 0);
    }
}
