/*
 * Sends touch-down and touch-up events on a TextView to the TouchableSpan under the finger. Touch
 * coordinates are made relative to the text layout, then turned into a line and a character
 * offset. The first span at that offset handles the event, which is then consumed. Otherwise the
 * selection is removed and LinkMovementMethod handles it, as it does for every other action.
 */
package com.zensatra.rinapp.supportClasses;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 *This class is useful for setting onClickListeners on a textView components.
 *It keeps a track of where we touched and which word  we touched
 */
public class TouchMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Padding is removed and scroll is added, so x = 50 with 16 px left padding and no
            // scroll gives layout x = 34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            TouchableSpan[] link = buffer.getSpans(off, off, TouchableSpan.class);

            // Only the first span at the offset is notified, and true is returned whatever its
            // onTouch returns.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onTouch(widget, event);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    link[0].onTouch(widget, event);
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return super.onTouchEvent(widget, buffer, event);

    }
}
