package com.zensatra.rinapp.supportClasses;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.MotionEvent;
import android.view.View;

/**
 * Basic class which is useful for creating links in the middle of a sentence(span)
 *
 *Whenever we are touching the  sentence , then using overridden onTouch method we can
 * get the type of Motion event(ACTION_DOWN,ACTION_UP)
 *
 */
abstract public class TouchableSpan extends CharacterStyle implements UpdateAppearance {
    public String text;
    String currentWord;
    int startIndex;
    int endIndex;

    protected TouchableSpan(int startIndex, int endIndex, String text) {
        super();
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        currentWord = text.substring(startIndex, endIndex);
        this.text = text;
    }

    abstract public void updateDrawState(TextPaint ds);

    /**
     * Called for both ACTION_DOWN and ACTION_UP.
     */
    abstract public boolean onTouch(View widget, MotionEvent event);
}
