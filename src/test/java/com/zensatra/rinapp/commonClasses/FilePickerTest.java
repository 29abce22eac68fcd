/*
 * Opens FilePicker, taps a folder and then a file in its list, and checks that the activity
 * returns the file's absolute path as its result. The click helper finds a row by its text and
 * clicks it through the ListView.
 */
package com.zensatra.rinapp.commonClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilePickerTest {

    @Test
    public void opensAFolderAndReturnsTheTappedFilesPath() throws IOException {
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        docs.mkdirs();
        File cv = new File(docs, "my cv.pdf");
        cv.createNewFile();

        FilePicker picker = Robolectric.buildActivity(FilePicker.class).setup().get();
        ListView list = picker.getListView();
        // Folders are listed with a trailing slash, so Docs shows as Docs/. Tapping it opens the
        // folder instead of finishing the activity.
        click(list, "Docs/");
        assertFalse(picker.isFinishing());
        click(list, "my cv.pdf");

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(cv.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("file_path"));
    }

    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(name)) {
                // performItemClick with a null view still reaches the list's item click listener
                // with the position and id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing row fails the test with the name it looked for, rather than clicking some
        // other item.
        throw new AssertionError(name + " not listed");
    }
}
