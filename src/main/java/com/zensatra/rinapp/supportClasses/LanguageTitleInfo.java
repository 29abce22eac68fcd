/*
 * Data holder for one language row: title, description, image resource id, a tag string, an
 * expanded flag and a list of LanguageDescInfo children.
 */
package com.zensatra.rinapp.supportClasses;

import java.util.ArrayList;

public class LanguageTitleInfo {

    private String languageHeaderTitle;
    /**
     * Drawable resource id; LanguageListAdapter passes it to Picasso.load.
     */
    private int languageFirstLetter;
    private String languageDesc;

    private String tagValue;

    private boolean isExpanded;
    /**
     * Starts as an empty list rather than null. setChildList replaces the reference, and
     * getChildList returns the stored list itself, so changes a caller makes to it show up in this
     * object.
     */
    private ArrayList<LanguageDescInfo> descList = new ArrayList<>();

    public int getLanguageFirstLetter() {
        return languageFirstLetter;
    }

    public void setLanguageFirstLetter(int languageFirstLetter) {
        this.languageFirstLetter = languageFirstLetter;
    }

    public String getLanguageDesc() {
        return languageDesc;
    }

    public void setLanguageDesc(String languageDesc) {
        this.languageDesc = languageDesc;
    }

    public String getLanguageHeaderTitle() {
        return languageHeaderTitle;
    }

    public void setLanguageHeaderTitle(String languageHeaderTitle) {
        this.languageHeaderTitle = languageHeaderTitle;
    }

    public String getHeaderTag() {
        return tagValue;
    }

    public void setHeaderTag(String tagValue) {
        this.tagValue = tagValue;
    }

    public ArrayList<LanguageDescInfo> getChildList() {
        return descList;
    }

    public void setChildList(ArrayList<LanguageDescInfo> itemsList) {
        this.descList = itemsList;
    }

    public void setExpanded(boolean isExpanded){
        this.isExpanded = isExpanded;
    }

    public boolean getExpanded(){
        return this.isExpanded;
    }

}
