/*
 * Displays text in at most two lines by trimming it and appending "... more" while it is being
 * measured, and restores the last set text once it fits. setText records every text it is given,
 * including the trimmed ones. onMeasure trims and re-measures until the layout has two lines or
 * fewer, and each measure with a layout also resets the size and colour. isEllipse reports whether
 * the last trimming pass shortened the text.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;

public class CustomEllipsizeTextView extends AppCompatTextView {
    private static final int MAX_LINE = 2;
    private boolean isTextEllipse;
    private String originalText;
    private boolean postfixAdded;

    /**
     * Built-in ellipsizing is turned off, so only the trimming in onMeasure shortens the text.
     */
    public CustomEllipsizeTextView(Context context) {
        this(context, null);
        setEllipsize(null);
    }

    public CustomEllipsizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setEllipsize(null);
    }

    public CustomEllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(null);
    }


    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Records every text passed in, including the trimmed text that onMeasure sets, so this is
        // the last text given to the view rather than the first.
        originalText = String.valueOf(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (null != layout) {
            final int totalLine = layout.getLineCount();
            if (totalLine > MAX_LINE) {
                //Generating the desired string
                originalText = getText().toString();
                // Each pass cuts 9 characters and appends the 8-character suffix, so the body
                // loses one more character per pass. For example, 100 characters become 91 + 8 =
                // 99, then 90 + 8 = 98, and so on until two lines fit. Text of 8 characters or
                // fewer is left untouched.
                if (!TextUtils.isEmpty(originalText) && originalText.length() > 8) {
                    //Exclude <i>... more</i>
                    originalText = originalText.substring(0, originalText.length() - 1 - 8);
                    final String more = "... more";
                    setText(String.format("%s%s", originalText, more));
                    isTextEllipse = true;
                    // Re-measure with the shortened text
                    measure(widthMeasureSpec, heightMeasureSpec);
                }

            } else {
                // Resets the text to the last recorded text only the first time it fits, because
                // postfixAdded never goes back to false.
                if (!postfixAdded) {
                    //If total lines are not more then adding they actual string
                    isTextEllipse = false;
                    postfixAdded = true;
                    setText(originalText);
                }
            }
            // Applied on every measure that has a layout, so any size or colour set from outside
            // is overwritten: the size becomes 17 sp.
            setTextSize(17);
            setTextColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.dark_grey_primary_text));
            invalidate();
            requestLayout();
        }
    }

    public boolean isEllipse() {
        return isTextEllipse;
    }
}
