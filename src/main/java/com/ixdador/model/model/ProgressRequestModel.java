/*
 * Gathers a user's progress into one Gson-mapped object: per-activity lists of this package's item
 * types, a few scalar counters and markers, and a nested grammar-skill object. Each list getter
 * returns the stored reference itself, so adding to that list changes this object, while a setter
 * swaps the reference. The same object is both sent and stored, so a value survives a round trip
 * only through its @SerializedName key. The setter-only fields can be inspected only in the JSON.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body of PUT /progress/{iduser}, also kept in TinyDB. Every list is null until the
 * first item is stored, so callers check for null before adding.
 */
public class ProgressRequestModel {
    /**
     * A stored copy parsed without this key keeps null here, so the null check applies after
     * loading as well.
     */
    @SerializedName("tracks")
    private List<ProgressRequestModelTracksItem> tracks = null;
    @SerializedName("levels")
    private List<ProgressRequestModelLevelsItem> levels = null;
    /**
     * This is a boxed Integer, so it stays null until set, and using it in arithmetic before then
     * throws NullPointerException.
     */
    @SerializedName("levelsCompleted")
    private Integer levelsCompleted = null;
    @SerializedName("sets")
    private List<ProgressRequestModelSetsItem> sets = null;
    /**
     * Holds whole played question sets, apart from the questions list, which holds single answered
     * questions.
     */
    @SerializedName("questionSet")
    private List<ProgressRequestModelQuestionSetItem> questionSet = null;
    @SerializedName("questions")
    private List<ProgressRequestModelQuestionsItem> questions = null;
    @SerializedName("games")
    private List<ProgressRequestModelGamesItem> games = null;
    @SerializedName("comprehensions")
    private List<ProgressRequestModelComprehensionsItem> comprehensions = null;
    @SerializedName("conversations")
    private List<ProgressRequestModelConversationsItem> conversations = null;
    /**
     * Holds name and value score entries in a plain list, so a lookup by name walks the list.
     * Adding does not reject a second entry with the same name.
     */
    @SerializedName("scores")
    private List<ProgressRequestModelScoresItem> scores = null;
    @SerializedName("gameHighscores")
    private List<ProgressRequestModelGameHighscoresItem> gameHighscores = null;
    /**
     * Badges are plain strings, so the JSON holds them as a bare string array.
     */
    @SerializedName("badges")
    private List<String> badges = null;
    /**
     * currentTrack and placementLevel have only setters. Once set, they leave this object only
     * through serialization.
     */
    @SerializedName("currentTrack")
    private String currentTrack = null;
    @SerializedName("placementLevel")
    private String placementLevel = null;
    /**
     * Each entry pairs a name with a set id, so this one list can hold a current set for several
     * names.
     */
    @SerializedName("currentSet")
    private List<ProgressRequestModelCurrentSetItem> currentSet = null;
    @SerializedName("skillGrammar")
    private ProgressRequestModelSkillGrammar skillGrammar = null;
    @SerializedName("gameQuestions")
    private List<ProgressRequestModelGameQuestionsItem> gameQuestions = null;
    /**
     * coinsEarned, last_updated and firstSession are write-only too, like currentTrack.
     */
    @SerializedName("coinsEarned")
    private Integer coinsEarned = null;
    /**
     * This key uses an underscore, unlike the camelCase keys around it. Renaming the annotation
     * would change the key that is sent and the key that stored copies are parsed by.
     */
    @SerializedName("last_updated")
    private String lastUpdated = null;
    @SerializedName("firstSession")
    private String firstSession = null;

    /**
     * Returns the live list, not a copy, so items added to it are included in the next
     * serialization.
     */
    public List<ProgressRequestModelTracksItem> getTracks() {
        return tracks;
    }

    /**
     * Replaces the list reference. A list obtained earlier from getTracks no longer belongs to
     * this object.
     */
    public void setTracks(List<ProgressRequestModelTracksItem> tracks) {
        this.tracks = tracks;
    }

    public List<ProgressRequestModelLevelsItem> getLevels() {
        return levels;
    }

    public void setLevels(List<ProgressRequestModelLevelsItem> levels) {
        this.levels = levels;
    }

    public Integer getLevelsCompleted() {
        return levelsCompleted;
    }

    public void setLevelsCompleted(Integer levelsCompleted) {
        this.levelsCompleted = levelsCompleted;
    }

    public List<ProgressRequestModelSetsItem> getSets() {
        return sets;
    }

    public void setSets(List<ProgressRequestModelSetsItem> sets) {
        this.sets = sets;
    }

    public List<ProgressRequestModelQuestionSetItem> getQuestionSet() {
        return questionSet;
    }

    public void setQuestionSet(List<ProgressRequestModelQuestionSetItem> questionSet) {
        this.questionSet = questionSet;
    }

    public List<ProgressRequestModelQuestionsItem> getQuestions() {
        return questions;
    }

    public void setQuestions(List<ProgressRequestModelQuestionsItem> questions) {
        this.questions = questions;
    }

    public List<ProgressRequestModelGamesItem> getGames() {
        return games;
    }

    public void setGames(List<ProgressRequestModelGamesItem> games) {
        this.games = games;
    }

    public List<ProgressRequestModelComprehensionsItem> getComprehensions() {
        return comprehensions;
    }

    public void setComprehensions(List<ProgressRequestModelComprehensionsItem> comprehensions) {
        this.comprehensions = comprehensions;
    }

    public List<ProgressRequestModelConversationsItem> getConversations() {
        return conversations;
    }

    public void setConversations(List<ProgressRequestModelConversationsItem> conversations) {
        this.conversations = conversations;
    }

    public List<ProgressRequestModelScoresItem> getScores() {
        return scores;
    }

    public void setScores(List<ProgressRequestModelScoresItem> scores) {
        this.scores = scores;
    }

    public List<ProgressRequestModelGameHighscoresItem> getGameHighscores() {
        return gameHighscores;
    }

    public void setGameHighscores(List<ProgressRequestModelGameHighscoresItem> gameHighscores) {
        this.gameHighscores = gameHighscores;
    }

    public List<String> getBadges() {
        return badges;
    }

    public void setBadges(List<String> badges) {
        this.badges = badges;
    }

    public void setCurrentTrack(String currentTrack) {
        this.currentTrack = currentTrack;
    }

    public void setPlacementLevel(String placementLevel) {
        this.placementLevel = placementLevel;
    }

    public List<ProgressRequestModelCurrentSetItem> getCurrentSet() {
        return currentSet;
    }

    public void setCurrentSet(List<ProgressRequestModelCurrentSetItem> currentSet) {
        this.currentSet = currentSet;
    }

    public ProgressRequestModelSkillGrammar getSkillGrammar() {
        return skillGrammar;
    }

    public void setSkillGrammar(ProgressRequestModelSkillGrammar skillGrammar) {
        this.skillGrammar = skillGrammar;
    }

    public List<ProgressRequestModelGameQuestionsItem> getGameQuestions() {
        return gameQuestions;
    }

    public void setGameQuestions(List<ProgressRequestModelGameQuestionsItem> gameQuestions) {
        this.gameQuestions = gameQuestions;
    }

    public void setCoinsEarned(Integer coinsEarned) {
        this.coinsEarned = coinsEarned;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setFirstSession(String firstSession) {
        this.firstSession = firstSession;
    }
}
