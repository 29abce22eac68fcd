/*
 * Holds the leaderboard screen's state as plain fields with getters and setters, kept side by side
 * for the general, career, language and FbFriends boards. Each board has a topper list, a next
 * list, the user's rank and a current page number. The general, career and language boards also
 * each have a map from String to Integer. Other fields hold the selected category and item, the
 * top and bottom ranks fetched last, a final size, a pivot point and a clicked flag. No setter
 * checks its input, and the list and map getters return the stored object itself, so changes made
 * through them change this state.
 */
package com.zensatra.rinapp.mainPackage.progress.leaderboard;

import java.util.ArrayList;
import java.util.HashMap;

public class LeaderBoardClass {

    /**
     * One topper list per board. They stay null until a setter runs.
     */
    private ArrayList<TopperInfo> topperGeneral;
    private ArrayList<TopperInfo> topperCareer;
    private ArrayList<TopperInfo> topperLanguage;
    private ArrayList<TopperInfo> topperFbFriends;
    /**
     * The user's rank on each board. Until set, each is 0, which callers cannot tell apart from a
     * real value.
     */
    private int rankGeneral;
    private int rankCareer;
    private int rankLanguage;
    private int rankAmongFbFriends;
    /**
     * Page counters per board, starting at 0. Callers advance them through the setters, since this
     * class never changes them itself.
     */
    private int currentPageGeneral;
    private int currentPageCareer;
    private int currentPageLanguage;
    private String selectedCategory;
    /**
     * A second list per board, separate from the topper lists and null until set.
     */
    private ArrayList<TopperInfo> nextGeneral;
    private ArrayList<TopperInfo> nextCareer;
    private ArrayList<TopperInfo> nextLanguage;
    private ArrayList<TopperInfo> nextFbFriends;
    /**
     * The top and bottom rank last fetched. Both start at 0 and only change through their setters.
     */
    private int lastUserRankFetchedTop;
    private int lastUserRankFetchedBottom;
    /**
     * The explicit 0 matches Java's default for an int field.
     */
    private int finalSize = 0;
    /**
     * Maps from String keys to Integer values, one per board except FbFriends; lookups of absent
     * keys give null.
     */
    private HashMap<String, Integer> generalPercentList;
    private HashMap<String, Integer> careerPercentList;

    public int getPivotX() {
        return pivotX;
    }

    public int getPivotY() {
        return pivotY;
    }

    /**
     * Defaults to 0, so the first item counts as selected before any setter call.
     */
    private int selectedItem = 0;

    private String rankingTitle;
    /**
     * Package-private, so classes in this package can read or write it directly as well as through
     * the accessors.
     */
    boolean adapterItemClicked = false;
    /**
     * pivotX and pivotY are package-private too, so the getters and setters are not the only way
     * to change them.
     */
    int pivotX;
    int pivotY;
    /**
     * Page counter for the FbFriends board, kept apart from the other three counters above.
     */
    private int currentPageFbFriends;
    private HashMap<String, Integer> languagePercentList;

    public void setPivotX(int pivotX) {
        this.pivotX = pivotX;
    }

