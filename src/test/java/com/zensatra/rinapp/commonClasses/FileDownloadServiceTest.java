/*
 * Runs FileDownloadService.FileDownloader against a local HTTP server that serves one zip, built
 * in memory, at /GEBL.zip. The download helper attaches a listener that records each callback as
 * text in events, starts the download, and polls until a completed or failed entry appears or ten
 * seconds pass. One test asks for the zip to be unzipped into audioRec and then deleted. The other
 * requests a path the server does not serve.
 */
package com.zensatra.rinapp.commonClasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileDownloadServiceTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private HttpServer server;
    /**
     * Records listener callbacks in the order they arrive. JUnit creates a new test object for
     * each test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // The zip has one entry with known bytes, so the unpacked file can be compared byte for
        // byte.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("GEBL01AR.mp3"));
            out.write("guide audio".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        byte[] body = zip.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this context is answered, so any other path, such as /GEPL.zip, gets the server's
        // default 404.
        server.createContext("/GEBL.zip", exchange -> {
            // The exact body length is sent in the headers before the bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void download(FileDownloadService.DownloadRequest request) throws InterruptedException {
        FileDownloadService.FileDownloader downloader = FileDownloadService.FileDownloader.getInstance(request, null);
        downloader.setOnDownloadStatusListener(new FileDownloadService.OnDownloadStatusListener() {
            public void onDownloadStarted() { events.add("started"); }
            public void onDownloadProgress(int progress) { events.add("progress " + progress); }
            public void onDownloadFailed() { events.add("failed"); }
            public void onDownloadCompleted() { events.add("completed"); }
        });
        downloader.download(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 10000;
        // Idling the main looper lets callbacks posted to it reach the listener. The ten-second
        // cap keeps a stuck download from hanging the test.
        while (!events.contains("completed") && !events.contains("failed") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void downloadsTheZipUnpacksItAndDeletesIt() throws Exception {
        File saveAt = new File(temp.getRoot(), "GEBL");
        File unzipAt = new File(temp.getRoot(), "audioRec");
        FileDownloadService.DownloadRequest request = new FileDownloadService.DownloadRequest(url("/GEBL.zip"), saveAt.getPath());
        request.setRequiresUnzip(true);
        request.setDeleteZipAfterExtract(true);
        request.setUnzipAtFilePath(unzipAt.getPath());

        download(request);

        assertEquals("started", events.get(0));
        // The file is read right after completed arrives, so unpacking and deleting the zip must
        // already be done by the time of the completion callback.
        assertEquals("progress 100", events.get(events.size() - 2));
        assertEquals("completed", events.get(events.size() - 1));
        assertArrayEquals("guide audio".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(unzipAt, "GEBL01AR.mp3").toPath()));
        assertFalse(saveAt.exists());
    }

    @Test
    public void aMissingFileReportsFailureAndLeavesNothing() throws Exception {
        File saveAt = new File(temp.getRoot(), "GEPL");
        download(new FileDownloadService.DownloadRequest(url("/GEPL.zip"), saveAt.getPath()));

        // A 404 must end in failed and leave no partial file at the save path.
        assertEquals("failed", events.get(events.size() - 1));
        assertFalse(saveAt.exists());
    }
}
