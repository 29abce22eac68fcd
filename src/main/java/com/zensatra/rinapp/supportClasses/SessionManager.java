/*
 * Tracks app sessions by keeping a set of open activity names. When the first activity arrives
 * after the set was empty, a session starts or resumes and is written as a session item into two
 * lists on StoreRetrieveDetails, which are then persisted. Each later removal stamps the current
 * time as the session end in TinyDB and in those lists. Items are matched by a name built from the
 * device ID and the stored start time, so a session that resumes within 30 seconds keeps its name
 * and updates its existing item instead of adding one. Callers must pair incrementActivityCount
 * and decrementActivityCount for each activity.
 */
package com.zensatra.rinapp.supportClasses;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.ixdador.model.model.SessionDetailsSessionsItem;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * This class is useful for storing the details of a session and updating the storeRetrieveDetails Object
 */
public class SessionManager {

    /**
     * Shared singletons: store holds the two persisted session lists, and tinyDB keeps the start
     * and end times between launches.
     */
    private StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
    private TinyDB tinyDB = TinyDB.getInstance();
    /**
     * Names of activities counted as open. Being a set, the same name added twice counts once, and
     * an empty set means no session is running.
     */
    private HashSet<String> activities = new HashSet<>();

    private static SessionManager INSTANCE = null;

    // private constructor.
    private SessionManager() { }

    /**
     * Traditional way of getting this class as a Singleton instance
     *
     * @return the singleton instance of the class
     */
    public static SessionManager getInstance() {
        // Double-checked locking: only a caller that still finds INSTANCE null while holding the
        // class lock creates it.
        if (INSTANCE == null) {
            synchronized (SessionManager.class){
                if(INSTANCE==null){
                    INSTANCE = new SessionManager();
                }
            }

        }
        return INSTANCE;
    }

    /**
     * A session starts only when the set was empty before this name is added, so the first
     * activity after all were removed triggers newSessionStarted.
     */
    public void incrementActivityCount(String currentActivity){
        if (activities.size()==0)
        newSessionStarted();

        activities.add(currentActivity);

    }
    /**
     * onLastSessionEnded runs on every removal while the set is non-empty, even when the name was
     * not in it and not only when the set empties. Each call stamps the current time as the
     * session end.
     */
    public void decrementActivityCount(String currentActivity){
        if (activities.size()!=0){
            activities.remove(currentActivity);
            onLastSessionEnded();
        }
    }

