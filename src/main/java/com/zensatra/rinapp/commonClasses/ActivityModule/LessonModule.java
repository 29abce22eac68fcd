/*
 * Configures a Module as the lesson activity and adds two caller-supplied strings, keywords and
 * context, that travel with it as a pair.
 */
package com.zensatra.rinapp.commonClasses.ActivityModule;

import com.zensatra.rinapp.R;

public class LessonModule extends Module {
    private String lessonKeywords;
    private String lessonContext;
    public LessonModule()
    {
        this.icon_id = R.drawable.lesson_icon;
        this.type = "Lesson";
        this.resName = R.string.lsn;
        this.col_name = "lesson_title";
    }

    /**
     * Builds a new two-element array on each call, keywords first, context second; both are null
     * until setLessonDetails succeeds.
     */
    public String[] getLessonDetails()
    {
        return new String[]{lessonKeywords,lessonContext};
    }

    public void setLessonDetails(String[] lessonDetails)
    {
        // Input that is null or not exactly two long is ignored, so the previous keywords and
        // context stay in place.
        if(lessonDetails!=null && lessonDetails.length==2)
        {
            this.lessonKeywords = lessonDetails[0];
            this.lessonContext = lessonDetails[1];
        }
    }

}
