/*
 * Read-only user record from a reply: Gson fills id, first name, e-mail, phone number and picture,
 * and the getters return them; a key missing from the reply leaves its field null.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user record in a users reply; id becomes the app's user id.
 */
public class UserResponseModelData {
    /**
     * No setters exist, so these values come only from the parsed reply.
     */
    @SerializedName("id")
    private String id = null;
    @SerializedName("firstName")
    private String firstName = null;
    @SerializedName("email")
    private String email = null;
    @SerializedName("phoneNumber")
    private String phoneNumber = null;
    @SerializedName("profilePic")
    private String profilePic = null;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProfilePic() {
        return profilePic;
    }
}
