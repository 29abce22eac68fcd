/*
 * Describes a course and turns its name into the Android resource IDs used to show it: an icon, a
 * display-name string, an intro string and a subheading string. A course built from a name and
 * type gets these IDs from setValues. A course can also be rebuilt from a Parcel through CREATOR.
 * The Parcel constructor and writeToParcel must handle their fields in the same order. The career
 * code is not stored here; it is looked up by name in the CourseInfo singleton.
 */
package com.zensatra.rinapp.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class Course implements Parcelable {
    /**
     * courseName is the key setValues matches against and the key passed to CourseInfo. courseType
     * is stored exactly as given.
     */
    private String courseName, courseType;
    /**
     * Each of these ints holds a resource ID, or 0 when setValues finds no match. tagValue is
     * filled only from a Parcel.
     */
    private int icon, subHeading, introID, tagValue, courseNameToShow;
    /**
     * Filled only by the Parcel constructor. With the String constructor it stays null.
     */
    private String[] premiumSetIDs;
    /**
     * Parcelable needs this static CREATOR. createFromParcel hands over to the Parcel constructor,
     * and newArray returns an array of nulls of the requested size.
     */
    public final static Parcelable.Creator<Course>
            CREATOR = new Parcelable.Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel parcel) {
            return new Course(parcel);
        }
        @Override
        public Course[] newArray(int i) {
            return new Course[i];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them: subHeading, introID,
     * courseType, courseName, icon, tagValue, premiumSetIDs. Changing the order in only one of the
     * two methods would put values into the wrong fields.
     */
    public Course(Parcel parcel) {
        subHeading = parcel.readInt();
        introID = parcel.readInt();
        courseType = parcel.readString();
        courseName = parcel.readString();
        icon = parcel.readInt();
        tagValue = parcel.readInt();
        // Matches writeStringArray. A null array written there comes back as null here.
        premiumSetIDs = parcel.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(subHeading);
        parcel.writeInt(introID);
        parcel.writeString(courseType);
        parcel.writeString(courseName);
        parcel.writeInt(icon);
        parcel.writeInt(tagValue);
        parcel.writeStringArray(premiumSetIDs);
    }


    public int getSubHeadingID() {
        return subHeading;
    }

    /**
     * setValues runs only after courseName is assigned, because it switches on that value; a null
     * name would throw there.
     */
    public Course(String courseName, String courseType) {
        this.courseName = courseName;
        this.courseType = courseType;
        setValues();
    }

    public int getIcon() {
        return icon;
    }

    public String getCourseName() {
        return courseName;
    }
    public int getCourseNameToShow(){return courseNameToShow;}

    /**
     * Looks the code up by courseName in the CourseInfo singleton on each call. Nothing is cached
     * in this object.
     */
    public String getCareerCode() {
        return CourseInfo.getInstance().getCareerCode(courseName);
    }

    /**
     * Sets icon, courseNameToShow, introID and subHeading from the course name. For example, "Job
     * Ready" becomes "JOB READY", which sets icon to ic_jobready and both courseNameToShow and
     * introID to R.string.in.
     */
    private void setValues() {
        // Upper-casing with a fixed English locale makes the match ignore case and behave the same
        // on every device locale.
        switch (courseName.toUpperCase(Locale.ENGLISH)) {
            case "JOB READY":
                icon = R.drawable.ic_jobready;
                courseNameToShow = R.string.in;
                introID = R.string.in;
                subHeading = R.string.in_intro;
                break;
            case "RETAIL":
                icon = R.drawable.ic_retail;
                courseNameToShow = R.string.re;
                introID = R.string.retail_course_title;
                subHeading = R.string.retail_subheading;
                break;
            case "HOSPITALITY":
                icon = R.drawable.ic_hospitality;
                courseNameToShow = R.string.ho;
                introID = R.string.hotel_course_title;
                subHeading = R.string.hospitality_subheading;
                break;
            case "BPO":
                icon = R.drawable.ic_bpo;
                courseNameToShow = R.string.bp;
                introID = R.string.bpo_intro;
                subHeading = R.string.bpo_subheading;
                break;
            case "GENERAL ENGLISH":
                icon = R.drawable.ic_general;
                courseNameToShow = R.string.ge;
                introID = R.string.ge;
                subHeading = R.string.ge_desc;
                break;
            case "EMAIL":
                icon = R.drawable.email;
                courseNameToShow = R.string.email_writing;
                introID = R.string.email_intro;
                subHeading = R.string.email_subheading;

                break;
            case "HEALTHCARE":
                icon = R.drawable.email;
                courseNameToShow = R.string.nu_course;
                introID = R.string.email_intro;
                subHeading = R.string.email_subheading;
                break;
            case "BANKING & FINANCIAL SERVICES":
                icon = R.drawable.email;
                courseNameToShow = R.string.bf_course;
                introID = R.string.email_intro;
                subHeading = R.string.email_subheading;
                break;
            case "FOOD SERVICE RETAIL":
                icon = R.drawable.email;
                courseNameToShow = R.string.fs_course;
                introID = R.string.email_intro;
                subHeading = R.string.email_subheading;
                break;
            case "OFFICE DRESSING":
                icon = R.drawable.email;
                courseNameToShow = R.string.office_dressing;
                introID = R.string.email_intro;
                subHeading = R.string.office_dressing_subheading;
                break;
            default:
                // An unrecognised name is only logged to Crashlytics. The four resource IDs stay
                // 0.
                Crashlytics.log(courseName.toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * Source-retention constants for course names. Each value upper-cases to one of the labels in
     * setValues.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface courseName {
        String HO = "Hospitality";
        String RE = "Retail";
        String BP = "BPO";
        String GE = "General English";
        String EM = "Email";
        String IN = "Job Ready";
        String BF = "Food Service Retail";
        String FS = "Banking & Financial Services";
        String NU = "Healthcare";
        String DR = "Office Dressing";
    }

    /**
     * The two course type strings. They are kept only at source level.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface courseType {
        String FREE = "FREE";
        String PREMIUM = "PREMIUM";
    }
}
