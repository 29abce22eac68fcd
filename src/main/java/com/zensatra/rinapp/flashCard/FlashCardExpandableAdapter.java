/*
 * Feeds an animated expandable list in which each header string is a group with exactly one child:
 * the text mapped to that header in childrenList. Group rows take their text colour from colorList
 * by index. Taps on a group row are passed to AdapterListener with the group position instead of
 * expanding the group here.
 */
package com.zensatra.rinapp.flashCard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.supportClasses.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class FlashCardExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {


    private ArrayList<String> headerList;
    private HashMap<String, String> childrenList;
    private Context context;
    private AdapterListener onClickListener;
    private ArrayList<String> colorList;


    public FlashCardExpandableAdapter(FragmentActivity context, ArrayList<String> colorList,
                                      ArrayList<String> headerList,
                                      HashMap<String, String> childrenList, AdapterListener onClickListener) {
        this.context = context;
        this.headerList = headerList;
        this.childrenList = childrenList;
        this.onClickListener = onClickListener;
        this.colorList = colorList;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored, because the child is the single string stored under the
        // group's header. A header with no entry in the map gives null.
        return this.childrenList.get(this.headerList.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Always one child per group, which matches getChild.
        return 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {


        final String childText = (String) getChild(groupPosition, childPosition);

        // A reused row keeps its inflated layout, and only the text is set again.
        if ((convertView == null)) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.fc_list_child, null);
        }

        TextView txtListChild = convertView.findViewById(R.id.fc_list_child_text);

        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.headerList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.headerList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if ((convertView == null)) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.fc_list_group, null);

        }



        // The typeface is created from assets each time a group row is bound.
        Typeface semiBold = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.titillium_semibold));

        AppCompatTextView fcListGroup = convertView.findViewById(R.id.fc_list_group_text);

        FrameLayout fcGroupLayout = convertView.findViewById(R.id.fc_group_layout);

        fcListGroup.setTypeface(semiBold);

        // Entries in colorList are hex without '#'; for example, "1A2B3C" becomes "#1A2B3C". There
        // must be an entry for every group index, otherwise get throws.
        fcListGroup.setTextColor(Color.parseColor("#" + colorList.get(groupPosition)));

        fcListGroup.setText(this.headerList.get(groupPosition));


        // The listener is set on the inner layout and replaced on every bind, so a reused row
        // reports the group it currently shows.
        fcGroupLayout.setOnClickListener(v -> onClickListener.onDropDownClicked(v, groupPosition));


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions (see getGroupId and getChildId), so they stay the same only while the
        // header list keeps its order.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface AdapterListener {
        void onDropDownClicked(View v, int groupPosition);
    }
}
