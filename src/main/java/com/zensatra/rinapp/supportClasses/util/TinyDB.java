/*
 * A process-wide key-value store on the default SharedPreferences of the application context,
 * reached through getInstance. Strings and booleans are stored as they are. Lists and objects go
 * through one Gson instance as JSON strings saved with putString, and are read back by parsing
 * what getString returns. Writes use apply, so they take effect in memory at once and are written
 * to disk in the background. The leaderboard, certificate and paid helpers use fixed keys over
 * these generic methods.
 */
package com.zensatra.rinapp.supportClasses.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixdador.model.model.LeaderboardData;
import com.zensatra.rinapp.commonClasses.ApplicationClass;

import java.util.ArrayList;

/**
 * Singleton key-value store over the app's default SharedPreferences. Objects and lists are kept
 * as Gson JSON strings. A missing key reads as "", false, 0, an empty list or a null object.
 */
public class TinyDB {

    private static final String LEADERBOARD_KEY = "leaderboardData";
    private static final String CERTIFICATE_LIST_KEY = "certificateList";
    private static final String PAID_LIST_KEY = "paidList";

    /**
     * The instance is created on the first getInstance call, so ApplicationClass.getContext() must
     * already return a context by then.
     */
    private static TinyDB instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private TinyDB() {
        preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationClass.getContext());
    }

    /**
     * It is synchronized so that two threads calling it at the same time cannot build two
     * instances.
     */
    public static synchronized TinyDB getInstance() {
        if (instance == null)
            instance = new TinyDB();
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public ArrayList<String> getListString(String key) {
        // A missing key reads as "", for which Gson returns null, and that null becomes an empty
        // list here.
        ArrayList<String> list = gson.fromJson(getString(key), new TypeToken<ArrayList<String>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void putListString(String key, ArrayList<String> list) {
        putString(key, gson.toJson(list));
    }

    public ArrayList<Integer> getListInt(String key) {
        ArrayList<Integer> list = gson.fromJson(getString(key), new TypeToken<ArrayList<Integer>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void putListInt(String key, ArrayList<Integer> list) {
        putString(key, gson.toJson(list));
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> classOfT) {
        // Gson returns null for the "" that a missing key reads as.
        return gson.fromJson(getString(key), classOfT);
    }

    public void putObject(String key, Object object) {
        putString(key, gson.toJson(object));
    }

    /**
     * Every element is read back as an instance of classOfT.
     */
    public ArrayList<Object> getListObject(String key, Class<?> classOfT) {
        ArrayList<Object> list = new ArrayList<>();
        String json = getString(key);
        // This check is needed because JsonParser turns "" into JsonNull, and getAsJsonArray would
        // then throw.
        if (json.equals(""))
            return list;
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : array) {
            // Each element is parsed on its own with classOfT. Parsing the whole list as
            // ArrayList<Object> would give Gson's generic maps instead of instances of the class.
            list.add(gson.fromJson(element, classOfT));
        }
        return list;
    }

    public void putListObject(String key, ArrayList<Object> list) {
        putString(key, gson.toJson(list));
    }

    /**
     * Keeps the last leaderboard received, shown again when a later fetch fails.
     */
    public void putObjectLeaderboard(LeaderboardData leaderboardData) {
        putObject(LEADERBOARD_KEY, leaderboardData);
    }

    public LeaderboardData getLeaderboardDataObject() {
        return getObject(LEADERBOARD_KEY, LeaderboardData.class);
    }

    /**
     * The certificate and paid lists hold test ids; the server tells when one is settled.
     */
    public void removeFromCertificateList(String testID) {
        removeFromList(CERTIFICATE_LIST_KEY, testID);
    }

    public void removeFromPaidList(String testID) {
        removeFromList(PAID_LIST_KEY, testID);
    }

    private void removeFromList(String key, String value) {
        ArrayList<String> list = getListString(key);
        // Only the first equal entry is removed, and the list is written back only when something
        // was removed. Example: ["t1","t2","t1"] without "t1" is stored as ["t2","t1"].
        if (list.remove(value))
            putListString(key, list);
    }
}
