/*
 * Text view that swaps in a typeface loaded from the app's assets; all three constructors end in
 * init, so inflated and code-built instances get the same font.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;

public class Custom_ttf extends AppCompatTextView {

    public Custom_ttf(Context context) {
        super(context);
        init();
    }

    public Custom_ttf(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Custom_ttf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds a new Typeface for each view from the asset path held in the titillium_regular string
     * resource.
     */
    private void init() {
        Typeface tf = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), getResources().getString(R.string.titillium_regular));
        this.setTypeface(tf);
    }
}
