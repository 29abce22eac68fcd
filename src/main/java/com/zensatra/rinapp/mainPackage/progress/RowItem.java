package com.zensatra.rinapp.mainPackage.progress;

/**
 * One learnt word in the words list: the word and the number stored with it.
 */
public class RowItem {

    private final String title;
    private final Integer position;

    public RowItem(String title, Integer position) {
        this.title = title;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public Integer getPosition() {
        return position;
    }
}
