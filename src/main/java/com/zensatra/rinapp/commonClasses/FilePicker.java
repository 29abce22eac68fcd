/*
 * A single-screen file browser. onCreate starts at external storage and presets RESULT_CANCELED,
 * so leaving without a pick reports cancel. showDirectory rebuilds entries and a parallel list of
 * display names, and onListItemClick indexes entries by the tapped position, so both lists must
 * keep the same order. onBackPressed climbs one folder at a time until the start folder, then
 * closes.
 */
package com.zensatra.rinapp.commonClasses;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the folders and files of the external storage. Tapping a folder opens it, back goes up
 * one folder, and tapping a file returns its absolute path under "file_path" with RESULT_OK.
 */
public class FilePicker extends ListActivity {

    public static final String EXTRA_FILE_PATH = "file_path";

    private File rootDirectory;
    private File currentDirectory;
    /**
     * Holds the files in the same order as the adapter's names, so a list position maps straight
     * to a File.
     */
    private final List<File> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootDirectory = Environment.getExternalStorageDirectory();
        currentDirectory = rootDirectory;
        setResult(RESULT_CANCELED);
        showDirectory();
    }

    /**
     * Folders come first, then files, each sorted by name ignoring case. Hidden entries are left
     * out.
     */
    private void showDirectory() {
        entries.clear();
        // listFiles gives null for an unreadable folder, which then shows as an empty list.
        File[] files = currentDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden())
                    entries.add(file);
            }
        }
        // Example: a folder "b" sorts before a file "a.txt", and within each group "Apple" comes
        // before "banana".
        Collections.sort(entries, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        List<String> names = new ArrayList<>();
        for (File file : entries) {
            // The trailing slash is the only visual mark of a folder.
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        setTitle(currentDirectory.getAbsolutePath());
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File selected = entries.get(position);
        if (selected.isDirectory()) {
            currentDirectory = selected;
            showDirectory();
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE_PATH, selected.getAbsolutePath()));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The parent check stops the climb at the filesystem root even if rootDirectory was never
        // reached. equals compares paths.
        if (!currentDirectory.equals(rootDirectory) && currentDirectory.getParentFile() != null) {
            currentDirectory = currentDirectory.getParentFile();
            showDirectory();
        } else {
            super.onBackPressed();
        }
    }
}
