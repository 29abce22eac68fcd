/*
 * Plain data holder for an image resource id, a name, an optional description, a department, a
 * list of learned words, and a mutable selection flag that starts false. The two-argument
 * constructor leaves the description, department and word list null.
 */
package com.zensatra.rinapp.mainPackage.progress.accuracy;

import java.util.ArrayList;

public class Item {

    private String name;
    private String department;
    private ArrayList<String> wordsLearned;
    private int imageSource;
    private String description;
    private boolean isSelected = false;

    public Item(int imageSource, String name) {
        this.name = name;
        this.imageSource = imageSource;
    }

    public Item(int imageSource, String name, String description, String department, ArrayList<String> wordsLearned) {
        this.name = name;
        this.imageSource = imageSource;
        this.description = description;
        this.department = department;
        this.wordsLearned = wordsLearned;
    }

    public String getName() { return name;  }

    public int getImageSource() {
        return imageSource;
    }

    public String getDescription() {
        return description;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getDepartment() {
        return department;
    }

    public ArrayList<String> getWordsLearned() {
        return wordsLearned;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    /**
     * Takes a raw ArrayList, so its elements are not checked as Strings here even though
     * getWordsLearned returns ArrayList<String>.
     */
    public void setWordsLearned(ArrayList wordsLearned) {
        this.wordsLearned = wordsLearned;
    }
}
