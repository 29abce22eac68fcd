package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zensatra.rinapp.R;

/**
 * A popup of a fixed size that opens below a view, with a small arrow on its top edge pointing at
 * a given x inside that view. The popup is kept on screen; the arrow follows the point.
 */
public class PointerPopupWindow extends PopupWindow {

    private final FrameLayout content;
    private final ImageView pointer;

    public PointerPopupWindow(Context context, int width, int height) {
        super(width, height);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        pointer = new ImageView(context);
        pointer.setImageResource(R.drawable.pointer_popup_arrow);
        container.addView(pointer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(context);
        container.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(container);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * Puts the view under the arrow.
     */
    @Override
    public void setContentView(View view) {
        if (content == null) {
            super.setContentView(view);
            return;
        }
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the popup below the anchor, yOffset pixels lower, centred on the anchor's x as far as
     * the screen allows, with the arrow at that x.
     */
    public void showAsPointer(View anchor, int x, int yOffset) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int pointX = location[0] + x;
        int left = Math.max(0, Math.min(pointX - getWidth() / 2, screenWidth - getWidth()));
        pointer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pointer.getLayoutParams();
        params.leftMargin = Math.max(0, Math.min(pointX - left - pointer.getMeasuredWidth() / 2, getWidth() - pointer.getMeasuredWidth()));
        pointer.setLayoutParams(params);
        showAsDropDown(anchor, left - location[0], yOffset);
    }
}
