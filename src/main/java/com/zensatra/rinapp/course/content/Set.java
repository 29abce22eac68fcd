/*
 * A plain holder for one content set. It keeps its ID, its activities as a single string, title,
 * keywords, guide title and description, and a level video. It does no parsing or checks, and
 * every field can be changed through setters.
 */
package com.zensatra.rinapp.course.content;

public class Set {
    private String id, activities, title, keywords, guideTitle,levelVideo, guideDesc;

    /**
     * The parameter order is guideTitle, guideDesc, levelVideo. This differs from the field
     * declaration order, so callers must follow these parameters.
     */
    public Set(String id, String activities, String title, String keywords, String guideTitle, String guideDesc, String levelVideo) {
        this.id = id;
        this.activities = activities;
        this.title = title;

        this.keywords = keywords;
        this.guideTitle = guideTitle;
        this.guideDesc = guideDesc;
        this.levelVideo=levelVideo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActivities() {
        return activities;
    }

    public void setActivities(String activities) {
        this.activities = activities;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }



    public String getGuideTitle() {
        return guideTitle;
    }

    public void setGuideTitle(String guideTitle) {
        this.guideTitle = guideTitle;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getGuideDesc() {
        return guideDesc;
    }

    public void setGuideDesc(String guideDesc) {
        this.guideDesc = guideDesc;
    }
    public String getLevelVideo() {
        return levelVideo;
    }

    public void setLevelVideo(String levelVideo) {
        this.levelVideo = levelVideo;
    }
}
