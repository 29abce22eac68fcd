// Stand-in for the AWS SDK's TransferObserver (the served SDK talks to AWS alone): one upload of
// the TransferUtility stand-in. It sends the file's bytes by HTTP PUT to the address its
// AmazonS3 client gives for the bucket and key, on a thread of its own, and tells its listener,
// on the main thread, IN_PROGRESS, the bytes sent and COMPLETED, or the error and FAILED when the
// storage cannot be reached or does not take the file.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.function.Consumer;

public class TransferObserver {

    private final int id;
    private final AmazonS3 s3;
    private final String bucket;
    private final String key;
    private final File file;
    private TransferListener listener;
    private volatile TransferState state;

    TransferObserver(int id, AmazonS3 s3, String bucket, String key, File file) {
        this.id = id;
        this.s3 = s3;
        this.bucket = bucket;
        this.key = key;
        this.file = file;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    /** Sends the file from its first byte, unless it is on its way or stored already. */
    synchronized void start() {
        if (state == TransferState.IN_PROGRESS || state == TransferState.COMPLETED) {
            return;
        }
        state = TransferState.IN_PROGRESS;
        report(listener -> listener.onStateChanged(id, TransferState.IN_PROGRESS));
        new Thread(this::send).start();
    }

    /** Stops the upload unless it is stored already; the bytes sent so far are not kept. */
    synchronized boolean cancel() {
        if (state == TransferState.COMPLETED || state == TransferState.CANCELED) {
            return false;
        }
        state = TransferState.CANCELED;
        report(listener -> listener.onStateChanged(id, TransferState.CANCELED));
        return true;
    }

    private void send() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) s3.getUrl(bucket, key).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            long total = file.length();
            connection.setFixedLengthStreamingMode(total);
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[65536];
                int read;
                while (state == TransferState.IN_PROGRESS && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    sent += read;
                    long bytesCurrent = sent;
                    report(listener -> listener.onProgressChanged(id, bytesCurrent, total));
                }
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("The storage did not take the file (" + code + "): " + connection.getURL());
            }
            end(TransferState.COMPLETED, null);
        } catch (Exception e) {
            end(TransferState.FAILED, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** The outcome of the upload that is on its way; a cancelled one has no other. */
    private synchronized void end(TransferState outcome, Exception error) {
        if (state != TransferState.IN_PROGRESS) {
            return;
        }
        state = outcome;
        if (error != null) {
            report(listener -> listener.onError(id, error));
        }
        report(listener -> listener.onStateChanged(id, outcome));
    }

    private void report(Consumer<TransferListener> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                call.accept(listener);
            }
        });
    }
}
