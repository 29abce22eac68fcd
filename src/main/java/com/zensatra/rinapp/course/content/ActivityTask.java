/*
 * Holds one activity inside a set: the set ID, a type string, title, guide, description and an alt
 * number. getCode turns the type string into a two-letter code. Related types share a code, for
 * example every comprehension kind maps to "CM".
 */
package com.zensatra.rinapp.course.content;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ActivityTask {
    private String setID, type, title, desc, guide;
    private int alt;
    /**
     * The lower-case type strings that getCode recognises. They are private, so callers must pass
     * the literal values.
     */
    private static final String
            LESSON = "lesson",
            LESSONS = "lessons",
            CONVERSATION = "convo",
            READING_COMPREHENSION = "read",
            LISTENING_COMPREHENSION = "listen",
            COMPREHENSION = "comp",
            GAME = "game",
            FLASHCARD = "flash",
            HOTSEAT = "hotseat",
            RECORDING = "rec",
            MEMORIZATION = "mem",
            FLIP = "int",
            RESUME_UPLOAD = "upload",
            EMAIL_UPLOAD = "email_upload",
            MOCK_INTERVIEW = "schedule";


    /**
     * Note the parameter order: guide comes before desc.
     */
    public ActivityTask(String setID, String type, String title, String guide, String desc, int alt) {
        this.setID = setID;
        this.type = type;

        this.title = title;
        this.desc = desc;
        this.guide = guide;

        this.alt = alt;
    }

    public String getSetID() {
        return setID;
    }

    public void setSetID(String setID) {
        this.setID = setID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * For example, type "read" returns "CM", and "email_upload" returns "ER", the same as
     * "upload". Because this switches on a String, a null type throws NullPointerException.
     */
    public String getCode() {
        switch (type) {
            case LESSON:
            case LESSONS:
                return "QE";
            case CONVERSATION:
                return "CO";
            case COMPREHENSION:
            case READING_COMPREHENSION:
            case LISTENING_COMPREHENSION:
                return "CM";
            case GAME:
                return "GA";
            case FLASHCARD:
                return "FL";
            case HOTSEAT:
                return "HT";
            case RECORDING:
                return "RE";
            case MEMORIZATION:
                return "ME";
            case FLIP:
                return "IT";
            case RESUME_UPLOAD:
            case EMAIL_UPLOAD:
                return "ER";
            case MOCK_INTERVIEW:
                return "MI";
        }
        // Any type not listed gives an empty code.
        return "";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getAlt() {
        return alt;
    }

    public void setAlt(int alt) {
        this.alt = alt;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActivityType {

    }
}
