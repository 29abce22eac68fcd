/*
 * Collects up to four work-experience entries for the CV builder in one form, shows each saved
 * entry as a title row with edit and delete icons, then passes the list to the education step. The
 * list is taken from the shared CVBuilderInfo instance when that already holds entries, and it is
 * written back only in callNextFragment. The field current is the index the form writes to:
 * resetTitleLayouts sets it to the list size (append) and clears isEdit, while an edit icon points
 * it at an existing slot. Each save, delete and the initial load end in resetTitleLayouts, which
 * redraws the title rows and shows the form or hides it when four entries exist. Date fields get
 * dd/MM/yyyy text from a date picker, and compareDates requires the start to be strictly before
 * the end.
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

/**
 * Must be hosted by CVBuilderActivity: the casts in onAttach and onCreateView assume it, and
 * callNextFragment uses its fragment manager and banner.
 */
public class CvWorkExperience extends Fragment {

    /**
     * Host activity, set in onAttach or in onCreateView; while it is null, onCreateView binds no
     * views and sets no listeners.
     */
    private CVBuilderActivity activity;

    /**
     * Index in workExperiences that the next save writes to; it equals the list size when adding,
     * or 0 to 3 when an existing entry is being edited.
     */
    private int current = 0;
    private ScrollView workExpParent;

    /**
     * Form sections; they are hidden together once four entries exist, and shown together by an
     * edit icon or by resetTitleLayouts when fewer than four exist.
     */
    private LinearLayout designationLayout, companyLayout, workStatusLayout, locationLayout, jobDescriptionLayout, referenceLayout;
    private ConstraintLayout dateLayout;

    private TextView designation, company, location, jobDescription, referenceEmail;
    private TextView addAnother, continueButton, addAnotherText;
    private CheckBox currentWorkCheckBox;

    /**
     * Saved entries in display order; only the first four have title rows to show them.
     */
    private ArrayList<CVBuilderInfo.WorkExperience> workExperiences = new ArrayList<>();

    /**
     * Four fixed title rows; row n shows entry n-1 of workExperiences.
     */
    private ConstraintLayout titleLayout1, titleLayout2, titleLayout3, titleLayout4;
    private TextView titleDesignation1, titleDesignation2, titleDesignation3, titleDesignation4;
    private TextView titleCompany1, titleCompany2, titleCompany3, titleCompany4;

    /**
     * Filled by the date picker in dd/MM/yyyy, or by the checkbox with the word Current for the
     * end field.
     */
    private EditText startFrom, endOn;
    /**
     * Shared by both date fields, so the picker opens on the last date picked, whichever field it
     * was picked for.
     */
    private Calendar calendar;
    private CVBuilderInfo cvBuilderInfo;

    /**
     * isStartDate tells updateLabel which field receives the picker result; isEdit makes the add
     * button update the entry at current instead of creating a new one.
     */
    private boolean isStartDate = true, isEdit = false;

