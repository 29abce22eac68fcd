/*
 * Pages flash cards in a ViewPager. Each page inflates item_fc_pager and fills its FCFlipView from
 * the keyword and the GameModel at the same index. Taps on a card go to the listener together with
 * the page position. The page count comes from keyWords, so gameModels needs at least as many
 * entries.
 */
package com.zensatra.rinapp.flashCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.game.GameModel;

import java.util.ArrayList;

class FCViewPagerAdapter extends PagerAdapter {

    private ArrayList<String> keyWords;
    private ArrayList<GameModel> gameModels;
    private LayoutInflater mLayoutInflater;
    private FlipCarouselAdapterListener listener;
    private ArrayList<String> colorList;


    FCViewPagerAdapter(Context context, ArrayList<String> keyWords, ArrayList<GameModel> gameModels,
                       ArrayList<String> colorList, FlipCarouselAdapterListener listener) {


        this.keyWords = keyWords;
        this.gameModels = gameModels;
        this.colorList = colorList;
        this.listener = listener;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return keyWords.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page is identified by its root view, which is the object instantiateItem returns.
        return view == object;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_fc_pager, container, false);

        FCFlipView fcFlipView = itemView.findViewById(R.id.fc_view);

        //Setting all the values.
        fcFlipView.setKeyWordTitle(keyWords.get(position));

        fcFlipView.setKeyWordDesc(gameModels.get(position).getDefinition());

        // The card type decides on flip whether this image tag is used at all.
        fcFlipView.setCardType(gameModels.get(position).getCardType());
        //setImage works only if card type is equal to Image
        fcFlipView.setImageTag(gameModels.get(position).getImg());

        // Only the first page shows the tap hint, and not even that page when the card's
        // fromGridView flag is set.
        if (position == 0 && fcFlipView.fromGridView) {
            fcFlipView.isTapShown(false);
        } else if (position == 0) {
            fcFlipView.isTapShown(true);
        } else {
            fcFlipView.isTapShown(false);
        }
        // Background and text colours alternate by page index; see FCFlipView.setColorBackground.
        fcFlipView.setColorBackground(position);

        fcFlipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener is set on the FCFlipView itself, so v is that card and the
                // cast holds.
                listener.onClickFlip((FCFlipView) v, position);
            }
        });


        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        // The cast relies on the item layout's root being a FrameLayout, because the object here
        // is the view returned by instantiateItem.
        container.removeView((FrameLayout) object);
    }

    public interface FlipCarouselAdapterListener {
        void onClickFlip(FCFlipView fcFlipView, int position);
    }
}
