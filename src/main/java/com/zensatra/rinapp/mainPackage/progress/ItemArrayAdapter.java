package com.zensatra.rinapp.mainPackage.progress;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.mainPackage.progress.accuracy.Item;

import java.util.ArrayList;

/**
 * Adapter class for RecycleView
 */
public class ItemArrayAdapter extends RecyclerView.Adapter<ItemArrayAdapter.ViewHolder> {
    private ArrayList<Item>itemList;
    private int listItemLayout;
    protected ItemArrayAdapter.onItemClickListener onItemClickListener;
    // store previous clicked item
    int prev_position=-1;
    // every view holder created by this adapter, in creation order
    private ArrayList<ViewHolder> holderList=new ArrayList<>();
    private int selectedPos=-1;
    /**
     * constructor for ItemArrayAdapter
     * @param layout
     * @param itemArrayList
     */
    public ItemArrayAdapter(int layout, ArrayList<Item>itemArrayList){
        listItemLayout=layout;
        itemList=itemArrayList;
    }

    /**
     * return the cardview item count
     * @return
     */
    @Override
    public int getItemCount(){
        // A null list counts as empty.
        if(itemList==null){
            return 0;
        }
        else return itemList.size();
    }

    /**
     * inflate the cardview item layout into ItemArrayAdapter Framework
     * @param parent
     * @param viewType
     * @return    viewholder item
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(parent.getContext()).
                inflate(listItemLayout,parent,false);
        ViewHolder holder=new ViewHolder(view);
        // Recorded, but not read: holders are recycled, so the n-th one need not show item n.
        holderList.add(holder);

        return holder;

    }
    /**
     * bind each card view item with text items
     * @param viewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final TextView item=viewHolder.item;
        item.setText(itemList.get(position).getName());
        // text color reflects the selection state
        if(itemList.get(position).isSelected()){
            item.setTextColor(Color.RED);
        }
        else {
            item.setTextColor(Color.BLACK);
        }

        // The position is captured at bind time, and each bind installs a new listener.
        item.setOnClickListener(v -> {
           // Clicking the row that is already selected does nothing, and the listener is not
           // called.
           if(itemList.get(position).isSelected()){
               return;

           } else {

               //set new item to selected
               itemList.get(position).setSelected(true);

               if(itemList.get(position).isSelected()){
                   item.setTextColor(Color.RED);
               }

               // Only one row stays selected: the old one is cleared and rebound, which turns its
               // row black wherever it is shown now.
               if(prev_position!=-1){
                   itemList.get(prev_position).setSelected(false);
                   //set previous item to not selected
                   notifyItemChanged(prev_position);
               }
               //remember the selected position
               prev_position=position;
           }

            if (onItemClickListener != null) {

                // The position is passed as both pos and qid.
                onItemClickListener.onItemClick(item, position, position);
            }

        });
    }


    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * callback for clicks on an item
     */
    public interface onItemClickListener {
        void onItemClick(TextView v, int pos, int qid);
    }

    /**
     * return the item
     * @param k
     * @return
     */
    public Item getItem(int k){

        // Throws for k outside 0..size-1.
        return itemList.get(k);
    }

    /**
     * Holds reference to your adapter's data set objects so they don't have
     * to be looked up again.
     * */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView item;
        public int holderPosition;

        public ViewHolder(View itemView) {
            super(itemView);
            this.item=(TextView) itemView.findViewById(R.id.row_item);
            // A view holds one click listener, so the one set in onBindViewHolder replaces this
            // one.
            this.item.setOnClickListener(this);
            // obtains the current position from the item view
            holderPosition=getAdapterPosition();

        }

        @Override
        public void onClick(View v){
        }
    }
}
