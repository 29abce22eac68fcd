/*
 * Collects up to four education entries for the CV builder in one form, shows each saved entry as
 * a title row with edit and delete icons, and hands the list on to the final-details screen. All
 * the click handlers share the form fields, one calendar for both date pickers, and the fields
 * current and isEdit. current is the list index the next save writes to, and isEdit marks that the
 * form holds an existing entry. The add button checks the form, writes or replaces the entry at
 * current, then calls resetTitleLayouts, which rebuilds the rows from educationList, clears the
 * form and sets current to the list size. The continue button runs the same checks, stores any
 * filled form, copies the list into the CVBuilderInfo singleton and pushes the next fragment.
 */
package com.zensatra.rinapp.cvBuilder;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CVEducation extends Fragment {

    /**
     * Index in educationList that the next save writes to. It equals the list size when a new
     * entry is being added and is 0 to 3 while a row is edited. For example, with two saved
     * entries it is 2, so the next save appends.
     */
    private int current = 0;
    private TextView addAnother;
    private TextView addAnotherText;
    private TextView course;
    /**
     * Four fixed title rows, one per slot: row n shows entry n-1, and resetTitleLayouts hides the
     * form once four entries exist.
     */
    private ConstraintLayout titleLayout1;
    private ConstraintLayout titleLayout2;
    private ConstraintLayout titleLayout3;
    private ConstraintLayout titleLayout4;
    private ConstraintLayout dateLayout;
    private TextView titleCourse1;
    private TextView titleUniversity1;
    private TextView titleCourse2;
    private TextView titleUniversity2;
    private TextView titleCourse3;
    private TextView titleUniversity3;
    private TextView titleCourse4;
    private TextView titleUniversity4;

    /**
     * Entries in display order. onCreateView replaces it with the singleton's list when that list
     * is non-empty, and callNextFragment writes it back to the singleton.
     */
    private ArrayList<CVBuilderInfo.Education> educationList = new ArrayList<>();
    private TextView university;
    private TextView score;
    private LinearLayout courseLayout;
    private LinearLayout locationLayout;
    private LinearLayout universityLayout;
    private LinearLayout scoreLayout;
    private LinearLayout workStatusLayout;
    private TextView location;
    private EditText startFrom;
    private EditText endOn;
    private CVBuilderInfo cvBuilderInfo;
    /**
     * One calendar serves both date pickers, so each dialog opens on the last date picked in
     * either field.
     */
    private Calendar calendar;
    /**
     * Decides where updateLabel writes the picked date: true fills startFrom and false fills
     * endOn. Each field's click handler sets it just before opening its dialog.
     */
    private boolean isStartDate = true;
    /**
     * True while the form holds an existing entry loaded by an edit icon. The add button then
     * updates that entry object instead of building a new one.
     */
    private boolean isEdit = false;

    /**
     * Host activity, set in onAttach and, as a fallback, from getActivity in onCreateView. The
     * fragment transaction, drawables and toasts all need it.
     */
    private CVBuilderActivity activity;
    private CheckBox currentCheckbox;

    public CVEducation() {
        // Required empty public constructor
    }

    public static CVEducation newInstance(String param1, String param2) {
        CVEducation fragment = new CVEducation();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cveducation, container, false);
        if (activity == null && getActivity() != null)
            activity = (CVBuilderActivity) getActivity();

        // Without an attached activity none of the fields or handlers below are set up, and the
        // bare inflated layout is returned.
        if (activity != null) {
            // Kept for the add handler, which scrolls back to the top after each save.
            ScrollView scroll = view.findViewById(R.id.parent_education);
            courseLayout = view.findViewById(R.id.course_layout);
            universityLayout = view.findViewById(R.id.university_layout);
            scoreLayout = view.findViewById(R.id.score_layout);
            workStatusLayout = view.findViewById(R.id.work_status_layout);
            dateLayout = view.findViewById(R.id.date_layout);
            locationLayout = view.findViewById(R.id.location_layout);
            addAnotherText = view.findViewById(R.id.add_another_text);
            addAnother = view.findViewById(R.id.add_another);
            TextView continueButton = view.findViewById(R.id.continue_education);
            course = view.findViewById(R.id.edit_course);
            university = view.findViewById(R.id.edit_university);
            location = view.findViewById(R.id.edit_location);
            score = view.findViewById(R.id.edit_score);
            currentCheckbox = view.findViewById(R.id.checkbox_university);

            titleLayout1 = view.findViewById(R.id.title_layout_1);
            titleLayout2 = view.findViewById(R.id.title_layout_2);
            titleLayout3 = view.findViewById(R.id.title_layout_3);
            titleLayout4 = view.findViewById(R.id.title_layout_4);

            titleCourse1 = view.findViewById(R.id.title_course_1);
            titleCourse2 = view.findViewById(R.id.title_course_2);
            titleCourse3 = view.findViewById(R.id.title_course_3);
            titleCourse4 = view.findViewById(R.id.title_course_4);

            titleUniversity1 = view.findViewById(R.id.title_university_1);
            titleUniversity2 = view.findViewById(R.id.title_university_2);
            titleUniversity3 = view.findViewById(R.id.title_university_3);
            titleUniversity4 = view.findViewById(R.id.title_university_4);

            ImageView editTitle1 = view.findViewById(R.id.edit_1);
            ImageView editTitle2 = view.findViewById(R.id.edit_2);
            ImageView editTitle3 = view.findViewById(R.id.edit_3);
            ImageView editTitle4 = view.findViewById(R.id.edit_4);

            ImageView deleteTitle1 = view.findViewById(R.id.delete_1);
            ImageView deleteTitle2 = view.findViewById(R.id.delete_2);
            ImageView deleteTitle3 = view.findViewById(R.id.delete_3);
            ImageView deleteTitle4 = view.findViewById(R.id.delete_4);


            startFrom = view.findViewById(R.id.edit_start_from);
            endOn = view.findViewById(R.id.edit_ending);

            cvBuilderInfo = CVBuilderInfo.getInstance();
            // The calendar starts at the current date and time, so the first picker opens on
            // today.
            calendar = Calendar.getInstance();

            // A null or empty saved list leaves the fragment's own empty list in place, so the
            // screen starts with no rows.
            if (cvBuilderInfo.getEducationList() != null && cvBuilderInfo.getEducationList().size() != 0) {
                educationList = cvBuilderInfo.getEducationList();
            }

            // Builds the title rows from the loaded list and sets current to its size before any
            // handler can run.
            resetTitleLayouts();

            // Checking the box writes the literal Current into the end field, and compareDates
            // reads that as today. Unchecking clears the field only if it still holds that text,
            // so a date picked after checking is kept.
            currentCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked)
                    endOn.setText("Current");
                else if (endOn.getText().toString().equalsIgnoreCase("Current"))
                    endOn.setText("");
            });

            // The picker's month is zero-based, like Calendar.MONTH, so it is stored unchanged
            // before updateLabel formats the date.
            final DatePickerDialog.OnDateSetListener date = (view12, year, monthOfYear, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            };

            // Both date fields open the same picker with the same listener; the flag set first
            // decides which field receives the result.
            startFrom.setOnClickListener((v) -> {
                isStartDate = true;
                new DatePickerDialog(getActivity(), date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            });

            endOn.setOnClickListener((v) -> {
                isStartDate = false;
                new DatePickerDialog(getActivity(), date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            });

            addAnother.setOnClickListener((v) -> {
                // Fields are checked in form order and only the first empty one is reported. Each
                // failure logs an event and shows a toast through recordEvent, leaving the form
                // and the list unchanged.
                if (course.getText().toString().equals("")) {
                    recordEvent("You have to enter course before proceeding", "Course");
                } else if (university.getText().toString().equals("")) {
                    recordEvent("You have to enter university before proceeding", "University");
                } else if (startFrom.getText().toString().equals("")) {
                    recordEvent("You have to enter start date before proceeding", "Start Date");
                } else if (endOn.getText().toString().equals("")) {
                    recordEvent("You have to enter end date before proceeding", "End Date");
                } else if (location.getText().toString().equals("")) {
                    recordEvent("You have to enter location before proceeding", "Location");
                } else if (score.getText().toString().equals("")) {
                    recordEvent("You have to enter score/percentage before proceeding", "Score/Percentage");
                } else if (!compareDates(startFrom.getText().toString(), endOn.getText().toString())) {
                    recordEvent("Start date should be lower than end date", "Invalid Start Date and End Date");
                } else {
                    // resetTitleLayouts at the end of this handler sets the label and icon again
                    // from the new list size.
                    addAnother.setText("Add another education");
                    addAnother.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.cv_add), null, null, null);

                    CVBuilderInfo.Education education;
                    // While editing, the existing entry object is updated in place; otherwise a
                    // fresh one is filled.
                    if (!isEdit) {
                        education = new CVBuilderInfo.Education();
                    } else {
                        education = educationList.get(current);
                    }
                    education.setCourse(course.getText().toString());
                    education.setUniversity(university.getText().toString());
                    education.setScore(score.getText().toString());
                    education.setStartDate(startFrom.getText().toString());
                    education.setEndDate(endOn.getText().toString());
                    education.setLocation(location.getText().toString());
                    education.setCurrentlyHere(currentCheckbox.isChecked());

                    // A current below the list size means an edit, so that slot is replaced;
                    // otherwise current equals the size and the entry is appended. For example,
                    // with three entries, editing row 2 sets current to 1, so index 1 is replaced
                    // and the size stays 3.
                    if (educationList.size() > current) {
                        educationList.set(current, education);
                    } else
                        educationList.add(education);

                    // Shows the saved slot's title row at once; resetTitleLayouts at the end of
                    // this handler then rewrites every row from educationList.
                    switch (current) {
                        case 0:
                            titleCourse1.setText(university.getText().toString());
                            titleUniversity1.setText(course.getText().toString());
                            titleLayout1.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            titleCourse2.setText(university.getText().toString());
                            titleUniversity2.setText(course.getText().toString());
                            titleLayout2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            titleCourse3.setText(university.getText().toString());
                            titleUniversity3.setText(course.getText().toString());
                            titleLayout3.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            titleCourse4.setText(university.getText().toString());
                            titleUniversity4.setText(course.getText().toString());
                            titleLayout4.setVisibility(View.VISIBLE);
                            // The fourth slot is the last one, so the button switches to Done with
                            // no icon.
                            addAnother.setText("Done");
                            addAnother.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            break;
                    }

                    // If there is room for more entries, the add-another hint is shown and the
                    // form is cleared for the next one. Otherwise all four slots are used and the
                    // whole form is hidden.
                    if (current != 3 && educationList.size() < 4) {
                        if (educationList.size() != 0) {
                            addAnotherText.setVisibility(View.VISIBLE);
                        }
                        addAnotherText.setVisibility(View.VISIBLE);

                        course.setText("");
                        university.setText("");
                        startFrom.setText("");
                        endOn.setText("");
                        score.setText("");
                        location.setText("");
                        currentCheckbox.setChecked(false);
                    } else {
                        addAnother.setVisibility(View.GONE);
                        addAnotherText.setVisibility(View.GONE);
                        courseLayout.setVisibility(View.GONE);
                        universityLayout.setVisibility(View.GONE);
                        dateLayout.setVisibility(View.GONE);
                        locationLayout.setVisibility(View.GONE);
                        scoreLayout.setVisibility(View.GONE);
                        workStatusLayout.setVisibility(View.GONE);
                    }
                    // Moves current past the last entry and ends editing. resetTitleLayouts
                    // repeats both resets and rebuilds the rows, then the scroll view returns to
                    // the top.
                    current = educationList.size();
                    if (isEdit)
                        isEdit = false;
                    resetTitleLayouts();
                    scroll.scrollTo(0, 0);
                }
            });

            continueButton.setOnClickListener((v) -> {
                // Validation is skipped only when at least one entry is saved and the form is
                // completely blank. A partly filled form must pass every check and is stored, in
                // place of the entry being edited or as a new one, before moving on.
                if (educationList.size() != 0 &&
                        course.getText().toString().equals("") &&
                        university.getText().toString().equals("") &&
                        startFrom.getText().toString().equals("") &&
                        endOn.getText().toString().equals("") &&
                        location.getText().toString().equals("") &&
                        score.getText().toString().equals("")
                ) {
                    callNextFragment();
                } else if (course.getText().toString().equals("")) {
                    recordEvent("You have to enter course before proceeding", "Course");
                } else if (university.getText().toString().equals("")) {
                    recordEvent("You have to enter university before proceeding", "University");
                } else if (startFrom.getText().toString().equals("")) {
                    recordEvent("You have to enter start date before proceeding", "Start Date");
                } else if (endOn.getText().toString().equals("")) {
                    recordEvent("You have to enter end date before proceeding", "End Date");
                } else if (location.getText().toString().equals("")) {
                    recordEvent("You have to enter location before proceeding", "Location");
                } else if (score.getText().toString().equals("")) {
                    recordEvent("You have to enter score/percentage before proceeding", "Score/Percentage");
                } else if (!compareDates(startFrom.getText().toString(), endOn.getText().toString())) {
                    recordEvent("Start date should be lower than end date", "Invalid Start Date and End Date");
                } else {
                    // Unlike the add button, this always builds a new entry object, even while a
                    // row is being edited.
                    CVBuilderInfo.Education education = new CVBuilderInfo.Education();
                    education.setCourse(course.getText().toString());
                    education.setUniversity(university.getText().toString());
                    education.setScore(score.getText().toString());
                    education.setStartDate(startFrom.getText().toString());
                    education.setEndDate(endOn.getText().toString());
                    education.setLocation(location.getText().toString());
                    education.setCurrentlyHere(currentCheckbox.isChecked());
                    // An index below the list size replaces that entry. Appending only while the
                    // form is visible keeps a full list at four entries, because the form is
                    // hidden once four exist.
                    if (educationList.size() > current) {
                        educationList.set(current, education);
                    } else if (courseLayout.getVisibility() == View.VISIBLE)
                        educationList.add(education);

                    callNextFragment();
                }

            });

            // Each edit icon loads its slot's entry into the form, points current at that slot and
            // shows the form even when the list is full, so the fourth entry can still be changed.
            // Row n is visible only when entry n-1 exists, because resetTitleLayouts shows rows
            // only for existing entries.
            editTitle1.setOnClickListener((v -> {
                isEdit = true;

                current = 0;
                addAnotherText.setVisibility(View.GONE);

                course.setText(educationList.get(0).getCourse());
                university.setText(educationList.get(0).getUniversity());
                startFrom.setText(educationList.get(0).getStartDate());
                endOn.setText(educationList.get(0).getEndDate());
                location.setText(educationList.get(0).getLocation());
                score.setText(educationList.get(0).getScore());
                currentCheckbox.setChecked(educationList.get(0).isCurrentlyHere());

                addAnother.setText("Done");
                addAnother.setCompoundDrawables(null, null, null, null);
                addAnother.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.VISIBLE);
                universityLayout.setVisibility(View.VISIBLE);
                dateLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                scoreLayout.setVisibility(View.VISIBLE);
                workStatusLayout.setVisibility(View.VISIBLE);
            }));

            editTitle2.setOnClickListener((v -> {
                isEdit = true;

                current = 1;
                addAnotherText.setVisibility(View.GONE);

                course.setText(educationList.get(1).getCourse());
                university.setText(educationList.get(1).getUniversity());
                startFrom.setText(educationList.get(1).getStartDate());
                endOn.setText(educationList.get(1).getEndDate());
                location.setText(educationList.get(1).getLocation());
                score.setText(educationList.get(1).getScore());
                currentCheckbox.setChecked(educationList.get(1).isCurrentlyHere());

                addAnother.setText("Done");
                addAnother.setCompoundDrawables(null, null, null, null);
                addAnother.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.VISIBLE);
                universityLayout.setVisibility(View.VISIBLE);
                dateLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                scoreLayout.setVisibility(View.VISIBLE);
                workStatusLayout.setVisibility(View.VISIBLE);
            }));

            editTitle3.setOnClickListener((v -> {
                isEdit = true;

                current = 2;
                addAnotherText.setVisibility(View.GONE);

                course.setText(educationList.get(2).getCourse());
                university.setText(educationList.get(2).getUniversity());
                startFrom.setText(educationList.get(2).getStartDate());
                endOn.setText(educationList.get(2).getEndDate());
                location.setText(educationList.get(2).getLocation());
                score.setText(educationList.get(2).getScore());
                currentCheckbox.setChecked(educationList.get(2).isCurrentlyHere());

                addAnother.setText("Done");
                addAnother.setCompoundDrawables(null, null, null, null);
                addAnother.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.VISIBLE);
                universityLayout.setVisibility(View.VISIBLE);
                dateLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                scoreLayout.setVisibility(View.VISIBLE);
                workStatusLayout.setVisibility(View.VISIBLE);
            }));

            editTitle4.setOnClickListener((v -> {
                isEdit = true;

                current = 3;
                addAnotherText.setVisibility(View.GONE);

                course.setText(educationList.get(3).getCourse());
                university.setText(educationList.get(3).getUniversity());
                startFrom.setText(educationList.get(3).getStartDate());
                endOn.setText(educationList.get(3).getEndDate());
                location.setText(educationList.get(3).getLocation());
                score.setText(educationList.get(3).getScore());
                currentCheckbox.setChecked(educationList.get(3).isCurrentlyHere());

                addAnother.setText("Done");
                addAnother.setCompoundDrawables(null, null, null, null);
                addAnother.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.VISIBLE);
                universityLayout.setVisibility(View.VISIBLE);
                dateLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                scoreLayout.setVisibility(View.VISIBLE);
                workStatusLayout.setVisibility(View.VISIBLE);
            }));

            // Removes the entry at that index, which shifts later entries down one place.
            // resetTitleLayouts then redraws the rows, clears the form and ends any edit in
            // progress.
            deleteTitle1.setOnClickListener((v -> {
                educationList.remove(0);
                resetTitleLayouts();
            }));

            deleteTitle2.setOnClickListener((v -> {
                educationList.remove(1);
                resetTitleLayouts();

            }));

            deleteTitle3.setOnClickListener((v -> {
                educationList.remove(2);
                resetTitleLayouts();

            }));

            deleteTitle4.setOnClickListener((v -> {
                educationList.remove(3);
                resetTitleLayouts();

            }));
        }
        return view;
    }

    /**
     * Stores the list in the CVBuilderInfo singleton, then adds the final-details fragment to
     * R.id.container under the back-stack name finalDetails. This fragment stays underneath, so
     * going back returns to this form. Finally the activity's top banner is turned on.
     */
    private void callNextFragment() {
        CVBuilderInfo.getInstance().setEducationList(educationList);
        Fragment fragment = new CvFinalDetailsFragment();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("finalDetails");
        transaction.add(R.id.container, fragment, "finalDetails");
        transaction.commit();
        activity.setTopBanner(true);
    }

    /**
     * Rebuilds the screen from educationList: ends any edit, sets current to the list size, hides
     * all four rows and shows one per entry. With fewer than four entries the form is shown and
     * cleared, and the button reads Add another education, or Done when three exist because the
     * next save fills the last slot. With four or more, the form and the button are hidden.
     */
    private void resetTitleLayouts() {
        isEdit = false;
        current = educationList.size();
        // This method only ever hides the add-another hint; the add button's handler is what shows
        // it after a save.
        if (educationList.size() == 0) {
            addAnotherText.setVisibility(View.GONE);
        }
        titleLayout1.setVisibility(View.GONE);
        titleLayout2.setVisibility(View.GONE);
        titleLayout3.setVisibility(View.GONE);
        titleLayout4.setVisibility(View.GONE);

        // Indexes above 3 match no case, so at most four rows are drawn.
        for (int i = 0; i < educationList.size(); i++) {
            switch (i) {
                case 0:
                    titleCourse1.setText(educationList.get(i).getCourse());
                    titleUniversity1.setText(educationList.get(i).getUniversity());
                    titleLayout1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    titleCourse2.setText(educationList.get(i).getCourse());
                    titleUniversity2.setText(educationList.get(i).getUniversity());
                    titleLayout2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    titleCourse3.setText(educationList.get(i).getCourse());
                    titleUniversity3.setText(educationList.get(i).getUniversity());
                    titleLayout3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    titleCourse4.setText(educationList.get(i).getCourse());
                    titleUniversity4.setText(educationList.get(i).getUniversity());
                    titleLayout4.setVisibility(View.VISIBLE);
                    break;
            }
        }
        if (educationList.size() < 4) {
            addAnother.setVisibility(View.VISIBLE);
            courseLayout.setVisibility(View.VISIBLE);
            universityLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.VISIBLE);
            scoreLayout.setVisibility(View.VISIBLE);
            workStatusLayout.setVisibility(View.VISIBLE);

            if (educationList.size() != 3) {
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.cv_add);
                addAnother.setText("Add another education");
                addAnother.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                addAnother.setText("Done");
                addAnother.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            course.setText("");
            university.setText("");
            startFrom.setText("");
            endOn.setText("");
            score.setText("");
            location.setText("");
            currentCheckbox.setChecked(false);
        } else {
            addAnother.setVisibility(View.GONE);
            addAnotherText.setVisibility(View.GONE);
            courseLayout.setVisibility(View.GONE);
            universityLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);
            workStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the start date is strictly before the end date, both read as
     * dd/MM/yyyy. The same day on both sides, or any text that fails to parse, gives false.
     */
    private boolean compareDates(String startDateString, String endDateString) {
        // The literal Current, in any case, is replaced by today's date. The year, month and day
        // are cut from characters 0-3, 5-6 and 8-9 of Constants.getCurrentTime and put back
        // together as dd/MM/yyyy.
        if (endDateString.equalsIgnoreCase("current")) {
            String currentDate = Constants.getCurrentTime();

            String day = currentDate.substring(8, 10);
            String month = currentDate.substring(5, 7);
            String year = currentDate.substring(0, 4);

            endDateString = day + "/" + month + "/" + year;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        Date startDate = null;
        Date endDate = null;
        try {
            startDate = sdf.parse(startDateString);
            endDate = sdf.parse(endDateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return startDate.getTime() < endDate.getTime();
    }

    /**
     * Writes the shared calendar's date as dd/MM/yyyy in Locale.US into the field chosen by
     * isStartDate; compareDates parses the same pattern.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        if (isStartDate) {
            startFrom.setText(sdf.format(calendar.getTime()));
        } else {
            endOn.setText(sdf.format(calendar.getTime()));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (CVBuilderActivity) activity;
    }

    /**
     * For an activity context the field is set only when it is a CVBuilderActivity and is cleared
     * otherwise. A context that is not an activity leaves it unchanged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity = (context instanceof CVBuilderActivity) ? (CVBuilderActivity) context : null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Logs an InputError event through Constants.tagEvent with the failing field and the form
     * name, then shows the message as a short toast.
     */
    private void recordEvent(String snackBarText, String field) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("field", field);
        eventValue.put("form", "CV Builder");
        Constants.tagEvent("InputError", eventValue);
        Toast.makeText(activity, snackBarText, Toast.LENGTH_SHORT).show();
    }

}
