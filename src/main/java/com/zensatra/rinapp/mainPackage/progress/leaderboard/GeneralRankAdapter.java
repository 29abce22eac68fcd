/*
 * Fills a RecyclerView with leaderboard rows showing rank, grouped score and a clipped name, plus
 * one footer row after the last entry. getItemCount reports one more than the list size, and
 * onBindViewHolder treats the position equal to the list size as that footer. On a board that is
 * not FbFriends the footer shows a show-more button that calls GeneralListListener and then swaps
 * to a loading indicator; on an FbFriends board the footer is hidden. Both typefaces are built
 * once in the constructor and reused on every bind.
 */
package com.zensatra.rinapp.mainPackage.progress.leaderboard;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GeneralRankAdapter extends RecyclerView.Adapter<GeneralRankAdapter.ViewHolder> {

    /**
     * Chooses the footer's behaviour: when true it is hidden, when false it offers show-more.
     */
    boolean isFbFriends;
    private int lastPosition;
    private ArrayList<GeneralRankClass> generalRankClasses;
    private final Typeface tf;
    private final Typeface tfBold;
    private int mCurrentItemId = 0;
    private Fragment fragment;
    private GeneralListListener generalListListener;

    /**
     * The list is kept by reference, so entries the caller adds later appear once the adapter is
     * notified.
     */
    public GeneralRankAdapter(ArrayList<GeneralRankClass> generalRankClasses, Fragment fragmentLeaderboard, GeneralListListener generalListListener, boolean isFbFriends) {
        this.generalRankClasses = generalRankClasses;
        tf = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), ApplicationClass.getContext().getString(R.string.titillium_regular));
        tfBold = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), ApplicationClass.getContext().getString(R.string.titillium_semibold));
        fragment = fragmentLeaderboard;
        this.generalListListener = generalListListener;
        this.isFbFriends = isFbFriends;
        lastPosition = -1;
    }


    @NonNull
    @Override
    public GeneralRankAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ranking_other_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GeneralRankAdapter.ViewHolder holder, final int position) {

        // The extra last position holds the "show more" row
        if (position != generalRankClasses.size()) {


            // Holders are recycled, so every data bind resets colour, typeface and all
            // visibilities. A holder last used as the footer would otherwise keep its texts
            // invisible and its button or spinner showing.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.ranking_grey_background));
            holder.name.setTextColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.grey));
            holder.name.setTypeface(tf);

            holder.name.setVisibility(View.VISIBLE);
            holder.score.setVisibility(View.VISIBLE);
            holder.rank.setVisibility(View.VISIBLE);
            holder.viewLine.setVisibility(View.VISIBLE);
            holder.showMore.setVisibility(View.GONE);
            holder.avl.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);

            // DecimalFormat applies only the last grouping interval, so this pattern groups by
            // three: "1234567" becomes 1,234,567.
            DecimalFormat myFormatter = new DecimalFormat("##,##,##,###");
            try {
                // A score that does not parse as a double throws. The catch then shows the raw
                // string unformatted, so a value like "N/A" still appears.
                String score = myFormatter.format(Double.parseDouble(generalRankClasses.get(position).getScore()));
                holder.score.setText(score);
            } catch (Exception e) {
                e.printStackTrace();
                holder.score.setText(generalRankClasses.get(position).getScore());
            }
            holder.rank.setText(generalRankClasses.get(position).getRank());

            String str = generalRankClasses.get(position).getName();
            // Names over 13 characters are cut to their first 13. A 20-character name shows only
            // characters 0 to 12; names of 13 or fewer show whole.
            holder.name.setText(str.length() > 13 ? generalRankClasses.get(position).getName().substring(0, 13) : generalRankClasses.get(position).getName());
            holder.rank.setTypeface(tfBold);
            holder.score.setTypeface(tf);

        } else {
            holder.name.setVisibility(View.INVISIBLE);
            holder.score.setVisibility(View.INVISIBLE);
            holder.rank.setVisibility(View.INVISIBLE);
            holder.viewLine.setVisibility(View.INVISIBLE);

            // In the footer the entry views are INVISIBLE rather than GONE, so the row keeps its
            // height behind the button.
            if (!isFbFriends) {
                holder.showMore.setVisibility(View.VISIBLE);
                holder.avl.setVisibility(View.GONE);
                holder.showMore.setTypeface(tfBold);
                // A click passes the footer position and false to the listener, then shows the
                // spinner in place of the button. The swap stays until this holder is bound again.
                holder.showMore.setOnClickListener(view -> {

                    generalListListener.showMoreClicked(position, false);
                    holder.avl.setVisibility(View.VISIBLE);
                    holder.showMore.setVisibility(View.INVISIBLE);

                });
            } else {
                // The row is still counted in getItemCount but takes no space on screen.
                holder.itemView.setVisibility(View.GONE);
            }


        }

    }


    @Override
    public int getItemCount() {
        // The +1 is the footer. An empty list still yields one row, the footer at position 0.
        return generalRankClasses.size() + 1;
    }

    /**
     * Only the footer's show-more click calls this, and this adapter always passes false for up.
     */
    public interface GeneralListListener {

        void showMoreClicked(int position, boolean up);

    }

    /**
     * Looks up each child view once, when the row is inflated, so binds reuse the references.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView rank;
        TextView score;
        View itemView;
        AppCompatTextView name;
        TextView showMore;
        AVLoadingIndicatorView avl;
        View viewLine;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avl = itemView.findViewById(R.id.avi);
            rank = itemView.findViewById(R.id.rank);
            score = itemView.findViewById(R.id.score);
            name = itemView.findViewById(R.id.name);
            showMore = itemView.findViewById(R.id.show_more);
            viewLine = itemView.findViewById(R.id.view_line);
        }
    }

}
