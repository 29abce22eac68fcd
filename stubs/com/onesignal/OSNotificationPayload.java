// Stand-in for OneSignal 3.x's OSNotificationPayload (see OneSignal.java): the content of one push
// message, read from OneSignal's message format ("alert", "title", "custom" {"i", "a"}, "o").
package com.onesignal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OSNotificationPayload {

    public String notificationID;
    public String title;
    public String body;
    public JSONObject additionalData;
    public List<ActionButton> actionButtons;

    public static class ActionButton {
        public String id;
        public String text;
    }

    /**
     * Reads only title, body, id, additional data and buttons; OneSignal's payload also fills
     * fields such as the launch address and big picture.
     */
    static OSNotificationPayload fromJson(JSONObject message) throws JSONException {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = message.optString("title", null);
        payload.body = message.optString("alert", null);
        JSONObject custom = new JSONObject(message.optString("custom", "{}"));
        payload.notificationID = custom.optString("i", null);
        payload.additionalData = custom.optJSONObject("a");
        if (message.has("o")) {
            JSONArray buttons = new JSONArray(message.getString("o"));
            payload.actionButtons = new ArrayList<>();
            for (int i = 0; i < buttons.length(); i++) {
                ActionButton button = new ActionButton();
                button.id = buttons.getJSONObject(i).optString("i", null);
                button.text = buttons.getJSONObject(i).optString("n", null);
                payload.actionButtons.add(button);
            }
        }
        return payload;
    }
}
