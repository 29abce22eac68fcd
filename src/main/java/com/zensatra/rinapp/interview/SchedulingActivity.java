/*
 * Lets the user pick an interview date and time, confirm a phone number and send the appointment
 * to the server. A single submit area works in two phases tracked by timeSelected. The first press
 * checks the picked slot and swaps the pickers for a confirmation view. The second press checks
 * the network and the phone number, shows a progress dialog and hands the request to
 * ServerHelper.setCourseSchedule together with this activity. onScheduleSuccess, when invoked,
 * stores the displayed slot and returns to HomePageActivity, and a back press asks for
 * confirmation before leaving.
 */
package com.zensatra.rinapp.interview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.skeleton.premium.PremiumFeatureInfoClass;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class SchedulingActivity extends BaseFragmentActivity {

    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Slot in the form sent to the server, "year-month-day hour:min:00" with no zero padding, so
     * minute 7 of hour 14 on day 5 ends in "-5 14:7:00"; it is set only when a slot is accepted.
     */
    private String selectedTime;
    private EditText phoneEdit;
    private ProgressDialog progressDialog;
    /**
     * False while the user is still picking; set to true once a slot passes the checks, and never
     * reset, so later presses always take the submit branch.
     */
    private boolean timeSelected = false;
    StoreRetrieveDetails storeRetrieveDetails;
    private boolean fromJobReady = false;

    RelativeLayout schedulingActivityPage, schedulingContentLayout;
    LinearLayout dateTimePickerLayout, dateConfirmLayout;
    FrameLayout timeSubmitLayout;
    TextView confirmSubmitText, scheduledTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Making the activity full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //to remove transitional animations for the activity
        overridePendingTransition(R.anim.noanim, R.anim.noanim);
        setContentView(R.layout.fragment_slot_interview);

        Config.setContext(getApplicationContext());
        Constants.tagScreen("Scheduling activity");

        datePicker = (DatePicker) findViewById(R.id.date_picker_layout);
        timePicker = (TimePicker) findViewById(R.id.time_picker_layout);
        phoneEdit = (EditText) findViewById(R.id.schedule_phone);
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();

        schedulingActivityPage = (RelativeLayout) findViewById(R.id.scheduling_activity_page);
        schedulingContentLayout = (RelativeLayout) findViewById(R.id.scheduling_content_layout);
        dateTimePickerLayout = (LinearLayout) findViewById(R.id.date_time_picker_layout);
        dateConfirmLayout = (LinearLayout) findViewById(R.id.confirm_layout);
        timeSubmitLayout = (FrameLayout) findViewById(R.id.time_submit_layout);
        confirmSubmitText = (TextView) findViewById(R.id.confirm_submit_text);
        scheduledTime = (TextView) findViewById(R.id.scheduled_time);

        if(getIntent().getExtras() != null) {
            fromJobReady = getIntent().getBooleanExtra("fromJobReady", false);
        }

        // Sets the selectable window: the minimum is about 24 hours after now and the maximum
        // about 8 days after now, so the current day cannot be picked.
        long currentTimeInMillis = System.currentTimeMillis() -1000;
        long currentTimeInFuture = currentTimeInMillis+ 24*60*60*1000;
        long onWeekInMillis = currentTimeInMillis + 24*60*60*8*1000;
        datePicker.setMinDate(currentTimeInFuture);
        datePicker.setMaxDate(onWeekInMillis);

        //Scheduling Page Initialisations
        schedulingActivityPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so that later layout passes do not apply the sizing
                // again.
                schedulingActivityPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Places the content 10% down the page and makes it 80% tall, with the submit bar
                // 10% tall; for a 2000 px page that gives y = 200, a height of 1600 and a bar of
                // 200.
                schedulingContentLayout.setY((float)(schedulingActivityPage.getHeight() * 10)/100);
                schedulingContentLayout.getLayoutParams().height = ((int) (float) (schedulingActivityPage.getHeight() * 80)/100);
                schedulingContentLayout.invalidate();
                schedulingContentLayout.requestLayout();
                timeSubmitLayout.getLayoutParams().height = (int)((float)(schedulingActivityPage.getHeight() * 10)/100);
                timeSubmitLayout.invalidate();
                timeSubmitLayout.requestLayout();
            }
        });

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The change listener does nothing, because the date is read from the picker only when the
        // submit area is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), (view, year, month, day) -> {
            //Do Nothing
        });

        timeSubmitLayout.setOnClickListener(v -> {
            int day = datePicker.getDayOfMonth();
            // DatePicker months start at 0, so 1 is added for display and for the server string,
            // and taken away again when the Calendar is built.
            int month = datePicker.getMonth() + 1;
            int year = datePicker.getYear();
            int hour;
            int min;
            // getHour and getMinute exist from API 23 onward, and older devices fall back to the
            // deprecated getters with the same 24-hour values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hour = timePicker.getHour();
                min = timePicker.getMinute();
            } else {
                hour = timePicker.getCurrentHour();
                min = timePicker.getCurrentMinute();
            }
            if (!timeSelected) {
                // Round-trips the picked day through a dd-MM-yyyy string to get a Date for the
                // weekday lookup.
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                Calendar pickedDay = Calendar.getInstance();
                pickedDay.set(year, (month - 1), day);
                String dateInString1 = sdf1.format(pickedDay.getTime());
                Date date = null;
                try {
                    date = sdf1.parse(dateInString1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The weekday name is formatted with Locale.US so the "Sunday" comparison works
                // whatever the device language is.
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
                String dayOfTheWeek = sdf.format(date);

                // Checks the 24-hour value only, so any minute from 10:00 through 18:59 passes and
                // 19:00 is rejected.
                if (hour >= 10 && hour <= 18) {

                    if (dayOfTheWeek.equalsIgnoreCase("Sunday")) {
                        Toast.makeText(ApplicationClass.getContext(), "Sorry, select a day other than Sunday", Toast.LENGTH_LONG).show();
                    } else {
                        timeSelected = true;
                        selectedTime = year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + "00";
                        // Converts to 12-hour display: 12 stays 12 PM and 14 becomes 2 PM. Minutes
                        // are not padded, so 14:05 shows as "2:5 PM".
                        String timeOfDay = (hour >= 12) ? "PM" : "AM";
                        if (hour > 12) {
                            hour -= 12;
                        }

                        scheduledTime.setText(String.format(Locale.US, "%d-%d-%d\n%d:%d %s", day, month, year, hour, min, timeOfDay));

                        //Changing the layout visibilities
                        dateTimePickerLayout.setVisibility(View.GONE);
                        dateConfirmLayout.setVisibility(View.VISIBLE);

                        // Prefills the stored phone number, which the user may edit before
                        // confirming.
                        String phoneNum = storeRetrieveDetails.userModelComplete.getPhoneNumber();
                        phoneEdit.setText(phoneNum);
                        confirmSubmitText.setText(getResources().getText(R.string.confirm));
                    }
                } else {
                    Toast.makeText(ApplicationClass.getContext(), "Please select a time between 10AM and 7PM IST", Toast.LENGTH_LONG).show();
                }
            } else {

                if (Constants.isNetworkAvailable()) {
                    if (Constants.isValidPhone(phoneEdit.getText().toString().trim())) {
                        //Calling function to set schedule of the interview
                        timeSubmitLayout.setOnClickListener(null);

                        String phoneNum = phoneEdit.getText().toString().trim();
                        String name = storeRetrieveDetails.getStringUserDetails("userName", "");
                        String email = storeRetrieveDetails.getStringUserDetails("email", "");
                        //Premium set id the schedule is created for
                        String setId = PremiumFeatureInfoClass.getPremiumSetID(1);

                        progressDialog = new ProgressDialog(this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("Scheduling your Appointment");
                        progressDialog.setTitle("Please Wait...");
                        // If the dialog cannot be shown the error is only logged, and the request
                        // is still sent.
                        try {
                            progressDialog.show();
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        //Calling the set course schedule function to schedule the interview
                        ServerHelper.getInstance().setCourseSchedule(progressDialog, name, email, phoneNum, setId, selectedTime, this);
                    } else {
                        Toast.makeText(ApplicationClass.getContext(), getString(R.string.enter_valid_phone), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ApplicationClass.getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Records the readable text from scheduledTime, not selectedTime, against the premium set,
     * then opens the home screen and closes this activity.
     */
    public void onScheduleSuccess() {
        StoreRetrieveDetails.getInstance().storeScheduleCompletion(PremiumFeatureInfoClass.getPremiumSetID(1), scheduledTime.getText().toString());
        startActivity(new Intent(SchedulingActivity.this, HomePageActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The dialog cannot be dismissed by touching outside it, and the default back behaviour is
        // never run, so leaving happens only through the confirm button.
        final SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        alert.setCancelable(false);
        alert.showCancelButton(true);
        alert.setTitleText((String) getResources().getText(R.string.les_warn_conf))
                .setContentText((String) getResources().getText(R.string.back_instr))
                .setConfirmText((String) getResources().getText(R.string.exit))
                .setCancelText((String) getResources().getText(R.string.cance))
                .setConfirmClickListener(sweetAlertDialog -> {
                    Constants.playRawFile(R.raw.button);
                    sweetAlertDialog.dismissWithAnimation();
                    Intent intent = new Intent(SchedulingActivity.this, HomePageActivity.class);
                    // Launches from the road map go back to tab 2 with the road-map and badge
                    // positions copied over; any other launch goes to tab 1 with the tabs shown.
                    if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                        intent.putExtra("tabno", 2);
                        intent.putExtra("fromRoadMapPosition", getIntent().getExtras().getInt("fromRoadMapPosition"));
                        intent.putExtra("badgePosition", getIntent().getExtras().getInt("badgePosition"));
                    } else {
                        intent.putExtra("tabno", 1);
                        intent.putExtra("showTabs", true);
                    }
                    startActivity(intent);
                    finish();
                })
                .setCancelClickListener(sweetAlertDialog -> {
                    Constants.playRawFile(R.raw.button);
                    sweetAlertDialog.dismissWithAnimation();
                });
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics lifecycle collection is paused here and resumed in onResume, following the
        // activity's visibility.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData();
    }
}