    private void newSessionStarted() {
        // Both times use the yyyy-MM-dd HH:mm:ss pattern. A parse failure gives null, which counts
        // as no earlier session.
        Date lastDate = getDateFromString(tinyDB.getString("lastSessionEndTime"));
        Date currentDate = getDateFromString(Constants.getCurrentTime());
        long secondsPassed = 0;
        if (lastDate != null) secondsPassed = TimeUnit.MILLISECONDS.toSeconds(currentDate.getTime() - lastDate.getTime());
        // A gap of 30 seconds or less keeps the old start time, so the name stays the same and the
        // session continues. For example, an end at 10:00:00 and a restart at 10:00:20 give 20
        // seconds, so no new start is written.
        if (lastDate == null || secondsPassed > 30)
            tinyDB.putString("sessionStartTime", Constants.getCurrentTime());

        // A null list in the store is replaced by a new empty list, which setSessions attaches
        // below.
        List<SessionDetailsSessionsItem> sessionUp = store.sessionDetailsUpdate.getSessions() != null ?
                store.sessionDetailsUpdate.getSessions() : new ArrayList<>();
        List<SessionDetailsSessionsItem> sessionComp = store.sessionDetailsComplete.getSessions() != null ?
                store.sessionDetailsComplete.getSessions() : new ArrayList<>();
        SessionDetailsSessionsItem sessionData = new SessionDetailsSessionsItem();
        sessionData.setName(getCurrentSessionName());
        sessionData.setIdDevice(Constants.getDeviceID());
        sessionData.setTimeStart(tinyDB.getString("sessionStartTime"));
        sessionData.setTimeEnd(Constants.getCurrentTime());
        // The network fields are optional. If reading or parsing them fails, the error is printed
        // and the item is still recorded without them.
        try {
            sessionData.setNetworkType((String) Constants.getNetworkInfo().get("NETWORK"));
            sessionData.setNetworkSpeed(BigDecimal.valueOf(Float.parseFloat((String) Constants.getNetworkInfo().get("SPEED"))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the last item already has the current name, the session is resuming and that item is
        // replaced in place; otherwise a new item is appended. The same object goes into both
        // lists.
        if (sessionUp.size() > 0 && sessionUp.get(sessionUp.size() - 1).getName().equals(getCurrentSessionName())) {
            sessionUp.set(sessionUp.size() - 1, sessionData);
        } else {
            sessionUp.add(sessionData);
        }
        if (sessionComp.size() > 0 && sessionComp.get(sessionComp.size() - 1).getName().equals(getCurrentSessionName())) {
            sessionComp.set(sessionComp.size() - 1, sessionData);
        } else {
            sessionComp.add(sessionData);
        }
        store.sessionDetailsUpdate.setSessions(sessionUp);
        store.sessionDetailsComplete.setSessions(sessionComp);
        store.storeToTinyDB(StoreRetrieveDetails.modelType.session, false);

    }

    private void onLastSessionEnded() {
        String currentTime = Constants.getCurrentTime();
        // Stored first, so the next newSessionStarted measures the gap from this moment.
        tinyDB.putString("lastSessionEndTime", currentTime);

        List<SessionDetailsSessionsItem> sessionUp = store.sessionDetailsUpdate.getSessions() != null ?
                store.sessionDetailsUpdate.getSessions() : new ArrayList<>();
        List<SessionDetailsSessionsItem> sessionComp = store.sessionDetailsComplete.getSessions() != null ?
                store.sessionDetailsComplete.getSessions() : new ArrayList<>();

        // If the update list ends with the current session, only its end time moves forward. The
        // complete list gets a new item if its last entry has another name.
        if (sessionUp.size() > 0 && sessionUp.get(sessionUp.size() - 1).getName().equals(getCurrentSessionName())) {
            sessionUp.get(sessionUp.size() - 1).setTimeEnd(currentTime);
            //update the time to sessionComp
            if (sessionComp.size() > 0 && sessionComp.get(sessionComp.size() - 1).getName().equals(getCurrentSessionName())) {
                sessionComp.get(sessionComp.size() - 1).setTimeEnd(currentTime);
            } else {
                // no session found in sessionComp. store that instance to that
                SessionDetailsSessionsItem sessionData = new SessionDetailsSessionsItem();
                sessionData.setName(getCurrentSessionName());
                sessionData.setIdDevice(Constants.getDeviceID());
                sessionData.setTimeStart(tinyDB.getString("sessionStartTime"));
                sessionData.setTimeEnd(currentTime);
                sessionComp.add(sessionData);
            }
        } else {
            // Neither list ends with the current session (for example, both are empty), so one
            // item with the stored start and the current end is added to both.
            SessionDetailsSessionsItem sessionData = new SessionDetailsSessionsItem();
            sessionData.setName(getCurrentSessionName());
            sessionData.setIdDevice(Constants.getDeviceID());
            sessionData.setTimeStart(tinyDB.getString("sessionStartTime"));
            sessionData.setTimeEnd(currentTime);
            sessionUp.add(sessionData);
            sessionComp.add(sessionData);
        }
        store.sessionDetailsUpdate.setSessions(sessionUp);
        store.sessionDetailsComplete.setSessions(sessionComp);
        store.storeToTinyDB(StoreRetrieveDetails.modelType.session, false);

    }

    /**
     * The name is the last three characters of the device ID, an underscore, and the epoch value
     * of the stored start time, so it changes only when a new start time is written. A device ID
     * shorter than three characters, or any other error, is logged and gives an empty string.
     */
    public String getCurrentSessionName() {
        try {
            return Constants.getDeviceID().substring(Constants.getDeviceID().length() - 3) + "_" + Constants.getTimeInEPOC(tinyDB.getString("sessionStartTime"));
        } catch (Exception e) {
            Timber.e(e);
            Crashlytics.logException(e);
            return "";
        }
    }

    /**
     * Creates a new formatter on each call and returns null when the text does not parse.
     */
    private Date getDateFromString(String date) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            return simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
