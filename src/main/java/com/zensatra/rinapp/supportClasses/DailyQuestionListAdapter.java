/*
 * Feeds an animated expandable list of daily items, showing the backing list in reverse so that
 * its last element becomes group 0. Each group row takes its title, date and icon from the item
 * and one of three colour schemes chosen by position. The row's single child lists the item's
 * '#'-separated data as bulleted lines. Items typed "question" instead open ThemeActivity when
 * their row is tapped and close the hosting activity. The font is loaded once in the constructor,
 * while quesParts is overwritten by every view call and only holds the item bound last.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.mainPackage.DailyQuestions;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DailyQuestionListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Backing items, held by reference; the view methods read them from the end.
     */
    private List<DailyQuestions.pushItems> plist;
    FragmentActivity context;
    private DailyQuestions.pushItems quesParts;
    private final Typeface tf;
    public DailyQuestionListAdapter(final FragmentActivity context, List<DailyQuestions.pushItems> plist) {
        this.plist=plist;
        this.context = context;
        tf=Typeface.createFromAsset(context.getAssets(), context.getString(R.string.titillium_regular));
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // One child per group, because getRealChildView puts every data line of the item into that
        // single child.
        return 1;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.child_daily_ques_layout, null);
            }
             // groups are shown newest first
             quesParts=plist.get((plist.size() - groupPosition - 1));
             // A recycled view still holds the previous group's rows, so they are removed before
             // rebuilding; otherwise the lines would pile up.
             LinearLayout children=(convertView).findViewById(R.id.child_daily_ques);
             if((children).getChildCount()>0){
                 (children).removeAllViews();
             }
             // Each '#'-separated piece becomes one row, e.g. data "a#b#c" gives three bullets;
             // data without '#' gives one row with the whole string.
             String next[]=quesParts.getData().split("#");
             LinearLayout child_ques_layout;
            (children).setOrientation(LinearLayout.VERTICAL);
            (children).setPadding(10, 10, 10, 10);

        for (String aNext : next) {

            child_ques_layout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The bullet is 15 by 15 pixels; its margins are set further down on this same params
            // object, so they still take effect.
            LinearLayout.LayoutParams imageParams =
                    new LinearLayout.LayoutParams(15, 15);
            ImageView bullet_point = new ImageView(context);
            bullet_point.setImageResource(R.drawable.black_dot);
            bullet_point.setLayoutParams(imageParams);
            TextView child_ques = new TextView(context);
            child_ques.setText(aNext);
            int color = context.getResources().getColor(R.color.daily_ques_grey);
            child_ques.setTextColor(color);
            child_ques.setTextSize(18);
            imageParams.setMargins(10, 10, 10, 10);
            child_ques.setLayoutParams(layoutParams);
            child_ques_layout.addView(bullet_point);
            child_ques_layout.addView(child_ques);
            (children).addView(child_ques_layout);
        }

    return convertView;
}

    @Override
    public int getGroupCount() {
        return plist.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Indexes plist directly, without the reversal used by getGroupView, so group 0 here is
        // the first list element.
        return plist.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return plist.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        ImageView expand_arrow;
        TextView title;
        AppCompatTextView date;
        LinearLayout expand_arrow_layout;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.daily_question_layout, null);
            // The layout's original text colours are stored as tags on first inflation, so each
            // later bind can restore them before scheme 1 may turn them grey.
            convertView.setTag(R.id.title, ((TextView) convertView.findViewById(R.id.title)).getTextColors());
            convertView.setTag(R.id.date, ((TextView) convertView.findViewById(R.id.date)).getTextColors());
        }

        expand_arrow_layout = (LinearLayout) convertView.findViewById(R.id.expand_list_layout);
        ImageView icon = convertView.findViewById(R.id.icon);
        icon.setVisibility(View.VISIBLE);
        expand_arrow = convertView.findViewById(R.id.expand_arrow);
        title = convertView.findViewById(R.id.title);
        date = convertView.findViewById(R.id.date);
        // Same reversal as in getRealChildView: with five items, group 0 shows plist.get(4) and
        // group 4 shows plist.get(0).
        quesParts=plist.get(plist.size() - groupPosition - 1);

        AppCompatTextView question=(convertView).findViewById(R.id.question);

        question.setTypeface(tf);
        question.setVisibility(View.VISIBLE);

        title.setText(quesParts.getTitle());
        date.setText(quesParts.getDate());
        // Restoring the stored colours first keeps grey text from a recycled scheme-1 row out of
        // rows in the other schemes.
        title.setTextColor((ColorStateList) convertView.getTag(R.id.title));
        date.setTextColor((ColorStateList) convertView.getTag(R.id.date));
        // rows cycle through three colour schemes
        if (groupPosition%3==0) {
            Picasso.get().load(R.drawable.expand_arrow_white).into(expand_arrow);
            int color = context.getResources().getColor(R.color.rin_blue);
            expand_arrow_layout.setBackgroundColor(color);
        }
        // Example: group 4 gives 4 % 3 = 1, so the row gets the light background, grey title and
        // date, and the black arrow; groups 0 and 2 use white arrows on blue and green.
        if(groupPosition%3==1){
            int color = context.getResources().getColor(R.color.daily_ques_light);
            expand_arrow_layout.setBackgroundColor(color);
            color = context.getResources().getColor(R.color.daily_ques_grey);
            title.setTextColor(color);
            date.setTextColor(color);
            Picasso.get().load(R.drawable.expand_arrow_black).into(expand_arrow);


        }
        if (groupPosition % 3 == 2) {
            Picasso.get().load(R.drawable.expand_arrow_white).into(expand_arrow);
            int color = context.getResources().getColor(R.color.daily_ques_green);
            expand_arrow_layout.setBackgroundColor(color);
        }
        // Question items hide the arrow and become tappable; any other type shows the arrow and is
        // left to expand.
        if (quesParts.getType().equalsIgnoreCase("question")) {
            Picasso.get().load(R.drawable.questions).into(icon);
            expand_arrow.setVisibility(View.INVISIBLE);
            question.setVisibility(View.GONE);

            expand_arrow_layout.setOnClickListener(v -> {
                // The item is looked up again at tap time from the captured group position rather
                // than read from quesParts, which later binds overwrite.
                DailyQuestions.pushItems item=plist.get(plist.size() - groupPosition - 1);
                Constants.playRawFile(R.raw.button);
                Intent i=new Intent(context, ThemeActivity.class);
                i.putExtra("theme", "bubble");
                i.putExtra("type", "daily");
                // The prompt falls back to the title when the item has no question text; the
                // '#'-joined data is passed unsplit as the options.
                if (item.getQuestion() != null)
                    i.putExtra("quesString", item.getQuestion());
                else
                    i.putExtra("quesString", item.getTitle());
                i.putExtra("options", item.getData());
                context.startActivity(i);
                // Finishing the hosting activity after starting ThemeActivity takes this list off
                // the back stack.
                context.finish();
            });
        } else {
            Picasso.get().load(R.drawable.daily_bulb1).into(icon);
            // A recycled row may still carry a question row's listener, so it is cleared and the
            // layout made non-clickable.
            expand_arrow_layout.setOnClickListener(null);
            expand_arrow_layout.setClickable(false);
            expand_arrow.setVisibility(View.VISIBLE);
            question.setVisibility(View.GONE);
        }
        return convertView;
    }
    public DailyQuestions.pushItems getItem(int position) {
        // Like getGroup, this indexes plist without the reversal.
        return plist.get(position);
    }
}
