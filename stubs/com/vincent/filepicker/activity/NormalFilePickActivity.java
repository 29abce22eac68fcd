// Stand-in for MultiType-FilePicker's NormalFilePickActivity (com.vincent.filepicker, not served
// here): lists every file under the external storage whose suffix is one of the extra "Suffix",
// and returns the tapped one as a list of one NormalFile under "ResultPickFILE" with RESULT_OK.
package com.vincent.filepicker.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each tap returns exactly one file, found by walking the storage folders; the library's picker
 * instead lets several files be chosen, up to the limit its "MaxNumber" extra sets, and this stub
 * ignores that extra.
 */
public class NormalFilePickActivity extends ListActivity {

    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        String[] suffixes = getIntent().getStringArrayExtra("Suffix");
        collect(Environment.getExternalStorageDirectory(), suffixes);
        List<String> names = new ArrayList<>();
        for (File file : files) names.add(file.getName());
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void collect(File directory, String[] suffixes) {
        File[] children = directory.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isHidden()) continue;
            if (child.isDirectory()) {
                collect(child, suffixes);
            } else if (matches(child.getName(), suffixes)) {
                files.add(child);
            }
        }
    }

    private static boolean matches(String name, String[] suffixes) {
        if (suffixes == null) return true;
        String lower = name.toLowerCase(Locale.ENGLISH);
        for (String suffix : suffixes) {
            if (lower.endsWith("." + suffix.toLowerCase(Locale.ENGLISH))) return true;
        }
        return false;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ArrayList<NormalFile> picked = new ArrayList<>();
        picked.add(new NormalFile(files.get(position).getAbsolutePath()));
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickFILE", picked));
        finish();
    }
}
