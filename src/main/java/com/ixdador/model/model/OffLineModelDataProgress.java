/*
 * Gson model for one progress record: each @SerializedName maps a JSON key to a field, and the
 * accessors only return or store that field without checks or copies. It mixes flat strings, a
 * list of plain strings, lists of typed item models and single nested models for current set, job
 * designation, scores and game highscores, each parsed the same way. Every field starts null and
 * stays null when its key is absent, so callers cannot tell a missing value from one the JSON set
 * to null, and must null-check before use.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OffLineModelDataProgress {
    /**
     * Plain strings rather than objects: a JSON number or boolean element is read as its text, but
     * an object or array element makes the parse fail.
     */
    @SerializedName("badges")
    private List<String> badges = null;
    @SerializedName("comprehensions")
    private List<OffLineModelDataProgressComprehensionsItem> comprehensions = null;
    @SerializedName("conversations")
    private List<OffLineModelDataProgressConversationsItem> conversations = null;
    /**
     * JSON key created_at maps to camelCase createdAt; the value is kept as raw text, so no date
     * format is checked and comparing two timestamps needs parsing first.
     */
    @SerializedName("created_at")
    private String createdAt = null;
    @SerializedName("currentSet")
    private OffLineModelDataProgressCurrentSet currentSet = null;
    @SerializedName("currentTrack")
    private String currentTrack = null;
    /**
     * Stored as an opaque string; nothing here parses its contents.
     */
    @SerializedName("zensatra2data")
    private String zensatra2data = null;
    @SerializedName("gameHighscores")
    private OffLineModelDataProgressGameHighscores gameHighscores = null;
    /**
     * Per-game entries live in this list while the best scores sit in gameHighscores; the two are
     * separate keys and nothing here keeps them consistent.
     */
    @SerializedName("games")
    private List<OffLineModelDataProgressGamesItem> games = null;
    /**
     * id, idCorporate, idFacebook and idUser are separate string keys; this class never checks
     * that they agree or are present.
     */
    @SerializedName("id")
    private String id = null;
    @SerializedName("idCorporate")
    private String idCorporate = null;
    @SerializedName("idFacebook")
    private String idFacebook = null;
    @SerializedName("idUser")
    private String idUser = null;
    @SerializedName("jobDesignation")
    private OffLineModelDataProgressJobDesignation jobDesignation = null;
    /**
     * last_updated and updated_at are two distinct keys with separate fields; setting one does not
     * touch the other.
     */
    @SerializedName("last_updated")
    private String lastUpdated = null;
    @SerializedName("levels")
    private List<OffLineModelDataProgressLevelsItem> levels = null;
    @SerializedName("placementLevel")
    private String placementLevel = null;
    /**
     * A single nested model, not a list; Gson builds it from a JSON object and fails the parse if
     * the key holds an array.
     */
    @SerializedName("scores")
    private OffLineModelDataProgressScores scores = null;
    /**
     * Typed item lists are parsed element by element into their model classes; an empty JSON array
     * gives an empty list, while a missing key leaves null.
     */
    @SerializedName("sets")
    private List<OffLineModelDataProgressSetsItem> sets = null;
    @SerializedName("tracks")
    private List<OffLineModelDataProgressTracksItem> tracks = null;
    @SerializedName("updated_at")
    private String updatedAt = null;

    /**
     * Get badges
     *
     * @return badges
     **/

    public List<String> getBadges() {
        // Returns the held list, so mutations by the caller change this record.
        return badges;
    }

    /**
     * Stores the reference as given with no copy or validation; null is accepted and clears the
     * field.
     */
    public void setBadges(List<String> badges) {
        this.badges = badges;
    }

    /**
     * Get comprehensions
     *
     * @return comprehensions
     **/

    public List<OffLineModelDataProgressComprehensionsItem> getComprehensions() {
        return comprehensions;
    }

    public void setComprehensions(List<OffLineModelDataProgressComprehensionsItem> comprehensions) {
        this.comprehensions = comprehensions;
    }

    /**
     * Get conversations
     *
     * @return conversations
     **/

    public List<OffLineModelDataProgressConversationsItem> getConversations() {
        return conversations;
    }

    public void setConversations(List<OffLineModelDataProgressConversationsItem> conversations) {
        this.conversations = conversations;
    }

    /**
     * Get createdAt
     *
     * @return createdAt
     **/

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Get currentSet
     *
     * @return currentSet
     **/

    public OffLineModelDataProgressCurrentSet getCurrentSet() {
        return currentSet;
    }

    /**
     * Replaces the whole nested object; to change one entry, modify the object returned by
     * getCurrentSet instead, which this record shares.
     */
    public void setCurrentSet(OffLineModelDataProgressCurrentSet currentSet) {
        this.currentSet = currentSet;
    }

    /**
     * Get currentTrack
     *
     * @return currentTrack
     **/

    public String getCurrentTrack() {
        return currentTrack;
    }

    public void setCurrentTrack(String currentTrack) {
        this.currentTrack = currentTrack;
    }

    /**
     * Get zensatra2data
     *
     * @return zensatra2data
     **/

    public String getZensatra2data() {
        return zensatra2data;
    }

    public void setZensatra2data(String zensatra2data) {
        this.zensatra2data = zensatra2data;
    }

    /**
     * Get gameHighscores
     *
     * @return gameHighscores
     **/

    public OffLineModelDataProgressGameHighscores getGameHighscores() {
        return gameHighscores;
    }

    public void setGameHighscores(OffLineModelDataProgressGameHighscores gameHighscores) {
        this.gameHighscores = gameHighscores;
    }

    /**
     * Get games
     *
     * @return games
     **/

    public List<OffLineModelDataProgressGamesItem> getGames() {
        return games;
    }

    public void setGames(List<OffLineModelDataProgressGamesItem> games) {
        this.games = games;
    }

    /**
     * Get id
     *
     * @return id
     **/

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Get idCorporate
     *
     * @return idCorporate
     **/

    public String getIdCorporate() {
        return idCorporate;
    }

    public void setIdCorporate(String idCorporate) {
        this.idCorporate = idCorporate;
    }

    /**
     * Get idFacebook
     *
     * @return idFacebook
     **/

    public String getIdFacebook() {
        return idFacebook;
    }

    public void setIdFacebook(String idFacebook) {
        this.idFacebook = idFacebook;
    }

    /**
     * Get idUser
     *
     * @return idUser
     **/

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    /**
     * Get jobDesignation
     *
     * @return jobDesignation
     **/

    public OffLineModelDataProgressJobDesignation getJobDesignation() {
        return jobDesignation;
    }

    public void setJobDesignation(OffLineModelDataProgressJobDesignation jobDesignation) {
        this.jobDesignation = jobDesignation;
    }

    /**
     * Get lastUpdated
     *
     * @return lastUpdated
     **/

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Get levels
     *
     * @return levels
     **/

    public List<OffLineModelDataProgressLevelsItem> getLevels() {
        return levels;
    }

    public void setLevels(List<OffLineModelDataProgressLevelsItem> levels) {
        this.levels = levels;
    }

    /**
     * Get placementLevel
     *
     * @return placementLevel
     **/

    public String getPlacementLevel() {
        return placementLevel;
    }

    public void setPlacementLevel(String placementLevel) {
        this.placementLevel = placementLevel;
    }

    /**
     * Get scores
     *
     * @return scores
     **/

    public OffLineModelDataProgressScores getScores() {
        return scores;
    }

    public void setScores(OffLineModelDataProgressScores scores) {
        this.scores = scores;
    }

    /**
     * Get sets
     *
     * @return sets
     **/

    public List<OffLineModelDataProgressSetsItem> getSets() {
        return sets;
    }

    public void setSets(List<OffLineModelDataProgressSetsItem> sets) {
        this.sets = sets;
    }

    /**
     * Get tracks
     *
     * @return tracks
     **/

    public List<OffLineModelDataProgressTracksItem> getTracks() {
        return tracks;
    }

    public void setTracks(List<OffLineModelDataProgressTracksItem> tracks) {
        this.tracks = tracks;
    }

    /**
     * Get updatedAt
     *
     * @return updatedAt
     **/

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }


}
