/*
 * Fetches a URL into a local file on a one-off thread, optionally unzips it with
 * CompressDecompress.unzip, and reports each stage by posting to a Handler on the main looper. A
 * DownloadRequest holds the paths and unzip flags. FileDownloader.getInstance pairs it with a
 * listener, download creates the handler and starts the thread, and run drives fetch and then the
 * unzip. The listener field is read only inside the posted runnables, so the listener in place at
 * delivery time on the main thread is the one called.
 */
package com.zensatra.rinapp.commonClasses;

import android.content.Context;
import android.os.Handler;

import com.zensatra.rinapp.supportClasses.supportClasses.CompressDecompress;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Downloads one file over HTTP on a background thread and, when asked, unzips it. The listener
 * hears about the download on the main thread.
 */
public class FileDownloadService {

    /**
     * Calls come in this order: started first, then zero or more progress calls, then failed or
     * completed when the work ends in success or an IOException.
     */
    public interface OnDownloadStatusListener {
        void onDownloadStarted();

        /**
         * @param progress percent of the file received, 0 to 100
         */
        void onDownloadProgress(int progress);

        void onDownloadFailed();

        void onDownloadCompleted();
    }

    /**
     * What to fetch and where to put it. By default the file is kept as downloaded; with
     * setRequiresUnzip it is unpacked into the unzip folder, or beside the file when none is set.
     */
    public static class DownloadRequest {
        private final String serverFilePath;
        private final String localFilePath;
        private boolean requiresUnzip;
        /**
         * Read only when requiresUnzip is true, so on its own it deletes nothing.
         */
        private boolean deleteZipAfterExtract;
        /**
         * Null by default, which makes run unzip into the downloaded file's own folder.
         */
        private String unzipAtFilePath;

        public DownloadRequest(String serverFilePath, String localFilePath) {
            this.serverFilePath = serverFilePath;
            this.localFilePath = localFilePath;
        }

        public void setRequiresUnzip(boolean requiresUnzip) {
            this.requiresUnzip = requiresUnzip;
        }

        public void setDeleteZipAfterExtract(boolean deleteZipAfterExtract) {
            this.deleteZipAfterExtract = deleteZipAfterExtract;
        }

        public void setUnzipAtFilePath(String unzipAtFilePath) {
            this.unzipAtFilePath = unzipAtFilePath;
        }
    }

    public static class FileDownloader {
        private final DownloadRequest request;
        private OnDownloadStatusListener listener;
        /**
         * Created in download; notify posts through it, so download must run before any notify.
         */
        private Handler mainHandler;

        /**
         * Private, so instances are made only through getInstance.
         */
        private FileDownloader(DownloadRequest request, OnDownloadStatusListener listener) {
            this.request = request;
            this.listener = listener;
        }

        /**
         * The listener may be null here and set later, before download is called.
         */
        public static FileDownloader getInstance(DownloadRequest request, OnDownloadStatusListener listener) {
            return new FileDownloader(request, listener);
        }

        public void setOnDownloadStatusListener(OnDownloadStatusListener listener) {
            this.listener = listener;
        }

        /**
         * Starts the download and returns at once. A failed download or unzip deletes the partial
         * file and reports onDownloadFailed; success reports onDownloadCompleted.
         */
        public void download(Context context) {
            // The handler is bound to the main looper, so every listener call runs on the UI
            // thread while run and fetch stay on the worker thread.
            mainHandler = new Handler(context.getMainLooper());
            new Thread(this::run, "FileDownloader").start();
        }

        private void run() {
            File localFile = new File(request.localFilePath);
            notify(OnDownloadStatusListener::onDownloadStarted);
            try {
                fetch(localFile);
                if (request.requiresUnzip) {
                    // Example: localFilePath "/data/x/a.zip" with no unzip folder set gives
                    // "/data/x". getParent is null for a bare file name.
                    String unzipAt = request.unzipAtFilePath != null ? request.unzipAtFilePath : localFile.getParent();
                    // try-with-resources closes the stream before the zip is deleted below.
                    try (InputStream inputStream = new FileInputStream(localFile)) {
                        CompressDecompress.unzip(inputStream, unzipAt);
                    }
                    if (request.deleteZipAfterExtract)
                        localFile.delete();
                }
                notify(OnDownloadStatusListener::onDownloadCompleted);
            } catch (IOException e) {
                Timber.e(e);
                localFile.delete();
                notify(OnDownloadStatusListener::onDownloadFailed);
            }
        }

        private void fetch(File localFile) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.serverFilePath).openConnection();
            try {
                // Any status other than 200 is thrown as an IOException, and run turns that into
                // onDownloadFailed.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + request.serverFilePath);
                // getContentLength gives -1 when the server sends no length, and then no progress
                // is reported.
                long total = connection.getContentLength();
                File parent = localFile.getParentFile();
                // getParentFile is null when the path has no folder part, and then nothing needs
                // creating.
                if (parent != null)
                    parent.mkdirs();
                byte[] buffer = new byte[8192];
                long received = 0;
                int lastProgress = -1;
                try (InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                     OutputStream outputStream = new FileOutputStream(localFile)) {
                    int count;
                    while ((count = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                        received += count;
                        if (total > 0) {
                            // The long multiply keeps large files from overflowing. Example: 8192
                            // of 20000 bytes gives 819200 / 20000 = 40.
                            int progress = (int) (received * 100 / total);
                            // Posting only when the percent changes caps progress calls at 101,
                            // however small the reads are.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                notify(l -> l.onDownloadProgress(progress));
                            }
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        }

        /**
         * Lets notify take method references such as OnDownloadStatusListener::onDownloadStarted
         * as well as lambdas with arguments.
         */
        private interface Call {
            void on(OnDownloadStatusListener listener);
        }

        private void notify(Call call) {
            // The null check runs on the main thread at delivery, so an event posted while no
            // listener is set is dropped.
            mainHandler.post(() -> {
                if (listener != null)
                    call.on(listener);
            });
        }
    }
}
