/*
 * Feeds a list of notification rows from a caller's list. The constructor maps each title to its
 * starting index, and getItemId looks ids up in that map by title, backing hasStableIds. getView
 * reuses or inflates a row, attaches the shared touch listener, tags the row with the item's id
 * and bolds and greys the start of "smooch" titles. remove deletes from the caller's list and
 * refreshes the view.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.skeleton.HomePageActivity;

import java.util.HashMap;
import java.util.List;

public class NotificationsListAdapter extends BaseAdapter {
    /**
     * The caller's list is held, not copied, so remove changes it for the caller too.
     */
    private List<HomePageActivity.NotificationItems> array;
    private int itemCount;
    private View.OnTouchListener mTouchListener;
    /**
     * When titles repeat, the later index overwrites the earlier one; titles "a","b","a" map to
     * a→2 and b→1, so both "a" rows share id 2.
     */
    private HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
    Context context;

    public NotificationsListAdapter(Context context, int resource, List<HomePageActivity.NotificationItems> array, View.OnTouchListener touchListener) {
        this.array = array;
        // This is the size at construction only and is used to fill the map; getCount reads the
        // live size.
        itemCount = this.array.size();
        this.context = context;
        this.mTouchListener = touchListener;
        for (int i = 0; i < itemCount; ++i) {
            mIdMap.put(array.get(i).getTitle(), i);
        }
    }

    @Override
    public long getItemId(int position) {
        // An item keeps the id of its place at construction, so removing an earlier row changes
        // no id.
        return mIdMap.get(array.get(position).getTitle());
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, not the list element.
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; a new one is inflated with no parent.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.test_notification, null);
        }

        // Handle ListItem touch events.
        view.setOnTouchListener(mTouchListener);
        HomePageActivity.NotificationItems rowItem = array.get(position);
        if(rowItem != null){
            TextView txtTitle = view.findViewById(R.id.notification_text_view);
            // The tag holds the item's own id, not the index-based value from getItemId, so the
            // touch listener can tell which notification a row shows.
            view.setTag(rowItem.getId());
             if(txtTitle != null){
                 // The type is compared without regard to case.
                 if (rowItem.getType().equalsIgnoreCase("smooch")) {
                     SpannableStringBuilder sbText = new SpannableStringBuilder(rowItem.getTitle());
                     // Opaque light grey, with RGB 224, 224, 224.
                     ForegroundColorSpan fcsGrey = new ForegroundColorSpan(Color.argb(255, 224, 224, 224));
                     StyleSpan bss_bold = new StyleSpan(android.graphics.Typeface.BOLD);
                     // Spans the first 16 characters, or the whole title when it is shorter.
                     int spanEnd = Math.min(16, sbText.length());
                     sbText.setSpan(fcsGrey, 0, spanEnd,
                             Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                     sbText.setSpan(bss_bold, 0, spanEnd,
                             Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                     txtTitle.setText(sbText);
                 }
                 else{
                     txtTitle.setText(rowItem.getTitle());
                 }
             }
        }
        return view;
    }

    public void remove(int position){
        array.remove(position);
        // Makes the list ask again for the count and rows, which now come from the shortened list.
        notifyDataSetChanged();
    }
}
