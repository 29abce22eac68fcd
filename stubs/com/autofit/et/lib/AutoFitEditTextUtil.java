// Stand-in for AutoFitEditText's AutoFitEditTextUtil (not served here): a tap on the given view
// outside the field takes the focus off it and hides the keyboard.
package com.autofit.et.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AutoFitEditTextUtil {

    public static void setNormalization(final Activity activity, View rootView, final AutoFitEditText autoFitEditText) {
        rootView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && autoFitEditText.hasFocus()) {
                autoFitEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(autoFitEditText.getWindowToken(), 0);
            }
            return false;
        });
    }
}
