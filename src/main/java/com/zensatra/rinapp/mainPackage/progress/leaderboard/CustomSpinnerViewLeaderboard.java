/*
 * Gives a Spinner its text rows for a leaderboard selector, in one typeface loaded from an asset
 * when the adapter is built. The collapsed view and the dropdown rows each inflate a new layout on
 * every call and take their text straight from the list passed to the constructor.
 */
package com.zensatra.rinapp.mainPackage.progress.leaderboard;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zensatra.rinapp.R;

import java.util.List;

public class CustomSpinnerViewLeaderboard extends ArrayAdapter<String> {
    private Context context;
    private List<String> objects;
    /**
     * Created once in the constructor and shared by every row, so binding a row never reloads the
     * font.
     */
    private final Typeface tf;

    public CustomSpinnerViewLeaderboard(Context context, int textViewResourceId,
                                        List<String> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
        // The asset path comes from a string resource and is not hard-coded here.
        tf = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.titillium_regular));
    }

    // Inflates a dropdown row with the item text in the regular typeface
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_leaderboard_dropdown, parent, false);
        TextView textview = view.findViewById(R.id.spinner_item_text);
        // position indexes the constructor's list directly, so it must be below that list's size.
        textview.setText(objects.get(position));
        textview.setTypeface(tf);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The collapsed view goes through getCustomView with the spinner_leaderboard layout, and
        // the dropdown uses spinner_leaderboard_dropdown. Both look up spinner_item_text, so both
        // layouts need a view with that id.
        return getCustomView(position, convertView, parent);
    }

    // Inflates the collapsed spinner view showing the selected item
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_leaderboard, parent, false);
        TextView textview = view.findViewById(R.id.spinner_item_text);
        textview.setText(objects.get(position));
        textview.setTypeface(tf);
        return view;
    }
}
