package com.zensatra.rinapp.supportClasses.easylogin;

/**
 * What a sign-in gave about the user: the platform, the user's id there, name, email, gender and
 * picture address. A field the platform did not give is null.
 */
public class AccessToken {

    public enum Platform {
        GOOGLE, FACEBOOK
    }

    private final Platform medium;
    private final String userId;
    private final String userName;
    private final String email;
    private final String gender;
    private final String url;

    public AccessToken(Platform medium, String userId, String userName, String email, String gender, String url) {
        this.medium = medium;
        this.userId = userId;
        this.userName = userName;
        this.email = email;
        this.gender = gender;
        this.url = url;
    }

    public Platform getMedium() {
        return medium;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getUrl() {
        return url;
    }
}
