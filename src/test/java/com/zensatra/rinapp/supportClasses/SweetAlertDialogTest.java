/*
 * Shows SweetAlertDialog on a fresh activity and checks how its buttons and its type decide what
 * happens and what is visible. Types are given as WARNING_TYPE or as the raw ints 2, 3, 4 and 9,
 * and each int is judged only by the parts it shows here.
 */
package com.zensatra.rinapp.supportClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SweetAlertDialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void buttonsRunTheirListenersOrCloseTheDialog() {
        List<String> clicks = new ArrayList<>();
        // With a listener set on each button, each click runs only its own listener, in click
        // order, and the dialog stays showing.
        SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setConfirmText("Exit")
                .setCancelText("Cancel")
                .setConfirmClickListener(d -> clicks.add("confirm"))
                .setCancelClickListener(d -> clicks.add("cancel"));
        dialog.show();
        dialog.findViewById(R.id.sweet_alert_confirm).performClick();
        dialog.findViewById(R.id.sweet_alert_cancel).performClick();
        assertEquals(List.of("confirm", "cancel"), clicks);
        assertTrue(dialog.isShowing());

        // Type 2 with no confirm listener: clicking confirm closes the dialog, and it is no longer
        // showing once a second of main-looper time has run.
        SweetAlertDialog plain = new SweetAlertDialog(activity, 2).setTitleText("Done");
        plain.show();
        plain.findViewById(R.id.sweet_alert_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(plain.isShowing());
    }

    @Test
    public void typeDecidesWhichPartsShow() {
        // Type 3 with only content text. A custom image is set, yet the icon stays visible and the
        // custom image stays gone. The title, never set, is gone too.
        SweetAlertDialog warning = new SweetAlertDialog(activity, 3).setContentText("Sure?");
        warning.setCustomImage(R.drawable.sweet_alert_success);
        assertEquals(View.VISIBLE, warning.findViewById(R.id.sweet_alert_icon).getVisibility());
        assertEquals(View.GONE, warning.findViewById(R.id.sweet_alert_custom_image).getVisibility());
        assertEquals(View.GONE, warning.findViewById(R.id.sweet_alert_title).getVisibility());
        // The cancel button is hidden until cancel text is given, and becomes visible as soon as
        // setCancelText is called.
        assertEquals(View.GONE, warning.findViewById(R.id.sweet_alert_cancel).getVisibility());
        warning.setCancelText("Later");
        assertEquals(View.VISIBLE, warning.findViewById(R.id.sweet_alert_cancel).getVisibility());

        // Type 4 shows the custom image at the width given to setCustomImageWidth, hides the icon
        // and keeps the button row visible. The views are looked up without show() being called.
        SweetAlertDialog custom = new SweetAlertDialog(activity, 4);
        custom.setCustomImage(R.drawable.sweet_alert_warning);
        custom.setCustomImageWidth(200);
        View image = custom.findViewById(R.id.sweet_alert_custom_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(200, image.getLayoutParams().width);
        assertEquals(View.GONE, custom.findViewById(R.id.sweet_alert_icon).getVisibility());
        assertEquals(View.VISIBLE, custom.findViewById(R.id.sweet_alert_buttons).getVisibility());

        // Type 9 also shows the custom image, but its button row is gone.
        SweetAlertDialog info = new SweetAlertDialog(activity, 9);
        info.setCustomImage(R.drawable.sweet_alert_warning);
        assertEquals(View.VISIBLE, info.findViewById(R.id.sweet_alert_custom_image).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.sweet_alert_buttons).getVisibility());
    }
}
