/*
 * Drives the CV builder activity under Robolectric through its forms (personal details, work
 * experience, education, final details) by clicking views and typing text, then checks what the
 * CVBuilderInfo instance holds, the PDF written under Downloads and the share intent. Each test
 * starts from personalDetails(), which launches the activity and gets past the first form. form()
 * then finds each later form by its fragment tag, so every Continue click must be followed by
 * idle() before that lookup. The date() helper fills dates through the picker dialog, while job()
 * and study() type dates directly and save each entry with add_another.
 */
package com.zensatra.rinapp.cvBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zensatra.rinapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CVBuilderActivityTest {

    /**
     * Runs before each test, so the permission and the folder mapping already hold when the
     * activity first writes its PDF.
     */
    @Before
    public void storageGranted() throws Exception {
        // Granting the permission on the shadow application lets the activity's storage check pass
        // without showing a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public Download folder lies in the external storage that the app's
        // file provider shares; the provider reads its roots again, as this test's folders are new.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The field is private and static, so it is made accessible and read with a null receiver;
        // the cached map is emptied before any provider lookup in this test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Advances the paused main looper by one second, so fragment transactions and delayed posts
     * queued by a click run before the next view or fragment lookup.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * The cast to TextView also covers EditText fields.
     */
    private static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /** Taps a date field and picks the day in the date picker dialog that it opens. */
    private static void date(View form, int id, int year, int month, int day) {
        // getLatestDialog only finds the picker if the click shows it at once; an earlier dialog
        // would be cast instead if none opened.
        form.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as in DatePickerDialog: (2015, 0, 12) is 12 January, stored as
        // "12/01/2015" as the first test asserts.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets whatever the positive button posted run before the next field is filled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the builder as CareerSelectionFragment does and gets through the personal details. */
    private static CVBuilderActivity personalDetails() {
        // setup() takes the activity through create, start and resume; the empty Intent carries no
        // extras.
        CVBuilderActivity activity = Robolectric.buildActivity(CVBuilderActivity.class, new Intent()).setup().get();
        // Leaves the intro and shows the personal details form, whose fields are found from the
        // window's decor view.
        activity.findViewById(R.id.text_start).performClick();
        type(activity.getWindow().getDecorView(), R.id.edit_name, "Asha Rao");
        type(activity.getWindow().getDecorView(), R.id.edit_email, "asha@example.com");
        type(activity.getWindow().getDecorView(), R.id.edit_phone, "9876500020");
        // Continue keeps the details and opens the work experience form; the idle lets its
        // transaction commit so the tag lookup finds it.
        activity.findViewById(R.id.text_continue).performClick();
        idle();
        return activity;
    }

    /**
     * Returns null's view only by throwing: if the tagged fragment is absent, getView is called on
     * null, so callers must idle after navigating.
     */
    private static View form(CVBuilderActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView();
    }

    private static void workExperience(View work) {
        type(work, R.id.edit_designation, "Sales assistant");
        type(work, R.id.edit_company, "City Mart");
        date(work, R.id.edit_start_from, 2015, 0, 12);
        // Month 5 is June, so the ending date is 30 June 2018.
        date(work, R.id.edit_ending, 2018, 5, 30);
        type(work, R.id.edit_location, "Pune");
        type(work, R.id.edit_job_description, "Served customers and kept the stock.");
    }

    private static void education(View education, String course) {
        type(education, R.id.edit_course, course);
        type(education, R.id.edit_university, "Pune University");
        date(education, R.id.edit_start_from, 2011, 5, 1);
        // Month 4 is May, so this is 31 May 2014.
        date(education, R.id.edit_ending, 2014, 4, 31);
        type(education, R.id.edit_location, "Pune");
        type(education, R.id.edit_score, "72%");
    }

    @Test
    public void cvIsWrittenToAPdfAndSent() throws Exception {
        CVBuilderActivity activity = personalDetails();
        View work = form(activity, "workExperience");
        workExperience(work);
        // The entry is saved only by Continue here, with no add_another, and the asserts below
        // expect it as the single job at index 0.
        work.findViewById(R.id.continue_work_experience).performClick();
        idle();

        View education = form(activity, "education");
        education(education, "B.Com");
        education.findViewById(R.id.continue_education).performClick();
        idle();

        View extras = form(activity, "finalDetails");
        type(extras, R.id.edit_skill_1, "Billing");
        type(extras, R.id.edit_language_1, "Marathi");
        extras.findViewById(R.id.continue_button).performClick();
        idle();

        // After the last Continue, values from every form are read back from the one instance
        // getInstance() returns.
        CVBuilderInfo cv = CVBuilderInfo.getInstance();
        assertEquals("Asha Rao", cv.getName());
        assertEquals("City Mart", cv.getWorkExperiences().get(0).getCompany());
        assertEquals("12/01/2015", cv.getWorkExperiences().get(0).getStartDate());
        assertEquals("B.Com", cv.getEducationList().get(0).getCourse());
        assertEquals("Billing", cv.getSkills().get(0));
        assertEquals("Marathi", cv.getLanguages().get(0));
        // A visible container_pdf_layout shows the activity reached its PDF step.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_pdf_layout).getVisibility());

        // Downloads resolves under external storage because of the mapping set in the before
        // method.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "rinApp/CV.pdf");
        assertTrue(pdf.exists());
        // ISO-8859-1 turns each byte into one char, so the "%PDF" header can be compared on binary
        // content.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

        activity.findViewById(R.id.button_send).performClick();
        // The activity starts a chooser; the ACTION_SEND intent it wraps is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI with the app's provider authority means the PDF is shared through
        // FileProvider, not as a file path.
        assertEquals("com.zensatra.rinapp.fileprovider", attached.getAuthority());
        assertTrue(attached.getPath().endsWith("CV.pdf"));
    }

    /** Fills a work entry; the dates are typed as the date picker writes them. */
    private static void job(View work, String company, String start) {
        type(work, R.id.edit_designation, "Cashier");
        type(work, R.id.edit_company, company);
        // Typing skips the picker; the text must already be in the dd/MM/yyyy form the picker
        // writes.
        type(work, R.id.edit_start_from, start);
        ((CheckBox) work.findViewById(R.id.checkbox_company)).setChecked(true);
        type(work, R.id.edit_location, "Pune");
        type(work, R.id.edit_job_description, "Ran the till.");
        // add_another saves the filled entry into CVBuilderInfo's list, which is how the later
        // size checks count it.
        work.findViewById(R.id.add_another).performClick();
    }

    private static void study(View education, String course, String start, String end) {
        type(education, R.id.edit_course, course);
        type(education, R.id.edit_university, "Pune University");
        type(education, R.id.edit_start_from, start);
        // A null end stands for a course still going on, marked by the checkbox instead of a date.
        if (end == null) {
            ((CheckBox) education.findViewById(R.id.checkbox_university)).setChecked(true);
        } else {
            type(education, R.id.edit_ending, end);
        }
        type(education, R.id.edit_location, "Pune");
        type(education, R.id.edit_score, "8.1");
        education.findViewById(R.id.add_another).performClick();
    }

    @Test
    public void savedEntriesKeepTheirDatesStayWhenTheFormIsLeftAndAreChangedOrDeletedInPlace() {
        CVBuilderActivity activity = personalDetails();
        View work = form(activity, "workExperience");
        job(work, "City Mart", "12/01/2015");
        work.findViewById(R.id.continue_work_experience).performClick();
        idle();

        // Editing a finished course after one still going on shows the course's own end date.
        View education = form(activity, "education");
        study(education, "B.Com", "01/06/2011", "31/05/2014");
        study(education, "MBA", "01/06/2024", null);
        // edit_2 opens the second saved course (no end date) and edit_1 the first; the ending
        // field must be refilled from each entry rather than keep "Current".
        education.findViewById(R.id.edit_2).performClick();
        assertEquals("Current", ((TextView) education.findViewById(R.id.edit_ending)).getText().toString());
        education.findViewById(R.id.edit_1).performClick();
        assertEquals("31/05/2014", ((TextView) education.findViewById(R.id.edit_ending)).getText().toString());

        // Back to the personal details and on again: the saved job is listed, and a new one is
        // added to it.
        activity.onBackPressed();
        // Each back press leaves one form, so the second lands on personal details; Continue there
        // rebuilds the work form, which must still list the saved job.
        activity.onBackPressed();
        activity.findViewById(R.id.text_continue).performClick();
        idle();
        work = form(activity, "workExperience");
        assertEquals("City Mart", ((TextView) work.findViewById(R.id.title_company_1)).getText().toString());
        job(work, "Fresh Foods", "01/07/2018");
        // Later checks reuse this reference, so they expect the held list to be changed in place
        // rather than replaced.
        ArrayList<CVBuilderInfo.WorkExperience> jobs = CVBuilderInfo.getInstance().getWorkExperiences();
        assertEquals(2, jobs.size());
        assertEquals("City Mart", jobs.get(0).getCompany());
        assertEquals("Fresh Foods", jobs.get(1).getCompany());

        // A job deleted while another is being edited: the next save is a new job.
        work.findViewById(R.id.edit_2).performClick();
        // Deleting row 1 while row 2 is open moves Fresh Foods to index 0; the following save must
        // append, giving [Fresh Foods, Corner Shop] rather than overwriting a slot.
        work.findViewById(R.id.delete_1).performClick();
        job(work, "Corner Shop", "01/01/2020");
        assertEquals("Fresh Foods", jobs.get(0).getCompany());
        assertEquals("Corner Shop", jobs.get(1).getCompany());

        // A job being edited when Continue is tapped is changed, not added again.
        work.findViewById(R.id.edit_1).performClick();
        type(work, R.id.edit_company, "Fresh Foods Ltd");
        // With entry 1 open, Continue writes the new company into index 0, so the count stays 2.
        work.findViewById(R.id.continue_work_experience).performClick();
        idle();
        jobs = CVBuilderInfo.getInstance().getWorkExperiences();
        assertEquals(2, jobs.size());
        assertEquals("Fresh Foods Ltd", jobs.get(0).getCompany());
    }

    @Test
    public void aFourthSavedCourseIsKeptOnceWhenContinueIsTapped() {
        CVBuilderActivity activity = personalDetails();
        View work = form(activity, "workExperience");
        job(work, "City Mart", "12/01/2015");
        work.findViewById(R.id.continue_work_experience).performClick();
        idle();

        View education = form(activity, "education");
        study(education, "SSC", "01/06/2005", "31/03/2008");
        study(education, "HSC", "01/06/2008", "31/03/2010");
        study(education, "B.Com", "01/06/2011", "31/05/2014");
        study(education, "MBA", "01/06/2015", "31/05/2017");
        // All four courses were already saved by add_another; Continue with the form still holding
        // MBA must not add it a second time, so the size stays 4 with MBA last.
        education.findViewById(R.id.continue_education).performClick();
        idle();

        ArrayList<CVBuilderInfo.Education> courses = CVBuilderInfo.getInstance().getEducationList();
        assertEquals(4, courses.size());
        assertEquals("MBA", courses.get(3).getCourse());
    }
}
