/*
 * Runs the level's audio pack download from start to finish. setUp starts the backend on a free
 * port, points the app at it and at a temporary storage root through system properties, and stores
 * the learner's course, set and language in the userDetails preferences. Each test starts a
 * download, then polls a TinyDB completion flag with waitFor while pumping the main looper. The
 * first test places a zip under the storage root and checks that its entry is unpacked into the
 * app's audioRec folder. The second serves only 404 responses and counts how often the pack is
 * requested.
 */
package com.zensatra.rinapp.commonClasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zensatra.rinapp.supportClasses.util.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;

/**
 * The guide audio pack of the learner's level, fetched from the storage that the backend stand-in
 * serves and unpacked where the lessons read it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPackDownloadTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and the port it actually got is read back
        // with port() on the next line.
        backend = BackendServer.start(0);
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + backend.port());
        System.setProperty("rinapp.storage.dir", storage.getRoot().getPath());
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the download code started later already
        // sees career GE and set GEBL02.
        app.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit()
                .putString("career", "GE").putString("GE_setId", "GEBL02").putString("language", "en").commit();
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("rinapp.server.url");
        System.clearProperty("rinapp.storage.dir");
    }

    private void waitFor(String flag) throws InterruptedException {
        // Stops after 200 rounds of about 20 ms each, roughly four seconds, without failing, so
        // the test's own assertions decide the result. Idling the main looper between checks lets
        // callbacks posted there run.
        for (int i = 0; i < 200 && !TinyDB.getInstance().getBoolean(flag); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theLevelsPackIsDownloadedAndUnpackedWhereLessonsReadGuideAudio() throws Exception {
        // The path is relative to the storage root set in setUp, so the pack sits in the bucket
        // folder and AudioRecordingfiles under this file name.
        File zip = new File(storage.getRoot(), "your-project-id.appspot.com/AudioRecordingfiles/GEBL1_5.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("GEBL02AR.mp3"));
            out.write("guide".getBytes(StandardCharsets.UTF_8));
        }

        StaticFunctions.DownloadRest();
        waitFor("GEBLAR");

        assertTrue(TinyDB.getInstance().getBoolean("GEBLAR"));
        File guide = new File(FileUtils.getDataDir(app, "audioRec"), "GEBL02AR.mp3");
        assertArrayEquals("guide".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(guide.toPath()));
    }

    @Test
    public void aMissingPackIsAskedForOnceNotOverAndOver() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer storageServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        storageServer.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        storageServer.start();
        System.setProperty("firebase.storage.url", "http://127.0.0.1:" + storageServer.getAddress().getPort());
        // The flag never turns true here, so waitFor runs its full time, which leaves room for any
        // repeated request to arrive before the count is checked.
        try {
            StaticFunctions.downloadFile("GEBL", "en");
            waitFor("GEBLAR");
            assertEquals(1, asked.get());
            assertFalse(TinyDB.getInstance().getBoolean("GEBLAR"));
        } finally {
            System.clearProperty("firebase.storage.url");
            storageServer.stop(0);
        }
    }
}