    public static CvWorkExperience newInstance(String param1, String param2) {
        CvWorkExperience fragment = new CvWorkExperience();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the returned view is added to container by the fragment
        // manager.
        View view = inflater.inflate(R.layout.fragment_cv_work_experience, container, false);
        // Falls back to getActivity when onAttach did not set the host.
        if(activity == null && getActivity() != null) {
            activity = (CVBuilderActivity) getActivity();
        }

        if(activity !=  null) {
            workExpParent = view.findViewById(R.id.work_exp_parent);
            designationLayout = view.findViewById(R.id.designation_layout);
            companyLayout = view.findViewById(R.id.company_layout);
            workStatusLayout = view.findViewById(R.id.work_status_layout);
            dateLayout = view.findViewById(R.id.date_layout);
            locationLayout = view.findViewById(R.id.location_layout);
            jobDescriptionLayout = view.findViewById(R.id.job_description_layout);
            referenceLayout = view.findViewById(R.id.reference_layout);

            addAnotherText = view.findViewById(R.id.add_another_text);
            addAnother = view.findViewById(R.id.add_another);
            continueButton = view.findViewById(R.id.continue_work_experience);
            designation = view.findViewById(R.id.edit_designation);
            company = view.findViewById(R.id.edit_company);
            location = view.findViewById(R.id.edit_location);
            jobDescription = view.findViewById(R.id.edit_job_description);
            referenceEmail = view.findViewById(R.id.edit_reference);
            currentWorkCheckBox = view.findViewById(R.id.checkbox_company);

            titleLayout1 = view.findViewById(R.id.title_layout_1);
            titleLayout2 = view.findViewById(R.id.title_layout_2);
            titleLayout3 = view.findViewById(R.id.title_layout_3);
            titleLayout4 = view.findViewById(R.id.title_layout_4);

            titleDesignation1 = view.findViewById(R.id.title_designation_1);
            titleDesignation2 = view.findViewById(R.id.title_designation_2);
            titleDesignation3 = view.findViewById(R.id.title_designation_3);
            titleDesignation4 = view.findViewById(R.id.title_designation_4);

            titleCompany1 = view.findViewById(R.id.title_company_1);
            titleCompany2 = view.findViewById(R.id.title_company_2);
            titleCompany3 = view.findViewById(R.id.title_company_3);
            titleCompany4 = view.findViewById(R.id.title_company_4);

            ImageView experience1Edit = view.findViewById(R.id.edit_1);
            ImageView experience2Edit = view.findViewById(R.id.edit_2);
            ImageView experience3Edit = view.findViewById(R.id.edit_3);
            ImageView experience4Edit = view.findViewById(R.id.edit_4);

            ImageView experience1Delete = view.findViewById(R.id.delete_1);
            ImageView experience2Delete = view.findViewById(R.id.delete_2);
            ImageView experience3Delete = view.findViewById(R.id.delete_3);
            ImageView experience4Delete = view.findViewById(R.id.delete_4);

            startFrom = view.findViewById(R.id.edit_start_from);
            endOn = view.findViewById(R.id.edit_ending);

            // Singleton shared with the other CV builder steps.
            cvBuilderInfo = CVBuilderInfo.getInstance();
            calendar = Calendar.getInstance();

            // A null or empty stored list leaves the fresh empty list in place, so the form starts
            // in add mode.
            if(cvBuilderInfo.getWorkExperiences() != null && cvBuilderInfo.getWorkExperiences().size() != 0){
                workExperiences = cvBuilderInfo.getWorkExperiences();
            }

            // Draws title rows for any loaded entries, sets current to the list size and clears
            // the form.
            resetTitleLayouts();

            // Ticking the box writes the literal word Current into the end field; unticking clears
            // it only if it still holds that word, so a picked end date survives.
            currentWorkCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
                if(!b) {
                    if(endOn.getText().toString().equalsIgnoreCase("Current")) {
                        endOn.setText("");
                    }
                } else {
                    endOn.setText("Current");
                }
            });

