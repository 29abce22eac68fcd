/*
 * Applies a typeface loaded from assets to a TextView when it is built. The asset path is the
 * titillium_semibold string resource, read through ApplicationClass's context.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;

public class Custom_semiBold_ttf extends AppCompatTextView {

    public Custom_semiBold_ttf(Context context) {
        super(context);
        init();

    }

    public Custom_semiBold_ttf(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Custom_semiBold_ttf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so a new font is created from assets for each instance.
     */
    private void init() {
        Typeface tf = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), ApplicationClass.getContext().getString(R.string.titillium_semibold));
        setTypeface(tf);
    }

}
