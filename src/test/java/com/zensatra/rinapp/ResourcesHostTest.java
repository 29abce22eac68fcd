/*
 * Inflates the check_tts layout under a plain Application in Robolectric, then checks that its
 * exit_app view shows the exit string and that continue_without_audio_button exists.
 */
package com.zensatra.rinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesHostTest {

    @Test
    public void inflatesTheTextToSpeechDialogWithItsViews() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // With a null parent the root's layout parameters are not applied, which this test does
        // not need.
        View dialog = LayoutInflater.from(context).inflate(R.layout.check_tts, null);
        TextView exit = dialog.findViewById(R.id.exit_app);
        assertEquals(context.getString(R.string.exit), exit.getText().toString());
        assertNotNull(dialog.findViewById(R.id.continue_without_audio_button));
    }
}
