/*
 * Runs SchedulingActivity against a local BackendServer and checks both what the booking sends and
 * what the app stores. setUp points System.out at an in-memory buffer, starts the server and
 * passes its address through a system property, renews the singletons and stores a user who has
 * paid for the course. tearDown undoes the output and property changes. A booking is checked by
 * reading the server's "Mock interview booked:" line out of the buffer, so System.out must be
 * redirected before the server starts and restored after it stops.
 */
package com.zensatra.rinapp.interview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ServerHelperTest;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.skeleton.premium.PremiumFeatureInfoClass;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SchedulingActivityTest {
    private BackendServer backend;
    private final ByteArrayOutputStream backendLog = new ByteArrayOutputStream();
    private final PrintStream console = System.out;

    @Before
    public void setUp() throws Exception {
        // The server writes its booking log to standard output. Redirecting it here lets the test
        // search that text, and autoflush makes each write reach the buffer straight away.
        System.setOut(new PrintStream(backendLog, true));
        // Port 0 lets the system pick a free port, which port() then reports for the URL below.
        backend = BackendServer.start(0);
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + backend.port());
        // The server property is set first, and then the singletons are renewed.
        ServerHelperTest.newSingletons();
        DatabaseHelper.reInitialiseInstance();
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        store.storeStringUserDetails("language", "en");
        store.setCareer("IN");
        store.storeStringUserDetails("userName", "Asha");
        store.storeStringUserDetails("email", "asha@example.com");
        store.userModelComplete.setPhoneNumber("9876500010");
        // The Job Ready course comes with the mock interview; paid here by the test alone.
        store.storeBooleanUserDetails("jobready", true);
    }

    /**
     * The cleanup runs in reverse order of setUp, so the console stream is put back only after the
     * server has stopped writing.
     */
    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("rinapp.server.url");
        System.setOut(console);
    }

    /** The first day from tomorrow on that falls on the given weekday (within the picker's week). */
    private static Calendar next(int weekday) {
        // The search begins with tomorrow, never today. For example, if today is a Monday,
        // next(Calendar.MONDAY) returns the Monday seven days later. The loop ends within seven
        // steps.
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != weekday);
        return day;
    }

    /** Picks the day and hour as the user does, and taps the submit bar. */
    private static void pick(SchedulingActivity activity, Calendar day, int hour) {
        ((DatePicker) activity.findViewById(R.id.date_picker_layout))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // setHour takes a 24-hour value, and the minute is always 30. Hour 11 therefore reads as
        // 11:30 AM, and 18 reads as 18:30.
        TimePicker time = activity.findViewById(R.id.time_picker_layout);
        time.setHour(hour);
        time.setMinute(30);
        activity.findViewById(R.id.time_submit_layout).performClick();
        // The click's posted work runs here, so toasts and changes to the layout can be seen when
        // pick returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookingAMockInterviewSendsTheSlotAndUsesUpTheAllowance() {
        // The allowance for feature 1 starts at one booking. It is checked again at 0 once the
        // booking is done.
        assertEquals(1, PremiumFeatureInfoClass.getFeatureCount(1));
        SchedulingActivity activity = Robolectric.buildActivity(SchedulingActivity.class, new Intent()).setup().get();
        Calendar monday = next(Calendar.MONDAY);
        pick(activity, monday, 11);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirm_layout).getVisibility());
        assertEquals("9876500010", ((EditText) activity.findViewById(R.id.schedule_phone)).getText().toString());

        // The first tap on the submit bar showed the confirm layout. This second tap sends the
        // booking, and await waits for the server round trip to finish the activity.
        activity.findViewById(R.id.time_submit_layout).performClick();
        ServerHelperTest.await(activity::isFinishing);

        String booked = backendLog.toString();
        // Calendar months start at 0, so 1 is added. Nothing is zero-padded: month index 2 with
        // day 4 gives "-3-4 11:30:00".
        String slot = monday.get(Calendar.YEAR) + "-" + (monday.get(Calendar.MONTH) + 1) + "-"
                + monday.get(Calendar.DAY_OF_MONTH) + " 11:30:00";
        assertTrue(booked, booked.contains("Mock interview booked:") && booked.contains(slot)
                && booked.contains("\"level\":\"INIL03\"") && booked.contains("9876500010")
                && booked.contains("asha@example.com"));
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        assertTrue(store.getBooleanProgress("INIL03"));
        // Locally the slot is stored as day-month-year, and the time goes on a second line in
        // 12-hour form.
        assertEquals(monday.get(Calendar.DAY_OF_MONTH) + "-" + (monday.get(Calendar.MONTH) + 1) + "-"
                + monday.get(Calendar.YEAR) + "\n11:30 AM", store.getStringUserDetails("mock_03", ""));
        assertEquals(0, PremiumFeatureInfoClass.getFeatureCount(1));
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slotsOnSundayOrOutsideOfficeHoursAreRefused() {
        SchedulingActivity activity = Robolectric.buildActivity(SchedulingActivity.class, new Intent()).setup().get();
        // A Sunday is refused before the hour is checked, and the confirm layout stays hidden.
        pick(activity, next(Calendar.SUNDAY), 11);
        assertEquals("Sorry, select a day other than Sunday", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.confirm_layout).getVisibility() == View.VISIBLE);

        // 19:30 falls outside the 10AM to 7PM window and is refused, while 18:30 on the same
        // weekday is accepted.
        pick(activity, next(Calendar.SATURDAY), 19);
        assertEquals("Please select a time between 10AM and 7PM IST", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.confirm_layout).getVisibility() == View.VISIBLE);

        pick(activity, next(Calendar.SATURDAY), 18);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirm_layout).getVisibility());
    }
}
