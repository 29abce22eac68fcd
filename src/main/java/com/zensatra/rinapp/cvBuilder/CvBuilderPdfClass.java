package com.zensatra.rinapp.cvBuilder;

/**
 * One row of the education or experience list on the CV page: title, subtitle with place and
 * dates, description, and the score (education) or reference (work).
 */
public class CvBuilderPdfClass {

    private String title;
    private String subTitle;
    private String description;
    private String scoreOrReference;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getScoreOrReference() {
        return scoreOrReference;
    }

    public void setScoreOrReference(String scoreOrReference) {
        this.scoreOrReference = scoreOrReference;
    }
}
