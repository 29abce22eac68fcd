// Stand-in for Firebase Storage's StorageReference (not served here): one object in a bucket of
// the storage server that FirebaseStorage names.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StorageReference {

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.startsWith("/") ? pathString.substring(1) : pathString;
        return new StorageReference(bucket, path.equals("") ? child : path + "/" + child);
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = open();
                connection.setRequestMethod("HEAD");
                check(connection);
                source.setResult(Uri.parse(connection.getURL().toString()));
            } catch (Exception e) {
                source.setException(e);
            } finally {
                if (connection != null) connection.disconnect();
            }
        }).start();
        return source.getTask();
    }

    /**
     * Returns a plain Task rather than Firebase's FileDownloadTask, so callers get no pause,
     * cancel or progress listeners, and a failure arrives as an IOException rather than a
     * StorageException.
     */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destinationFile) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = open();
                check(connection);
                long count = 0;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(destinationFile)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        count += read;
                    }
                }
                source.setResult(new FileDownloadTask.TaskSnapshot(count));
            } catch (Exception e) {
                source.setException(e);
            } finally {
                if (connection != null) connection.disconnect();
            }
        }).start();
        return source.getTask();
    }

    private HttpURLConnection open() throws IOException {
        String base = FirebaseStorage.baseUrl();
        if (base == null) {
            throw new IOException("No storage server is set (firebase.storage.url)");
        }
        return (HttpURLConnection) new URL(base + "/" + bucket + "/" + Uri.encode(path, "/")).openConnection();
    }

    private static void check(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("Object not found (" + code + "): " + connection.getURL());
        }
    }
}
