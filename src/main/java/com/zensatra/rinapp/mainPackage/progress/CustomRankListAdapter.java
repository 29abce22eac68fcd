/*
 * Shows one row per player in a ListView, pairing the name at each position with the score at the
 * same position. The constructor keeps both lists and an inflater. getCount sizes the list by the
 * names. getView inflates single_rank_list, fills in the name and points text and sets a fixed
 * profile picture.
 */
package com.zensatra.rinapp.mainPackage.progress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatra.rinapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomRankListAdapter extends BaseAdapter {

    // Declare Variables
    Context context;
    ArrayList<String> playerName;
    ArrayList<Integer> score;
    /**
     * Inflater from this adapter's own context.
     */
    private LayoutInflater inflater = null;

    public CustomRankListAdapter(Context context, ArrayList<String> playerName, ArrayList<Integer> score) {
        this.playerName = playerName;
        this.score = score;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The score list must hold at least this many entries, or getView throws
        // IndexOutOfBoundsException when it reads score.get(position).
        return playerName.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than a player entry, matching getItemId.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView name;
        TextView points;
        ImageView img;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();

        View rowView;
        rowView = inflater.inflate(R.layout.single_rank_list, null);

        holder.name = (TextView) rowView.findViewById(R.id.rank_profile_name);
        holder.points = (TextView) rowView.findViewById(R.id.rank_points);
        holder.img = (ImageView) rowView.findViewById(R.id.rank_profile_pic);

        Picasso.get().load(R.drawable.persons_one)
                .into(holder.img);

        holder.name.setText( playerName.get (position) );
        holder.points.setText(  score.get (position).toString() );

        // Stops the Picasso load into this view so it cannot later overwrite the fixed image set
        // on the next line.
        Picasso.get().cancelRequest(holder.img);
        holder.img.setImageResource(R.drawable.cust_1c3);

        return rowView;
    }
}
