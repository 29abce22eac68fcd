/*
 * Builds a collapsible text block in code: a body text view capped at a few lines, with a "...Read
 * More" label and an icon below it that share one click listener. Each click reads the body's
 * current line cap to pick the state. It then switches between four lines with the label shown and
 * the icon upright, and twenty lines with the label hidden and the icon flipped. setLayoutText
 * returns the view to the collapsed state for new text. setIconVisibility shows or hides both
 * controls together.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensatra.rinapp.R;

public class ExpandableTextLayoutView extends RelativeLayout {

    /**
     * Line cap of the collapsed state; the listener treats only a cap of exactly 20 as expanded,
     * so this value must stay different from 20 or clicks would never expand the text.
     */
    private static final int MAX_LINES = 4;

    private Context mContext;

    private TextView textView;
    private TextView viewMoreText;

    private ImageView readMoreIcon;

    private View.OnClickListener expandCollapseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 20 max lines marks the expanded state
            if(textView.getMaxLines() == 20){
                textView.setMaxLines(MAX_LINES);
                viewMoreText.setVisibility(View.VISIBLE);
                readMoreIcon.setRotationX(0);
            }else {
                textView.setMaxLines(20);
                viewMoreText.setVisibility(View.INVISIBLE);
                // Rotating 180 degrees around the X axis turns the icon upside down, so it points
                // the other way while the text is expanded.
                readMoreIcon.setRotationX(180);
            }
        }
    };

    public ExpandableTextLayoutView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ExpandableTextLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ExpandableTextLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init(){
        // The font path comes from a string resource, and the one typeface is shared by the body
        // text and the label.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), getResources().getString(R.string.titillium_regular));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(10,10,10,10);
        textView = new TextView(mContext);
        textView.setTextColor(Color.WHITE);
        // getDimension already returns screen-scaled pixels, so the size is set in px units to
        // avoid scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small1_text));
        textView.setTypeface(tf);
        // The generated id lets the later BELOW rules of the icon and label refer to this view.
        textView.setId(View.generateViewId());
        addView(textView, params);

        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params1.addRule(RelativeLayout.BELOW, textView.getId());
        params1.setMargins(5, 0,5,5);
        readMoreIcon = new ImageView(mContext);
        readMoreIcon.setImageResource(R.drawable.read_more_icon);
        readMoreIcon.setId(View.generateViewId());
        addView(readMoreIcon, params1);
        readMoreIcon.setOnClickListener(expandCollapseListener);

        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Keeps the label just left of the icon, so both sit together on the bottom-right row
        // under the text.
        params2.addRule(RelativeLayout.LEFT_OF, readMoreIcon.getId());
        params2.addRule(RelativeLayout.BELOW, textView.getId());
        params2.setMargins(5,0,5,5);
        viewMoreText = new TextView(mContext);
        viewMoreText.setText("...Read More");
        viewMoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text));
        viewMoreText.setTypeface(tf);
        viewMoreText.setTextColor(Color.parseColor("#40FFFFFF"));
        addView(viewMoreText, params2);
        viewMoreText.setOnClickListener(expandCollapseListener);
    }

    public void setLayoutText(String text){
        textView.setText(text);
        textView.setMaxLines(MAX_LINES);
        // Only INVISIBLE, which the expanded state sets, is undone here; a label hidden as GONE
        // through setIconVisibility stays hidden when new text arrives.
        if(viewMoreText.getVisibility() == View.INVISIBLE){
            viewMoreText.setVisibility(View.VISIBLE);
        }
        readMoreIcon.setRotationX(0);
    }

    public String getLayoutText(){
        return textView.getText().toString();
    }

    public void setIconVisibility(int visibility){
        readMoreIcon.setVisibility(visibility);
        viewMoreText.setVisibility(visibility);
    }

}