            // Copies the picked day into the shared calendar before updateLabel formats it; the
            // month is zero-based in both DatePickerDialog and Calendar, so it passes through
            // unchanged.
            DatePickerDialog.OnDateSetListener date = (datePicker, year, month, day) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                updateLabel();
            };

            // The flag is set before the dialog opens so the shared listener knows which field to
            // fill.
            startFrom.setOnClickListener(view14 -> {
                isStartDate = true;
                new DatePickerDialog(getActivity(), date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            });

            // The end field shares the same listener; clearing isStartDate routes the result to
            // endOn.
            endOn.setOnClickListener(view12 -> {
                isStartDate = false;
                new DatePickerDialog(getActivity(), date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            });

            // Checks the fields in a fixed order and reports only the first failure; the reference
            // email is optional. On success it saves the form to slot current, updates that slot's
            // title row, then clears or hides the form.
            addAnother.setOnClickListener(v -> {
                if(designation.getText().toString().equals("")) {
                    recordEvent("You have to enter designation before proceeding","Designation");
                } else if(company.getText().toString().equals("")) {
                    recordEvent("You have to enter company before proceeding", "Company");
                } else if(startFrom.getText().toString().equals("")) {
                    recordEvent("You have to enter start date before proceeding","Start Date");
                } else if(endOn.getText().toString().equals("")) {
                    recordEvent("You have to enter end date before proceeding","End date");
                } else if(location.getText().toString().equals("")) {
                    recordEvent("You have to enter location before proceeding","Location");
                } else if(jobDescription.getText().toString().equals("")) {
                    recordEvent("You have to enter job description before proceeding","Job Description");
                } else if(!compareDates(startFrom.getText().toString(),endOn.getText().toString())){
                    recordEvent("Start date should be lower than end date", "Invalid Start Date and End Date");
                } else {
                    // Reset to the add label; saving slot 2 below switches it to Done.
                    addAnother.setText("Add another experience");
                    Drawable img = ContextCompat.getDrawable(activity, R.drawable.cv_add);
                    addAnother.setCompoundDrawablesWithIntrinsicBounds(img ,null,null,null);

                    CVBuilderInfo.WorkExperience workExperience;
                    // In edit mode the existing object at current is changed in place; otherwise a
                    // new one is built.
                    if(!isEdit) {
                        workExperience = new CVBuilderInfo.WorkExperience();
                    } else {
                        workExperience = workExperiences.get(current);
                    }
                    workExperience.setDesignation(designation.getText().toString());
                    workExperience.setCompany(company.getText().toString());
                    workExperience.setJobDescription(jobDescription.getText().toString());
                    workExperience.setReference(referenceEmail.getText().toString());
                    workExperience.setStartDate(startFrom.getText().toString());
                    workExperience.setEndDate(endOn.getText().toString());
                    workExperience.setLocation(location.getText().toString());
                    // The stored flag comes from the checkbox, not from whether the end text says
                    // Current.
                    workExperience.setCurrentlyHere(currentWorkCheckBox.isChecked());

                    // Replaces when current points inside the list (edit) and appends when it
                    // equals the size. Example: with 2 entries and current 2, 2 is not greater
                    // than 2, so the entry is appended as the third.
                    if(workExperiences.size() > current) {
                        workExperiences.set(current,workExperience);
                    } else {
                        workExperiences.add(workExperience);
                    }

                    // Shows the matching title row right away; resetTitleLayouts below redraws
                    // every row from the list anyway.
                    switch (current) {
                        case 0: titleLayout1.setVisibility(View.VISIBLE);
                            titleCompany1.setText(company.getText().toString());
                            titleDesignation1.setText(designation.getText().toString());
                            break;

                        case 1: titleLayout2.setVisibility(View.VISIBLE);
                            titleCompany2.setText(company.getText().toString());
                            titleDesignation2.setText(designation.getText().toString());
                            break;

                        // Saving the third entry leaves one free slot, so the button reads Done
                        // for the fourth.
                        case 2:titleLayout3.setVisibility(View.VISIBLE);
                            titleCompany3.setText(company.getText().toString());
                            titleDesignation3.setText(designation.getText().toString());
                            addAnother.setText("Done");
                            addAnother.setCompoundDrawables(null, null, null, null);
                            break;

                        case 3:titleLayout4.setVisibility(View.VISIBLE);
                            titleCompany4.setText(company.getText().toString());
                            titleDesignation4.setText(designation.getText().toString());
                            break;
                    }
                    // Keeps the form open and cleared while fewer than four entries exist; at four
                    // entries, or right after saving slot 3, the form and add button are hidden.
                    if(current != 3 && (workExperiences.size() < 4)) {
                        addAnotherText.setVisibility(View.VISIBLE);
                        designation.setText("");
                        company.setText("");
                        startFrom.setText("");
                        endOn.setText("");
                        referenceEmail.setText("");
                        jobDescription.setText("");
                        location.setText("");
                        currentWorkCheckBox.setChecked(false);
                    } else {
                        addAnother.setVisibility(View.GONE);
                        addAnotherText.setVisibility(View.GONE);
                        designationLayout.setVisibility(View.GONE);
                        companyLayout.setVisibility(View.GONE);
                        dateLayout.setVisibility(View.GONE);
                        locationLayout.setVisibility(View.GONE);
                        jobDescriptionLayout.setVisibility(View.GONE);
                        referenceLayout.setVisibility(View.GONE);
                        workStatusLayout.setVisibility(View.GONE);
                    }
                    // Moves current to the next free slot and leaves edit mode; resetTitleLayouts
                    // repeats both and redraws rows, button label and form visibility from the
                    // list.
                    current = workExperiences.size();
                    if(isEdit) {
                        isEdit = false;
                    }
                    resetTitleLayouts();
                    // Scrolls back to the top so the updated title rows are in view.
                    workExpParent.scrollTo(0, 0);
                }
            });

            // Moves on directly only when at least one entry exists and all six required fields
            // are empty; otherwise the form must pass the same checks as the add button and is
            // saved first. With no entries and an empty form, the designation check fails, so at
            // least one entry is needed to leave this step. The reference email is not part of the
            // emptiness test.
            continueButton.setOnClickListener(v -> {
                if(workExperiences.size() == 0 || !designation.getText().toString().equals("") || !company.getText().toString().equals("") ||
                        !startFrom.getText().toString().equals("") || !endOn.getText().toString().equals("") || !location.getText().toString().equals("")
                        || !jobDescription.getText().toString().equals("")
                ) {
                    if(designation.getText().toString().equals("")){
                        recordEvent("You have to enter designation before proceeding","Designation");
                    } else if(company.getText().toString().equals("")) {
                        recordEvent("You have to enter company before proceeding", "Company");
                    } else if(startFrom.getText().toString().equals("")) {
                        recordEvent("You have to enter start date before proceeding","Start Date");
                    } else if(endOn.getText().toString().equals("")) {
                        recordEvent("You have to enter end date before proceeding","End date");
                    } else if(location.getText().toString().equals("")) {
                        recordEvent("You have to enter location before proceeding","Location");
                    } else if(jobDescription.getText().toString().equals("")) {
                        recordEvent("You have to enter job description before proceeding","Job Description");
                    } else if(!compareDates(startFrom.getText().toString(), endOn.getText().toString())){
                        recordEvent("Start date should be lower than end date", "Invalid Start Date and End Date");
                    } else {
                        // The pending entry replaces the one being edited, or is appended.
                        CVBuilderInfo.WorkExperience workExperience = new CVBuilderInfo.WorkExperience();
                        workExperience.setDesignation(designation.getText().toString());
                        workExperience.setCompany(company.getText().toString());
                        workExperience.setJobDescription(jobDescription.getText().toString());
                        workExperience.setReference(referenceEmail.getText().toString());
                        workExperience.setStartDate(startFrom.getText().toString());
                        workExperience.setEndDate(endOn.getText().toString());
                        workExperience.setLocation(location.getText().toString());
                        workExperience.setCurrentlyHere(currentWorkCheckBox.isChecked());

                        if(workExperiences.size() > current) {
                            workExperiences.set(current, workExperience);
                        } else {
                            workExperiences.add(workExperience);
                        }
                        // Reached only after the pending entry is stored, so the list handed on
                        // includes it.
                        callNextFragment();
                    }
                } else {
                    callNextFragment();
                }
            });

            // Loads entry 0 into the form and points current at it; the button becomes Done, and
            // saving replaces that entry. The other three edit listeners do the same for indexes 1
            // to 3. The form is shown again even if four entries had hidden it.
            experience1Edit.setOnClickListener(v -> {
                isEdit = true;
                current = 0;
                addAnotherText.setVisibility(View.GONE);
                designation.setText(workExperiences.get(0).getDesignation());
                company.setText(workExperiences.get(0).getCompany());
                startFrom.setText(workExperiences.get(0).getStartDate());
                endOn.setText(workExperiences.get(0).getEndDate());
                location.setText(workExperiences.get(0).getLocation());
                jobDescription.setText(workExperiences.get(0).getJobDescription());
                referenceEmail.setText(workExperiences.get(0).getReference());
                currentWorkCheckBox.setChecked(workExperiences.get(0).isCurrentlyHere());
                addAnother.setText("Done");
                addAnother.setCompoundDrawables(null, null, null, null);
                addAnother.setVisibility(View.VISIBLE);
                designationLayout.setVisibility(View.VISIBLE);
                companyLayout.setVisibility(View.VISIBLE);
                dateLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                jobDescriptionLayout.setVisibility(View.VISIBLE);
                referenceLayout.setVisibility(View.VISIBLE);
                workStatusLayout.setVisibility(View.VISIBLE);
            });

            experience2Edit.setOnClickListener(v -> {
                isEdit = true;
                current = 1;
                addAnotherText.setVisibility(View.GONE);
                designation.setText(workExperiences.get(1).getDesignation());
                company.setText(workExperiences.get(1).getCompany());
                startFrom.setText(workExperiences.get(1).getStartDate());
                endOn.setText(workExperiences.get(1).getEndDate());
                location.setText(workExperiences.get(1).getLocation());
                jobDescription.setText(workExperiences.get(1).getJobDescription());
                referenceEmail.setText(workExperiences.get(1).getReference());
                currentWorkCheckBox.setChecked(workExperiences.get(1).isCurrentlyHere());
                addAnother.setText("Done");
                addAnother.setCompoundDrawables(null, null, null, null);
                addAnother.setVisibility(View.VISIBLE);
                designationLayout.setVisibility(View.VISIBLE);
                companyLayout.setVisibility(View.VISIBLE);
                dateLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                jobDescriptionLayout.setVisibility(View.VISIBLE);
                referenceLayout.setVisibility(View.VISIBLE);
                workStatusLayout.setVisibility(View.VISIBLE);
            });
            experience3Edit.setOnClickListener(v -> {
                isEdit = true;
                current = 2;
                addAnotherText.setVisibility(View.GONE);
                designation.setText(workExperiences.get(2).getDesignation());
                company.setText(workExperiences.get(2).getCompany());
                startFrom.setText(workExperiences.get(2).getStartDate());
                endOn.setText(workExperiences.get(2).getEndDate());
                location.setText(workExperiences.get(2).getLocation());
                jobDescription.setText(workExperiences.get(2).getJobDescription());
                referenceEmail.setText(workExperiences.get(2).getReference());
                currentWorkCheckBox.setChecked(workExperiences.get(2).isCurrentlyHere());
                addAnother.setText("Done");
                addAnother.setCompoundDrawables(null, null, null, null);
                addAnother.setVisibility(View.VISIBLE);
                designationLayout.setVisibility(View.VISIBLE);
                companyLayout.setVisibility(View.VISIBLE);
                dateLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                jobDescriptionLayout.setVisibility(View.VISIBLE);
                referenceLayout.setVisibility(View.VISIBLE);
                workStatusLayout.setVisibility(View.VISIBLE);
            });
            experience4Edit.setOnClickListener(v -> {
                isEdit = true;
                current = 3;
                addAnotherText.setVisibility(View.GONE);
                designation.setText(workExperiences.get(3).getDesignation());
                company.setText(workExperiences.get(3).getCompany());
                startFrom.setText(workExperiences.get(3).getStartDate());
                endOn.setText(workExperiences.get(3).getEndDate());
                location.setText(workExperiences.get(3).getLocation());
                jobDescription.setText(workExperiences.get(3).getJobDescription());
                referenceEmail.setText(workExperiences.get(3).getReference());
                currentWorkCheckBox.setChecked(workExperiences.get(3).isCurrentlyHere());
                addAnother.setText("Done");
                addAnother.setCompoundDrawables(null, null, null, null);
                addAnother.setVisibility(View.VISIBLE);
                designationLayout.setVisibility(View.VISIBLE);
                companyLayout.setVisibility(View.VISIBLE);
                dateLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                jobDescriptionLayout.setVisibility(View.VISIBLE);
                referenceLayout.setVisibility(View.VISIBLE);
                workStatusLayout.setVisibility(View.VISIBLE);
            });

            // Removing shifts later entries down one index; resetTitleLayouts then redraws the
            // rows from the shorter list, resets current to its size and clears the form, which
            // drops any edit in progress.
            experience1Delete.setOnClickListener(v -> {
                workExperiences.remove(0);
                resetTitleLayouts();
            });
            experience2Delete.setOnClickListener(v -> {
                workExperiences.remove(1);
                resetTitleLayouts();
            });
            experience3Delete.setOnClickListener(v -> {
                workExperiences.remove(2);
                resetTitleLayouts();
            });
            experience4Delete.setOnClickListener(v -> {
                workExperiences.remove(3);
                resetTitleLayouts();
            });
        }
        return view;
    }

    /**
     * Stores the list in CVBuilderInfo, then adds the education step over this fragment and
     * records the transaction on the back stack as education, so Back returns to this form.
     */
    private void callNextFragment() {
        cvBuilderInfo.setWorkExperiences(workExperiences);
        activity.setTopBanner(true);
        CVEducation cvEducation = new CVEducation();
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack("education");
        fragmentTransaction.add(R.id.container, cvEducation, "education");
        fragmentTransaction.commit();
    }

    /**
     * Rebuilds the screen from workExperiences alone: it leaves edit mode, sets current to the
     * list size, shows one title row per entry, and shows a cleared form while fewer than four
     * entries exist or hides it at four.
     */
    private void resetTitleLayouts() {

        isEdit = false;
        current = workExperiences.size();
        // The add-another hint stays hidden while there are no entries; it is shown further down
        // once any exist.
        if(workExperiences.size() == 0) {
            addAnotherText.setVisibility(View.GONE);
        }
        titleLayout1.setVisibility(View.GONE);
        titleLayout2.setVisibility(View.GONE);
        titleLayout3.setVisibility(View.GONE);
        titleLayout4.setVisibility(View.GONE);

        // Only indexes 0 to 3 have a row; the switch ignores any later index.
        for(int i = 0; i < workExperiences.size() ; i++) {
            switch (i) {
                case 0: titleLayout1.setVisibility(View.VISIBLE);
                    titleCompany1.setText(workExperiences.get(i).getCompany());
                    titleDesignation1.setText(workExperiences.get(i).getDesignation());
                    break;

                case 1: titleLayout2.setVisibility(View.VISIBLE);
                    titleCompany2.setText(workExperiences.get(i).getCompany());
                    titleDesignation2.setText(workExperiences.get(i).getDesignation());
                    break;

                case 2:titleLayout3.setVisibility(View.VISIBLE);
                    titleCompany3.setText(workExperiences.get(i).getCompany());
                    titleDesignation3.setText(workExperiences.get(i).getDesignation());
                    break;

                case 3:titleLayout4.setVisibility(View.VISIBLE);
                    titleCompany4.setText(workExperiences.get(i).getCompany());
                    titleDesignation4.setText(workExperiences.get(i).getDesignation());
                    break;
            }
        }

        if(workExperiences.size() < 4) {
            if(workExperiences.size() != 0) {
                addAnotherText.setVisibility(View.VISIBLE);
            }
            addAnother.setVisibility(View.VISIBLE);
            designationLayout.setVisibility(View.VISIBLE);
            companyLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.VISIBLE);
            jobDescriptionLayout.setVisibility(View.VISIBLE);
            referenceLayout.setVisibility(View.VISIBLE);
            workStatusLayout.setVisibility(View.VISIBLE);

            // With three entries saved the next one is the last, so the button reads Done and
            // loses its icon. Example: deleting one of four entries leaves size 3, which gives
            // Done.
            if(workExperiences.size()!= 3) {
                Drawable img = ContextCompat.getDrawable(activity, R.drawable.cv_add);
                addAnother.setText("Add another experience");
                addAnother.setCompoundDrawablesWithIntrinsicBounds(img ,null,null,null);
            } else {
                addAnother.setText("Done");
                addAnother.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }

            // Clearing the checkbox also fires its listener, which leaves the already empty end
            // field empty.
            designation.setText("");
            company.setText("");
            startFrom.setText("");
            endOn.setText("");
            referenceEmail.setText("");
            jobDescription.setText("");
            location.setText("");
            currentWorkCheckBox.setChecked(false);
        } else {
            addAnother.setVisibility(View.GONE);
            addAnotherText.setVisibility(View.GONE);
            designationLayout.setVisibility(View.GONE);
            companyLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            jobDescriptionLayout.setVisibility(View.GONE);
            referenceLayout.setVisibility(View.GONE);
            workStatusLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true only when start is strictly before end, both parsed as dd/MM/yyyy; equal dates
     * fail. An end of Current, in any letter case, is replaced by today's date built from
     * Constants.getCurrentTime.
     */
    private boolean compareDates(String start, String end) {
        boolean isValid = false;
        if(end.equalsIgnoreCase("current")) {
            String currentDate = Constants.getCurrentTime();
            // Takes characters 8 and 9 as the day, 5 and 6 as the month and 0 to 3 as the year,
            // and joins them with slashes to match the parse pattern.
            end = currentDate.substring(8,10) + "/" + currentDate.substring(5,7) + "/" + currentDate.substring(0,4);
        }
        // SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next month
        // instead of failing to parse.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date d1 = null;
        Date d2 = null;

        try {
            d1 = sdf.parse(start);
            d2 = sdf.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both values parse to midnight in the default time zone, so any two distinct days give
        // different instants.
        if(d1.getTime() < d2.getTime()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Writes the shared calendar's date to whichever field last opened the picker, in the same
     * dd/MM/yyyy pattern that compareDates parses; Locale.US keeps the digits ASCII.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        if(isStartDate) {
            startFrom.setText(sdf.format(calendar.getTime()));
        } else {
            endOn.setText(sdf.format(calendar.getTime()));
        }

    }

    /**
     * The older overload; its cast requires the host to be CVBuilderActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (CVBuilderActivity) activity;
    }

    /**
     * A host of another type sets activity to null, so onCreateView skips all setup; a context
     * that is not an Activity leaves the field unchanged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity){
            Activity a=(Activity) context;

            if(a instanceof CVBuilderActivity) {
                activity=(CVBuilderActivity) a;
            } else {
                activity = null;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Logs an InputError event naming the failing field under the CV Builder form, then shows the
     * message as a short toast.
     */
    private void recordEvent(String message, String field) {
        Map<String, Object> error = new HashMap<>();
        error.put("field", field);
        error.put("form", "CV Builder");

        Constants.tagEvent("InputError",error);

        Toast.makeText(activity,message, Toast.LENGTH_SHORT).show();
    }
}
