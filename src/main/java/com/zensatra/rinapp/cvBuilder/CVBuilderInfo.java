/*
 * Holds the CV form data in one lazily created instance for the process. The getters return the
 * stored objects and the setters store references without validating, so callers share the very
 * lists kept here. The list fields start empty, and the string fields stay null until set.
 * WorkExperience and Education are plain holders for each repeated entry.
 */
package com.zensatra.rinapp.cvBuilder;

import java.util.ArrayList;

/**
 * What the user enters in the CV builder, kept for the whole app run: the personal fields, the
 * work experiences and education entries, and the five lists of the last page. CvPdfFragment
 * builds the PDF from it.
 */
public class CVBuilderInfo {

    /**
     * Static, so the data lasts as long as the process and is lost when the process is killed.
     */
    private static CVBuilderInfo instance;

    private String name;
    private String email;
    private String phone;
    private String image;
    /**
     * Starts as an empty list, so callers can add without a null check until a setter replaces it.
     */
    private ArrayList<WorkExperience> workExperiences = new ArrayList<>();
    private ArrayList<Education> educationList = new ArrayList<>();
    private ArrayList<String> certifications = new ArrayList<>();
    private ArrayList<String> skills = new ArrayList<>();
    private ArrayList<String> hobbies = new ArrayList<>();
    private ArrayList<String> interests = new ArrayList<>();
    private ArrayList<String> languages = new ArrayList<>();

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private CVBuilderInfo() {
    }

    /**
     * synchronized so two threads making the first call at once still get one shared instance.
     */
    public static synchronized CVBuilderInfo getInstance() {
        if (instance == null) {
            instance = new CVBuilderInfo();
        }
        return instance;
    }

    public String getName() {
        return name;
    }

    /**
     * No trimming or checks: an empty or null name is stored as given.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the live list, so adding to it changes the stored data without calling the setter.
     */
    public ArrayList<WorkExperience> getWorkExperiences() {
        return workExperiences;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list show up here. A null
     * argument replaces the empty default.
     */
    public void setWorkExperiences(ArrayList<WorkExperience> workExperiences) {
        this.workExperiences = workExperiences;
    }

    public ArrayList<Education> getEducationList() {
        return educationList;
    }

    public void setEducationList(ArrayList<Education> educationList) {
        this.educationList = educationList;
    }

    /**
     * Like the other four String lists, this starts empty and is returned live.
     */
    public ArrayList<String> getCertifications() {
        return certifications;
    }

    public void setCertifications(ArrayList<String> certifications) {
        this.certifications = certifications;
    }

    public ArrayList<String> getSkills() {
        return skills;
    }

    public void setSkills(ArrayList<String> skills) {
        this.skills = skills;
    }

    public ArrayList<String> getHobbies() {
        return hobbies;
    }

    public void setHobbies(ArrayList<String> hobbies) {
        this.hobbies = hobbies;
    }

    public ArrayList<String> getInterests() {
        return interests;
    }

    public void setInterests(ArrayList<String> interests) {
        this.interests = interests;
    }

    public ArrayList<String> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<String> languages) {
        this.languages = languages;
    }

    /**
     * One job. Dates are "dd/MM/yyyy" text from the form, the end date "Current" while the user
     * still works there; the reference is empty when none is given.
     */
    public static class WorkExperience {
        String company;
        String designation;
        String jobDescription;
        String location;
        String startDate;
        String endDate;
        /**
         * Defaults to an empty string, unlike the other text fields, which start null.
         */
        String reference = "";
        /**
         * Set separately from endDate: the setters do not keep the flag and the end date text in
         * step.
         */
        boolean currentlyHere;

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getDesignation() {
            return designation;
        }

        public void setDesignation(String designation) {
            this.designation = designation;
        }

        public String getJobDescription() {
            return jobDescription;
        }

        public void setJobDescription(String jobDescription) {
            this.jobDescription = jobDescription;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getReference() {
            return reference;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }

        public boolean isCurrentlyHere() {
            return currentlyHere;
        }

        public void setCurrentlyHere(boolean currentlyHere) {
            this.currentlyHere = currentlyHere;
        }
    }

    /**
     * One course of study, with dates as in WorkExperience.
     */
    public static class Education {
        /**
         * Package-private fields, so classes in cvBuilder can read or write them without the
         * accessors.
         */
        String course;
        String university;
        String score;
        String location;
        String startDate;
        String endDate;
        /**
         * False by default, and set independently of endDate, as in WorkExperience.
         */
        boolean currentlyHere;

        public String getCourse() {
            return course;
        }

        public void setCourse(String course) {
            this.course = course;
        }

        public String getUniversity() {
            return university;
        }

        public void setUniversity(String university) {
            this.university = university;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public boolean isCurrentlyHere() {
            return currentlyHere;
        }

        /**
         * Only stores the flag. endDate keeps whatever text was set before.
         */
        public void setCurrentlyHere(boolean currentlyHere) {
            this.currentlyHere = currentlyHere;
        }
    }
}
