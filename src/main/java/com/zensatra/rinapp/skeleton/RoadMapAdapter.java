/*
 * Binds a list of course sets to roadmap rows in a RecyclerView, one inflated roadmap_view per
 * set. Each bind fills the title, keywords and 1-based course number, and sizes the dial from the
 * screen width. It then counts completed versus total activities through getCompletedSetCount and
 * CourseInfo. setItemImageResources turns those two counts into the score-circle and dial
 * backgrounds, using whether the set is the stored current one and whether its number is within
 * maxPosition. Progress comes from the StoreRetrieveDetails and CourseInfo singletons, and the
 * adapter keeps no per-row state of its own.
 */
package com.zensatra.rinapp.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.course.content.Set;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class RoadMapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows are shown in list order; the reference is kept as passed, so later changes to the list
     * reach the screen only after a RecyclerView notify call.
     */
    private ArrayList<Set> detailsList;
    StoreRetrieveDetails storeRetrieveDetails;
    private FragmentActivity mContext;
    /**
     * Highest 1-based course number treated as unlocked; it is compared with getSetIDPosition + 1,
     * so a set at course index 4 shows an unlocked circle when this is 5 or more.
     */
    private int maxPosition;

    /**
     * Holds the row's views so binding does not search the layout again; the fields are found once
     * here and reused each time the row is recycled.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {


        TextView score;
        ImageView lockedImage;
        AppCompatTextView level;
        LinearLayout dialLayout;
        TextView textScore;
        TextView levelKeywords;
        RelativeLayout fullRoadMapLayout;
        RelativeLayout dialDetailsLayout;

        MyViewHolder(View view) {
            super(view);

            score = (TextView) view.findViewById(R.id.score_text);
            textScore = (TextView) view.findViewById(R.id.textview_score);
            lockedImage = (ImageView) view.findViewById(R.id.locked_image);
            // The lock image is loaded once per holder, while onBindViewHolder sets it to GONE on
            // every bind.
            Picasso.get().load(R.drawable.locked).into(lockedImage);

            level = (AppCompatTextView) view.findViewById(R.id.level_text);
            levelKeywords = (TextView) view.findViewById(R.id.level_keywords);

            dialLayout = (LinearLayout) view.findViewById(R.id.dial);
            dialDetailsLayout = (RelativeLayout) view.findViewById(R.id.dial_details_layout);
            fullRoadMapLayout = (RelativeLayout) view.findViewById(R.id.full_roadmap_view);


        }
    }

    RoadMapAdapter(FragmentActivity context, ArrayList<Set> detailsList, int maxPosition) {
        this.detailsList = detailsList;
        this.mContext = context;
        this.maxPosition = maxPosition;
        this.storeRetrieveDetails = StoreRetrieveDetails.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView adds the row itself; passing parent
        // still lets the layout's root layout parameters apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.roadmap_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every holder is created by onCreateViewHolder as a MyViewHolder, so this cast holds.
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        final Set currentSet = detailsList.get(position);
        myViewHolder.level.setText(currentSet.getTitle());
        // Sizes are fractions of the full screen width, not of the row: on a 1080-pixel-wide
        // screen the details area is 270 px high and the dial 216 by 216 px.
        final int currentViewWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        final int alignLeftMargin = (int) (.02f * currentViewWidth);
        final int alignRightMargin = (int) (.155f * currentViewWidth);
        myViewHolder.dialDetailsLayout.getLayoutParams().height = ((currentViewWidth * 25) / 100);
        myViewHolder.dialLayout.getLayoutParams().height = ((currentViewWidth * 20) / 100);
        myViewHolder.dialLayout.getLayoutParams().width = ((currentViewWidth * 20) / 100);
        // requestLayout makes the changed LayoutParams take effect on the next layout pass;
        // changing the fields alone does not re-measure a view that is already laid out.
        myViewHolder.dialLayout.invalidate();
        myViewHolder.dialLayout.requestLayout();
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (position % 2 != 0)
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(alignRightMargin, 0, 0, 0);
        else
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(alignLeftMargin, 0, 0, 0);

        // An empty keyword string hides the line with GONE so it takes no space; a recycled row
        // may still be showing another set's keywords.
        if (!currentSet.getKeywords().equalsIgnoreCase("")) {
            myViewHolder.levelKeywords.setText(currentSet.getKeywords());
            myViewHolder.levelKeywords.setVisibility(View.VISIBLE);
        } else
            myViewHolder.levelKeywords.setVisibility(View.GONE);
        // These are reset on each bind because a recycled holder keeps whatever state the previous
        // set left on it.
        myViewHolder.score.setVisibility(View.VISIBLE);
        myViewHolder.level.setVisibility(View.VISIBLE);
        myViewHolder.lockedImage.setVisibility(View.GONE);
        // The number shown is the set's index in the course-wide id list plus one, not the adapter
        // position, so it stays correct when the list starts partway through the course.
        int scorePosition = (CourseInfo.getInstance().getSetIDPosition(currentSet.getId()) + 1);
        myViewHolder.score.setText(String.valueOf(scorePosition));
        int activityTotal, activityCompleted = 0;
        // The completed count covers at most the first three activities, while the total below
        // counts every '#'-separated part.
        activityCompleted = getCompletedSetCount(currentSet.getActivities(), currentSet.getId());
        activityTotal = currentSet.getActivities().split("#").length;
        // For a non-review set whose activity string contains "game", one is taken off the total,
        // and off the completed count when the game was counted as done, so the dial covers the
        // other activities only. For example, "lesson#convo#game" gives a total of 2.
        if (!CourseInfo.getInstance().isReviewLevel(currentSet.getId()) && currentSet.getActivities().contains("game")) {
            activityTotal = activityTotal - 1;
            String[] titles = currentSet.getActivities().split("#");
            // Only the first three titles are checked, matching getCompletedSetCount, and break
            // stops at the first match so at most one is taken off.
            for (int i = 0; i < Math.min(titles.length, 3); i++) {
                if (titles[i].contains("game") && CourseInfo.getInstance().isActivityComplete(currentSet.getId(), titles[i])) {
                    activityCompleted = activityCompleted - 1;
                    break;
                }
            }
        }

        setItemImageResources(myViewHolder, currentSet.getId(),
                activityTotal, activityCompleted);
    }

    /**
     * Chooses backgrounds in three exclusive cases: every activity done, this is the current set,
     * or anything else. Example: total 3, completed 2, not current, course number 7 with
     * maxPosition 5 gives circle_locked and the green3_2_completed dial.
     */
    private void setItemImageResources(MyViewHolder myViewHolder, String setID, int activityTotal, int activityCompleted) {
        if (activityTotal == activityCompleted) {
            myViewHolder.score.setBackgroundResource(R.drawable.circle_unlocked);
            // Only totals of 1, 2 and 3 set a dial here; any other total leaves the dial
            // background as it was.
            switch (activityTotal) {
                case 1:
                    myViewHolder.dialLayout.setBackgroundResource(R.drawable.unlocked_single_stroke);
                    break;
                case 2:
                    myViewHolder.dialLayout.setBackgroundResource(R.drawable.green2_2_completed);

                    break;
                case 3:
                    myViewHolder.dialLayout.setBackgroundResource(R.drawable.green_3_completed);

                    break;
            }
        } else if (storeRetrieveDetails.getCurrentSetID().equals(setID)) {
            myViewHolder.score.setBackgroundResource(R.drawable.circle_current);
            // A completed count of 1 out of 1 was already taken by the first branch, so here 1
            // means 1 of 2 or 1 of 3, and 2 means 2 of 3.
            if (activityCompleted == 1) {
                if (activityTotal == 2)
                    myViewHolder.dialLayout.setBackgroundResource(R.drawable.current2_1_completed);
                else
                    myViewHolder.dialLayout.setBackgroundResource(R.drawable.current3_1_completed);
            } else if (activityCompleted == 2) {
                myViewHolder.dialLayout.setBackgroundResource(R.drawable.current3_2_completed);
            } else {
                if (activityTotal == 1)
                    myViewHolder.dialLayout.setBackgroundResource(R.drawable.current_single_stroke);
                else if (activityTotal == 2)
                    myViewHolder.dialLayout.setBackgroundResource(R.drawable.grey2_0_completed);
                else
                    myViewHolder.dialLayout.setBackgroundResource(R.drawable.grey3_0_completed);
            }

        } else {
            // The circle reflects unlocking by course number alone, while the dial below still
            // shows any progress made.
            if ((CourseInfo.getInstance().getSetIDPosition(setID) + 1) <= maxPosition) {
                myViewHolder.score.setBackgroundResource(R.drawable.circle_unlocked);
            } else {
                myViewHolder.score.setBackgroundResource(R.drawable.circle_locked);
            }

            if (activityCompleted == 1) {
                if (activityTotal == 2)
                    myViewHolder.dialLayout.setBackgroundResource(R.drawable.green2_1_completed);
                else myViewHolder.dialLayout.setBackgroundResource(R.drawable.green3_1_completed);
            } else if (activityCompleted == 2) {
                myViewHolder.dialLayout.setBackgroundResource(R.drawable.green3_2_completed);
            } else {
                if (activityTotal == 1)
                    myViewHolder.dialLayout.setBackgroundResource(R.drawable.locked_single_stroke);
                else if (activityTotal == 2)
                    myViewHolder.dialLayout.setBackgroundResource(R.drawable.grey2_0_completed);
                else myViewHolder.dialLayout.setBackgroundResource(R.drawable.grey3_0_completed);
            }
        }
    }

    @Override
    public int getItemCount() {
        return detailsList.size();
    }

    /**
     * Counts a set's finished activities. With more than one '#' part, each of the first three
     * titles is checked with CourseInfo. A single activity, or an empty string, which splits to
     * one part, uses the set-level boolean instead and gives 0 or 1. Example:
     * 'lesson#convo#game#rec' checks only lesson, convo and game.
     */
    private int getCompletedSetCount(String activitySet, String setID) {
        int completedCount = 0;
        String[] activityTitles = activitySet.split("#");
        if (activityTitles.length > 1) {
            int activitiesToCheck = Math.min(activityTitles.length, 3);
            for (int activityNumber = 0; activityNumber < activitiesToCheck; activityNumber++) {
                String activityTitle = activityTitles[activityNumber];
                if (CourseInfo.getInstance().isActivityComplete(setID, activityTitle))
                    completedCount++;
            }
        } else {
            if (storeRetrieveDetails.getBooleanProgress(setID)) {
                completedCount = 1;
            }

        }
        return completedCount;
    }
}