    public void setPivotY(int pivotY) {
        this.pivotY = pivotY;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public boolean isAdapterItemClicked() {
        return adapterItemClicked;
    }

    public void setAdapterItemClicked(boolean adapterItemClicked) {
        this.adapterItemClicked = adapterItemClicked;
    }

    public HashMap<String, Integer> getCareerPercentList() {
        return careerPercentList;
    }

    public HashMap<String, Integer> getGeneralPercentList() {
        return generalPercentList;
    }

    public HashMap<String, Integer> getLanguagePercentList() {
        return languagePercentList;
    }

    public void setCareerPercentList(HashMap<String, Integer> careerPercentList) {
        this.careerPercentList = careerPercentList;
    }

    public void setGeneralPercentList(HashMap<String, Integer> generalPercentList) {
        this.generalPercentList = generalPercentList;
    }

    public void setLanguagePercentList(HashMap<String, Integer> languagePercentList) {
        this.languagePercentList = languagePercentList;
    }


    public int getLastUserRankFetchedBottom() {
        return lastUserRankFetchedBottom;
    }

    public int getLastUserRankFetchedTop() {
        return lastUserRankFetchedTop;
    }

    public void setLastUserRankFetchedBottom(int lastUserRankFetchedBottom) {
        this.lastUserRankFetchedBottom = lastUserRankFetchedBottom;
    }

    public void setLastUserRankFetchedTop(int lastUserRankFetchedTop) {
        this.lastUserRankFetchedTop = lastUserRankFetchedTop;
    }

    public int getFinalSize() {
        return finalSize;
    }

    public void setFinalSize(int finalSize) {
        this.finalSize = finalSize;
    }


    /**
     * List getters return the stored ArrayList itself, not a copy, so adding to the result changes
     * this object's state.
     */
    public ArrayList<TopperInfo> getNextCareer() {
        return nextCareer;
    }

    public ArrayList<TopperInfo> getNextGeneral() {
        return nextGeneral;
    }

    public ArrayList<TopperInfo> getNextLanguage() {
        return nextLanguage;
    }

    /**
     * Setters store the reference given, null included, and keep no copy.
     */
    public void setNextCareer(ArrayList<TopperInfo> nextCareer) {
        this.nextCareer = nextCareer;
    }

    public void setNextGeneral(ArrayList<TopperInfo> nextGeneral) {
        this.nextGeneral = nextGeneral;
    }

    public void setNextLanguage(ArrayList<TopperInfo> nextLanguage) {
        this.nextLanguage = nextLanguage;
    }

    public ArrayList<TopperInfo> getNextFbFriends() {
        return nextFbFriends;
    }

    public ArrayList<TopperInfo> getTopperFbFriends() {
        return topperFbFriends;
    }

    public void setNextFbFriends(ArrayList<TopperInfo> nextFbFriends) {
        this.nextFbFriends = nextFbFriends;
    }

    public void setTopperFbFriends(ArrayList<TopperInfo> topperFbFriends) {
        this.topperFbFriends = topperFbFriends;
    }

    public String getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(String selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public int getCurrentPageCareer() {
        return currentPageCareer;
    }

    public int getCurrentPageGeneral() {
        return currentPageGeneral;
    }

    public int getCurrentPageLanguage() {
        return currentPageLanguage;
    }

    public void setCurrentPageCareer(int currentPageCareer) {
        this.currentPageCareer = currentPageCareer;
    }

    public void setCurrentPageGeneral(int currentPageGeneral) {
        this.currentPageGeneral = currentPageGeneral;
    }

    public void setCurrentPageLanguage(int currentPageLanguage) {
        this.currentPageLanguage = currentPageLanguage;
    }

    public int getRankAmongFbFriends() {
        return rankAmongFbFriends;
    }

    public void setRankAmongFbFriends(int rankAmongFbFriends) {
        this.rankAmongFbFriends = rankAmongFbFriends;
    }

    public int getCurrentPageFbFriends() {
        return currentPageFbFriends;
    }

    public void setCurrentPageFbFriends(int currentPageFbFriends) {
        this.currentPageFbFriends = currentPageFbFriends;
    }

    public int getRankCareer() {
        return rankCareer;
    }

    public int getRankGeneral() {
        return rankGeneral;
    }

    public int getRankLanguage() {
        return rankLanguage;
    }

    public void setRankCareer(int rankCareer) {
        this.rankCareer = rankCareer;
    }

    public void setRankGeneral(int rankGeneral) {
        this.rankGeneral = rankGeneral;
    }

    public void setRankLanguage(int rankLanguage) {
        this.rankLanguage = rankLanguage;
    }

    public ArrayList<TopperInfo> getTopperCareer() {
        return topperCareer;
    }

    public ArrayList<TopperInfo> getTopperLanguage() {
        return topperLanguage;
    }

    public void setTopperCareer(ArrayList<TopperInfo> topperCareer) {
        this.topperCareer = topperCareer;
    }

    public void setTopperLanguage(ArrayList<TopperInfo> topperLanguage) {
        this.topperLanguage = topperLanguage;
    }

    public ArrayList<TopperInfo> getTopperGeneral() {
        return topperGeneral;
    }

    public void setTopperGeneral(ArrayList<TopperInfo> topperGeneral) {
        this.topperGeneral = topperGeneral;
    }

    /**
     * Stores the title reference as given, with no check for null or empty.
     */
    public void setRankingTitle(String rankingTitle) {
        this.rankingTitle = rankingTitle;
    }
}
