/*
 * Feeds a sticky-header list with RowItem titles and groups rows under headers that show each
 * title's first character. getView and getHeaderView inflate a layout only when no recycled view
 * is passed in, and otherwise reuse the holder stored in the view's tag. getHeaderId turns the
 * first character into a numeric id, and the library places rows with equal ids under one header.
 * If building any view throws, the exception is swallowed and null is returned.
 */
package com.zensatra.rinapp.mainPackage.progress;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.zensatra.rinapp.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.zensatra.rinapp.supportClasses.CircularTextView;

import java.util.ArrayList;

class StickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    Context mContext;
    Typeface tf,tfBold;
    ArrayList<RowItem> wordsList;

    public StickyListAdapter(Context context, ArrayList<RowItem> items) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.wordsList = items;
        // Both typefaces are created once per adapter rather than per row, from asset paths stored
        // as string resources.
        this.tf = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.titillium_regular));
        this.tfBold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.titillium_semibold));
    }

    @Override
    public int getCount() {
        return wordsList.size();
    }

    @Override
    public Object getItem(int position) {
        return wordsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            final ViewHolder holder;
            final RowItem item = wordsList.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.row_item);
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.row_layout);
                holder.rowLayout.setTag(position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Auto-sizes text from 16 to 20 dp in 1 dp steps; the final 0 is
            // TypedValue.COMPLEX_UNIT_PX, which matches the pixel values returned by
            // convertDptoPixels.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.text,
                    CircularTextView.convertDptoPixels(mContext,16), CircularTextView.convertDptoPixels(mContext,20),
                    CircularTextView.convertDptoPixels(mContext,1),0);

            holder.text.setText((item.getTitle()));
            // The tag holds the item's own stored position, not the adapter index.
            holder.text.setTag(item.getPosition());
            holder.text.invalidate();
            holder.text.requestLayout();

            return convertView;
        } catch (Exception e) {
        }
        // Reached only when an exception was caught above.
        return null;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {

        try {
            final HeaderViewHolder holder;
            final RowItem item = wordsList.get(position);

            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.list_item_header, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.header_text);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            //set header text as first char in row item
            String headerText = item.getTitle().length() > 0 ? "" + item.getTitle().subSequence(0, 1).charAt(0) : "";
            // The bold face is applied on every bind, so recycled header views get it too; an
            // empty title gives empty header text instead of throwing.
            holder.text.setTypeface(tfBold);
            holder.text.setText(headerText);
            return convertView;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the UTF-16 code of the first character, so "Apple" gives 65; a null or empty
        // title throws, is caught, and falls through to 0.
        try {
            //return the first character of the row item
            return wordsList.get(position).getTitle().subSequence(0, 1).charAt(0);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Cached in the header view's tag so a recycled header skips findViewById.
     */
    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Both views are looked up only when the row is first inflated.
     */
    class ViewHolder {
        TextView text;
        LinearLayout rowLayout;
    }
}
