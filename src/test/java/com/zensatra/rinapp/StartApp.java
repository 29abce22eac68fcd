package com.zensatra.rinapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The start command (README): runs the app as a phone would, under Robolectric. It starts the
 * backend stand-in on this machine and points the app at it before Robolectric creates
 * ApplicationClass (which builds the API client with that address), launches the
 * manifest's launcher activity, follows the activities it starts until the app settles, and
 * writes a PNG of the screen it shows. Not part of the test run (its name matches no test pattern):
 * run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {

    private static BackendServer server;

    /** Runs before Robolectric creates the application. */
    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(0);
        if (System.getProperty("rinapp.storage.dir") == null) {
            System.setProperty("rinapp.storage.dir", java.nio.file.Files.createTempDirectory("rinapp-storage").toString());
        }
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Class<?> first = Class.forName(found.get(0).activityInfo.name);
        Activity activity = launch(first.asSubclass(Activity.class), launcher);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                continue;
            }
            activity = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        String caption = activity.getClass().getSimpleName() + shownFragments(activity);
        File png = new File(System.getProperty("start.png", "target/start-screen.png")).getAbsoluteFile();
        View screen = activity.getWindow().getDecorView();
        // A first frame starts the screen's entry animations. Drawn by hand, a view animation
        // never moves past its first frame, so the second frame shows the views where the
        // animations leave them.
        draw(screen, caption);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        endAnimations(screen);
        save(draw(screen, caption), png);
        System.out.println("Screen: " + caption);
        System.out.println("Screenshot: " + png);
    }

    private static Activity launch(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    private static String shownFragments(Activity activity) {
        List<String> names = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    names.add(fragment.getClass().getSimpleName());
                }
            }
        }
        return names.isEmpty() ? "" : " / " + String.join(", ", names);
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Bitmap draw(View root, String caption) {
        int width = root.getWidth();
        int height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height + 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Paint band = new Paint();
        band.setColor(Color.BLACK);
        canvas.drawRect(0, height, width, height + 80, band);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(48);
        canvas.drawText(caption, 20, height + 55, text);
        return bitmap;
    }

    private static void save(Bitmap bitmap, File png) throws Exception {
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
