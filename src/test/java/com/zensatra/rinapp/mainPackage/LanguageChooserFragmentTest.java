/*
 * Checks that tapping the third language row in the chooser the launcher shows stores "te" as the
 * language and replaces the container's fragment with CareerSelectionFragment. Singletons are
 * renewed before and after the test, and no backend is started here.
 */
package com.zensatra.rinapp.mainPackage;

import static com.zensatra.rinapp.mainPackage.SplashScreenTest.idle;
import static com.zensatra.rinapp.mainPackage.SplashScreenTest.launch;
import static com.zensatra.rinapp.mainPackage.SplashScreenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ServerHelperTest;
import com.zensatra.rinapp.course.CareerSelectionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Choosing the language on a fresh install, from the chooser the launcher opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageChooserFragmentTest {

    @Before
    public void setUp() throws Exception {
        ServerHelperTest.newSingletons();
    }

    /** What this test stored stays out of the next test class. */
    @After
    public void tearDown() throws Exception {
        ServerHelperTest.newSingletons();
    }

    @Test
    public void tappedLanguageIsStoredAndTheCourseChoiceFollows() {
        SplashScreen splash = launch();
        ListView languages = shown(splash).getView().findViewById(R.id.lang_list_view);
        // The click goes to the row's R.id.layout child rather than to the ListView item itself,
        // and index 2 is the third row laid out.
        languages.getChildAt(2).findViewById(R.id.layout).performClick();
        // One second of main looper time lets the work the click posts run before anything is
        // checked.
        idle(1);

        assertEquals("te", StoreRetrieveDetails.getInstance().getLang());
        assertTrue(String.valueOf(shown(splash)), shown(splash) instanceof CareerSelectionFragment);
    }
}
