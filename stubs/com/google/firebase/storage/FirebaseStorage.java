// Stand-in for Firebase Storage (not served here). Objects are read over HTTP from a storage
// server on this machine: the "firebase.storage.url" system property, else the app's server
// ("rinapp.server.url") followed by "/storage". An object gs://BUCKET/PATH is at BASE/BUCKET/PATH.
package com.google.firebase.storage;

import android.net.Uri;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /**
     * Takes gs://BUCKET/PATH or a download address of the form .../v0/b/BUCKET/o/PATH.
     */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if ("gs".equals(uri.getScheme())) {
            String path = uri.getPath() == null ? "" : uri.getPath();
            return new StorageReference(uri.getAuthority(), path.startsWith("/") ? path.substring(1) : path);
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        int bucketAt = path.indexOf("/b/");
        int objectAt = path.indexOf("/o/");
        if (bucketAt < 0 || objectAt < bucketAt) {
            throw new IllegalArgumentException("Not a storage location: " + url);
        }
        return new StorageReference(path.substring(bucketAt + 3, objectAt), path.substring(objectAt + 3));
    }

    public static String baseUrl() {
        String url = System.getProperty("firebase.storage.url");
        if (url == null || url.equals("")) {
            String server = System.getProperty("rinapp.server.url");
            if (server == null || server.equals("")) {
                return null;
            }
            url = server + "/storage";
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
