/*
 * Text view drawn in the bundled regular font; all three constructors call init, so views made in
 * code and views inflated from XML get the same typeface.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zensatra.rinapp.commonClasses.ApplicationClass;

public class RobotoRegularTextView extends AppCompatTextView {
    public RobotoRegularTextView(Context context) {
        super(context);
        init();
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Reads the asset through the application context, not the view's context, and builds a
        // new Typeface for every instance.
        Typeface tf = Typeface.createFromAsset(ApplicationClass.getContext().getAssets(), "Roboto-Regular.ttf");
        setTypeface(tf);
    }
}
