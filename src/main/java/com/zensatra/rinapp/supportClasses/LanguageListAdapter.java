/*
 * Binds LanguageTitleInfo items to rows inflated from lang_list_header, showing a title, a
 * description and an image that Picasso loads from the item's resource id. Rows are recycled
 * through a ViewHolder stored as each view's tag, and every bind resets the row to its unselected
 * colours. A tap recolours that row and reports its position to the LanguageAdapterListener given
 * at construction.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LanguageListAdapter extends ArrayAdapter<LanguageTitleInfo> {

    Context mContext;

    /**
     * Called on every row tap and not null-checked, so the constructor must be given a non-null
     * listener.
     */
    private LanguageAdapterListener adapterListener;

    public LanguageListAdapter(FragmentActivity context, ArrayList<LanguageTitleInfo> itemsArrayList, LanguageAdapterListener adapterListener) {
        super(context, R.layout.lang_list_header, itemsArrayList);
        this.mContext = context;
        this.adapterListener = adapterListener;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LanguageTitleInfo languageInfo = getItem(position);

        Typeface tfSemi = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.titillium_semibold));

        ViewHolder viewHolder;
        final View result;

        // check the existing view being reused
        if (convertView == null) {

            // inflate the layout
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.lang_list_header, parent, false);

            // Views are looked up once per inflated row and cached in the holder, so recycled rows
            // skip findViewById.
            viewHolder.headerLayout = convertView.findViewById(R.id.lang_header_layout);

            viewHolder.layout = convertView.findViewById(R.id.layout);
            viewHolder.languageTitleFirstLetter = convertView.findViewById(R.id.lang_header_first_letter);

            viewHolder.languageHeaderTitle = convertView.findViewById(R.id.lang_header_title);
            viewHolder.languageDesc = convertView.findViewById(R.id.lang_header_desc);

            result = convertView;
            convertView.setTag(viewHolder);

        } else {
            // A recycled row still carries the holder that was set as its tag when it was
            // inflated.
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;

        // The image is a square 20% of the screen width, so a 1080 px wide screen gives 216×216;
        // it is set on every bind because it depends on the current display metrics.
        int cardImageHeight = 20 * displayWidth / 100;
        viewHolder.languageTitleFirstLetter.getLayoutParams().height = cardImageHeight;
        viewHolder.languageTitleFirstLetter.getLayoutParams().width = cardImageHeight;
        viewHolder.languageTitleFirstLetter.invalidate();
        viewHolder.languageTitleFirstLetter.requestLayout();

        // A null item leaves the recycled row's previous title, description and image in place.
        if (languageInfo != null) {

            viewHolder.languageHeaderTitle.setText(languageInfo.getLanguageHeaderTitle());
            viewHolder.languageHeaderTitle.setTypeface(tfSemi);
            viewHolder.languageDesc.setText(languageInfo.getLanguageDesc());

            // load(int) takes a drawable resource id, which is what LanguageTitleInfo stores in
            // languageFirstLetter.
            Picasso.get()
                    .load(languageInfo.getLanguageFirstLetter())
                    .into(viewHolder.languageTitleFirstLetter);

        }

        // Every bind starts from the unselected look of lang_list_header, so a recycled row does
        // not keep the highlight a tap gave it.
        viewHolder.layout.getBackground().clearColorFilter();
        viewHolder.languageHeaderTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_primary_text));
        viewHolder.languageDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_secondary_text));

        viewHolder.layout.setOnClickListener(v -> {

            // SRC_IN tints the background drawable with a solid colour while keeping its shape,
            // and the text colours change to suit the highlighted state.
            viewHolder.layout.getBackground().setColorFilter(Color.parseColor("#004EA8"), PorterDuff.Mode.SRC_IN);
            viewHolder.languageHeaderTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            viewHolder.languageDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.lang_sub_title));

            // position is captured from this bind, so it matches the item currently shown in the
            // row.
            adapterListener.onLangSelected(v, position);
        });

        return result;
    }

    public interface LanguageAdapterListener {
        void onLangSelected(View view, int pos);
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    private static class ViewHolder {
        LinearLayout headerLayout;

        RelativeLayout layout;

        TextView languageHeaderTitle;

        ImageView languageTitleFirstLetter;

        TextView languageDesc;


    }

}
