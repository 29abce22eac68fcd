/*
 * Builds the game-settings screen: it loads saved values from the "userSettings" preferences and
 * StoreRetrieveDetails into six toggles, a reminder-time label and a difficulty spinner, then
 * writes each later change back through StoreRetrieveDetails. onCreateView finds the views and
 * sets fonts first, fills the spinner through initDifficultySpinner, and attaches the shared
 * toggle listener only after the initial checked states are set. The reminder and
 * conversation-speech toggles are shown inverted, with checked meaning off. Links open a policy
 * page or career selection, or restart the language flow, and each tap is reported through
 * Constants.tagEvent.
 */
package com.zensatra.rinapp.menuPackage;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.ReminderBroadcastReceiver;
import com.zensatra.rinapp.course.CareerSelectionFragment;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the views found in onCreateView so that the listeners declared as fields can read and
 * change them later; all of them stay null until onCreateView has run.
 */
public class SettingsGameFragment extends BaseFragment {
    private AdapterView<SpinnerAdapter> difficultySpinner;
    private ToggleButton toggleVibrationButton, toggleSoundButton, toggleAccessibilityButton, toggleAudioGuideButton, toggleConvoSpeakButton, togglePromptButton;
    private AppCompatTextView setTime;
    private StoreRetrieveDetails storeRetrieveDetails;
    private Vibrator vibrator;
    /**
     * Captured once in onCreateView and used as the context for the dialog, the spinner's views,
     * preferences and fragment transactions.
     */
    private FragmentActivity currentActivity;
    private RelativeLayout timePickerLayout;
    private TextView termsConditionText,privatePolicyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game, container, false);
        Constants.tagScreen("Game Settings Page");
        // The weak reference is dereferenced at once, so the field holds the activity itself.
        currentActivity = new WeakReference<>(getActivity()).get();
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        // The career key is read early so that its localized name can be shown in the career title
        // further down.
        String career = storeRetrieveDetails.getCurrentCareer();
        difficultySpinner = (Spinner) rootView.findViewById(R.id.level_difficulty_spinner);
        // Must run after difficultySpinner is assigned on the line above, because it sets the
        // adapter on that field.
        initDifficultySpinner();
        toggleVibrationButton = (ToggleButton) rootView.findViewById(R.id.togglevibration);
        toggleSoundButton = (ToggleButton) rootView.findViewById(R.id.togglesound);
        toggleAccessibilityButton = (ToggleButton) rootView.findViewById(R.id.toggleaccessability);
        toggleAudioGuideButton = (ToggleButton) rootView.findViewById(R.id.toggle_audio_guide);
        toggleConvoSpeakButton = (ToggleButton) rootView.findViewById(R.id.toggleconvospeak);
        togglePromptButton = (ToggleButton) rootView.findViewById(R.id.togglePrompt);
        setTime = (AppCompatTextView) rootView.findViewById(R.id.timePicker);
        timePickerLayout = (RelativeLayout) rootView.findViewById(R.id.time_picker_layout);
        TextView career_title = (TextView) rootView.findViewById(R.id.set_career);
        TextView title = (TextView) rootView.findViewById(R.id.policy_title);
        privatePolicyText = (TextView) rootView.findViewById(R.id.privacy_policy);
        termsConditionText = (TextView) rootView.findViewById(R.id.terms_conditions);
        TextView apiPolicy = (TextView) rootView.findViewById(R.id.api_policy);

        AppCompatTextView dailyReminder = (AppCompatTextView) rootView.findViewById(R.id.daily_remind_text);
        AppCompatTextView vibration = (AppCompatTextView) rootView.findViewById(R.id.vibration_text);
        AppCompatTextView sound = (AppCompatTextView) rootView.findViewById(R.id.sound_text);
        AppCompatTextView difficulty = (AppCompatTextView) rootView.findViewById(R.id.difficulty_text);
        AppCompatTextView selectTime = (AppCompatTextView) rootView.findViewById(R.id.select_time_text);
        AppCompatTextView extraAudio = (AppCompatTextView) rootView.findViewById(R.id.extra_audio_text);
        TextView careerText = (TextView) rootView.findViewById(R.id.career_text);
        // Both typefaces come from asset paths named by string resources; the regular one is used
        // for labels, the semibold one for titles and policy links.
        Typeface font = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), getString(R.string.titillium_regular));
        Typeface fontbold = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), getString(R.string.titillium_semibold));
        AppCompatTextView changeCareer = (AppCompatTextView) rootView.findViewById(R.id.text_change_career);
        AppCompatTextView changeLanguage = (AppCompatTextView) rootView.findViewById(R.id.text_change_language);
        TextView languageText = (TextView) rootView.findViewById(R.id.language_text);
        TextView currentLanguage = (TextView) rootView.findViewById(R.id.user_language_text);
        currentLanguage.setText(Constants.getLanguageNameInLocalLanguage(storeRetrieveDetails.getLang()));
        changeCareer.setTypeface(font);
        changeLanguage.setTypeface(font);
        languageText.setTypeface(font);
        title.setTypeface(fontbold);
        privatePolicyText.setTypeface(fontbold);
        termsConditionText.setTypeface(fontbold);
        apiPolicy.setTypeface(fontbold);
        // All three policy links share one listener, which tells them apart by view identity.
        privatePolicyText.setOnClickListener(goToPolicyPage);
        termsConditionText.setOnClickListener(goToPolicyPage);
        apiPolicy.setOnClickListener(goToPolicyPage);
        currentLanguage.setTypeface(fontbold);
        career_title.setTypeface(fontbold);
        setTime.setTypeface(font);
        vibration.setTypeface(font);
        sound.setTypeface(font);
        difficulty.setTypeface(font);
        selectTime.setTypeface(font);
        extraAudio.setTypeface(font);
        careerText.setTypeface(font);
        dailyReminder.setTypeface(font);
        career_title.setText(CourseInfo.getInstance().getCareerNameInLocalLang(career));

        //get app-wide preferences
        SharedPreferences preferences = currentActivity.getSharedPreferences("userSettings", Context.MODE_PRIVATE);
        preferences.edit().apply();

        //reload mute and accessibility settings
        final boolean isSoundOn = preferences.getBoolean("sounds", true);
        toggleSoundButton.setChecked(isSoundOn);
        boolean isVibrationOn = preferences.getBoolean("vibration", true);
        toggleVibrationButton.setChecked(isVibrationOn);
        // the prompt toggle is checked when the reminder is off
        boolean promptSetting = preferences.getBoolean("prompt", true);
        togglePromptButton.setChecked(!promptSetting);
        // The time row is visible only while reminders are on, which mirrors what the prompt
        // branch of the toggle listener does on each change.
        if (promptSetting)
            timePickerLayout.setVisibility(View.VISIBLE);
        else
            timePickerLayout.setVisibility(View.GONE);
        boolean accessibilityEnabled = preferences.getBoolean("accessibility", true);
        toggleAccessibilityButton.setChecked(accessibilityEnabled);
        boolean audioGuideEnabled = preferences.getBoolean("audioGuide", true);
        toggleAudioGuideButton.setChecked(audioGuideEnabled);
        boolean convoSpeak = preferences.getBoolean("convoSpeak", true);
        // This value is negated like the prompt toggle, so a stored true (speech on) shows as
        // unchecked.
        toggleConvoSpeakButton.setChecked(!convoSpeak);


        // Falls back to "19:00" when no reminder time is stored; the stored value is the same
        // HH:MM string that onTimeSet writes.
        setTime.setText(storeRetrieveDetails.getStringUserDetails("notif_time", "19:00"));
        setTime.setOnClickListener(v -> {
            // Disabling the label stops a second dialog from opening while one is shown; it is
            // re-enabled on cancel below or in onTimeSet.
            setTime.setEnabled(false);
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("label", "set Time");
            eventMap.put("context", "SettingsGameFragment");
            Constants.tagEvent("ButtonClick", eventMap);
            // The dialog opens at the current clock time in 24-hour mode, not at the stored
            // reminder time.
            TimePickerDialog mTimePicker = new TimePickerDialog(currentActivity, timeChangedListener, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
            mTimePicker.setOnCancelListener(dialog -> setTime.setEnabled(true));
            mTimePicker.show();
        });
        vibrator = (Vibrator) currentActivity.getSystemService(Context.VIBRATOR_SERVICE);

        //set toggle listeners
        toggleVibrationButton.setOnCheckedChangeListener(listener);
        togglePromptButton.setOnCheckedChangeListener(listener);
        toggleSoundButton.setOnCheckedChangeListener(listener);
        toggleAccessibilityButton.setOnCheckedChangeListener(listener);
        toggleAudioGuideButton.setOnCheckedChangeListener(listener);
        toggleConvoSpeakButton.setOnCheckedChangeListener(listener);
        // One map is shared by the career and language handlers, and each tap overwrites the same
        // "label" and "context" keys before tagging.
        Map<String, Object> eventMap = new HashMap<>();
        //go to career slection page
        changeCareer.setOnClickListener(v -> {
            // Removing its own listener makes later taps do nothing, so only one career
            // transaction is queued; this fragment never reattaches it.
            changeCareer.setOnClickListener(null);
            eventMap.put("label", "change course");
            eventMap.put("context", "SlidingMenuNewFragment");
            Constants.tagEvent("ButtonClick", eventMap);
            FragmentTransaction transaction = currentActivity.getSupportFragmentManager().beginTransaction();
            CareerSelectionFragment careerSelectionFragment = new CareerSelectionFragment();
            // Replaces whatever occupies the activity's container with the career page under the
            // tag "careerFragment"; the container is then made visible, and the "fromSettings"
            // flag is set before the commit.
            transaction.replace(R.id.container, careerSelectionFragment, "careerFragment");
            View containerLayout = currentActivity.findViewById(R.id.container);
            containerLayout.setVisibility(View.VISIBLE);
            Bundle args = new Bundle();
            args.putBoolean("fromSettings", true);
            careerSelectionFragment.setArguments(args);
            // commitAllowingStateLoss lets the transaction run even after the activity has saved
            // its state, although the change may then be lost on restore.
            transaction.commitAllowingStateLoss();

        });
        changeLanguage.setOnClickListener(v -> {
            eventMap.put("label", "change language");
            eventMap.put("context", "SlidingMenuNewFragment");
            Constants.tagEvent("ButtonClick", eventMap);
            // Changing the language restarts from SplashScreen with a "fromSettings" extra and
            // then finishes this activity, so this screen is closed rather than updated in place.
            Intent selectLanguageIntent = new Intent(currentActivity, SplashScreen.class);
            selectLanguageIntent.putExtra("fromSettings", true);
            startActivity(selectLanguageIntent);
            currentActivity.finish();
        });
        return rootView;
    }
    /**
     * Chooses the policy name by comparing the clicked view with the stored fields; any other
     * view, which here is only the API policy link, gets "apiPolicy".
     */
    private View.OnClickListener goToPolicyPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String pathDest = "";
            if(v == privatePolicyText){
                pathDest = "privacyPolicy";
            } else if( v == termsConditionText){
                pathDest = "termsConditionsPolicy";
            } else {
                pathDest = "apiPolicy";
            }

            // container_layout is made visible and the PolicyFragment is added rather than
            // replacing anything, so it sits on top of whatever that container already holds.
            View containerLayout = currentActivity.findViewById(R.id.container_layout);
            containerLayout.setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            PolicyFragment fragment = new PolicyFragment();
            fragmentTransaction.add(R.id.container_layout, fragment);
            Bundle args = new Bundle();
            args.putString("policyName",pathDest);
            fragment.setArguments(args);
            fragmentTransaction.commitAllowingStateLoss();
        }
    };

    /**
     * Runs when the user confirms a time, and first re-enables the label that the click handler
     * disabled.
     */
    private TimePickerDialog.OnTimeSetListener timeChangedListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            setTime.setEnabled(true);
            // Hour and minute are each split into tens and units to pad them to two digits: 7 and
            // 5 give "0"+"7"+":"+"0"+"5" = "07:05", while 19 and 30 give "19:30".
            storeRetrieveDetails.storeStringUserDetails("notif_time", "" + hourOfDay / 10 + "" + hourOfDay % 10 + ":" +
                    minute / 10 + "" + minute % 10);
            setTime.setText("" + hourOfDay / 10 + "" + hourOfDay % 10 + ":" + minute / 10 + "" + minute % 10);
            // Called only after the new time has been stored and displayed.
            ReminderBroadcastReceiver.getInstance().setTime();
        }
    };

    /**
     * Shared by all six toggles and dispatched on the view id; each branch tags an event and then
     * writes the new value through StoreRetrieveDetails.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Map<String, Object> eventMap = new HashMap<>();
            switch (buttonView.getId()) {
                case R.id.togglevibration:
                    eventMap.put("label", "vibration");
                    eventMap.put("context", "SettingsGameFragment");
                    Constants.tagEvent("ButtonClick", eventMap);
                    if (isChecked) {
                        // The setChecked calls in these branches pass the state the button already
                        // has, and CompoundButton notifies listeners only on a change, so they do
                        // not call back into this listener.
                        toggleVibrationButton.setChecked(true);
                        // Turning vibration on cancels any vibration already in progress.
                        vibrator.cancel();
                        StoreRetrieveDetails.getInstance().setVibEnabled(true);
                    } else {
                        toggleVibrationButton.setChecked(false);
                        StoreRetrieveDetails.getInstance().setVibEnabled(false);
                    }
                    break;
                case R.id.togglesound:
                    eventMap.put("label", "sound");
                    eventMap.put("context", "SettingsGameFragment");
                    Constants.tagEvent("ButtonClick", eventMap);
                    if (isChecked) {
                        toggleSoundButton.setChecked(true);
                        StoreRetrieveDetails.getInstance().setSoundEnabled(true);
                    } else {
                        StoreRetrieveDetails.getInstance().setSoundEnabled(false);
                        toggleSoundButton.setChecked(false);
                    }
                    break;
                case R.id.togglePrompt:
                    eventMap.put("label", "select time");
                    eventMap.put("context", "SettingsGameFragment");
                    Constants.tagEvent("ButtonClick", eventMap);
                    // Inverted: checked means reminders are off, so the time row is hidden and
                    // prompts are disabled; unchecked shows the row again and re-enables them.
                    if (isChecked) {
                        timePickerLayout.setVisibility(View.GONE);
                        StoreRetrieveDetails.getInstance().setPromptEnabled(false);
                        togglePromptButton.setChecked(true);
                    } else {
                        togglePromptButton.setChecked(false);
                        timePickerLayout.setVisibility(View.VISIBLE);
                        StoreRetrieveDetails.getInstance().setPromptEnabled(true);
                    }
                    break;
                case R.id.toggleaccessability:
                    // This branch and the audio-guide branch both report the label "extra audio".
                    eventMap.put("label", "extra audio");
                    eventMap.put("context", "SettingsGameFragment");
                    Constants.tagEvent("ButtonClick", eventMap);
                    if (isChecked) {
                        toggleAccessibilityButton.setChecked(true);
                        StoreRetrieveDetails.getInstance().setAccessibilityEnabled(true);
                    } else {
                        StoreRetrieveDetails.getInstance().setAccessibilityEnabled(false);
                        toggleAccessibilityButton.setChecked(false);
                    }
                    break;
                case R.id.toggle_audio_guide:
                    eventMap.put("label", "extra audio");
                    eventMap.put("context", "SettingsGameFragment");
                    Constants.tagEvent("ButtonClick", eventMap);
                    if (isChecked) {
                        toggleAudioGuideButton.setChecked(true);
                        StoreRetrieveDetails.getInstance().setAudioGuideEnabled(true);
                    } else {
                        StoreRetrieveDetails.getInstance().setAudioGuideEnabled(false);
                        toggleAudioGuideButton.setChecked(false);
                    }
                    break;
                case R.id.toggleconvospeak:
                    eventMap.put("label", "convoSpeak");
                    eventMap.put("context", "SettingsGameFragment");
                    Constants.tagEvent("ButtonClick", eventMap);
                    // the convoSpeak toggle is checked when the feature is off
                    if (isChecked) {
                        toggleConvoSpeakButton.setChecked(true);
                        StoreRetrieveDetails.getInstance().setConvoSpeakEnabled(false);
                    } else {
                        toggleConvoSpeakButton.setChecked(false);
                        StoreRetrieveDetails.getInstance().setConvoSpeakEnabled(true);
                    }
                    break;
            }
        }
    };


    /**
     * Spinner adapter over a list of display strings, where the position doubles as the item id;
     * both views are built new on each call without reusing convertView.
     */
    private class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private ArrayList<String> items;

        CustomSpinnerAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows show plain, vertically centred text with small padding in a fixed
            // teal colour.
            TextView tv = new TextView(currentActivity);
            tv.setPadding(5, 5, 5, 5);
            tv.setTextSize(17);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setText(items.get(position));
            tv.setTextColor(Color.parseColor("#1fbec4"));
            return tv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows full-width, end-aligned text with the settings_drop_down
            // arrow drawn after it.
            TextView tv = new TextView(currentActivity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.END);
            tv.setTextSize(17);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.settings_drop_down, 0);
            tv.setCompoundDrawablePadding(5);
            tv.setText(items.get(position));
            tv.setTextColor(Color.parseColor("#1fbec4"));
            return tv;
        }
    }

    /**
     * spinnerArray and difficultyLevels must stay in the same order, because position i shows the
     * localized name from spinnerArray but stores the English key difficultyLevels.get(i); for
     * example, position 2 shows the "hard" string and stores "Hard".
     */
    private void initDifficultySpinner() {
        ArrayList<String> spinnerArray = new ArrayList<>();
        spinnerArray.add((String) getResources().getText(R.string.easy));
        spinnerArray.add((String) getResources().getText(R.string.medium));
        spinnerArray.add((String) getResources().getText(R.string.hard));
        ArrayList<String> difficultyLevels = new ArrayList<>();
        difficultyLevels.add("Easy");
        difficultyLevels.add("Medium");
        difficultyLevels.add("Hard");
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(spinnerArray);
        difficultySpinner.setAdapter(adapter);
        // The saved level is mapped back to a position by its English key, so getDifficultyLevel
        // must return exactly "Easy", "Medium" or "Hard" to match an entry.
        difficultySpinner.setSelection(difficultyLevels.indexOf(StoreRetrieveDetails.getInstance().getDifficultyLevel()));
        difficultySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                StoreRetrieveDetails.getInstance().setDifficultyLevel(difficultyLevels.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker mTracker = ((ApplicationClass) currentActivity.getApplication()).getDefaultTracker();
        mTracker.setScreenName("game settings");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
