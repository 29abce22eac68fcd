package com.zensatra.rinapp.supportClasses.blurView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

/**
 * View helpers for the blurred backdrops: screen snapshots and alpha fades.
 */
public final class Util {

    private Util() {
    }

    public static boolean isPostHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /**
     * Fades the view from one alpha to another over duration ms, then runs endAction if given.
     */
    public static void animateAlpha(View view, float fromAlpha, float toAlpha, int duration, Runnable endAction) {
        view.setAlpha(fromAlpha);
        view.animate().alpha(toAlpha).setDuration(duration).withEndAction(endAction).start();
    }

    /**
     * Draws the part of the view from (left, top) to (right, bottom) into a bitmap shrunk by the
     * downsampling factor: 3 gives a third of the width and height. Returns null when that part is
     * empty.
     */
    public static Bitmap drawViewToBitmap(View view, int right, int bottom, int left, int top, int downSampling) {
        int width = (right - left) / downSampling;
        int height = (bottom - top) / downSampling;
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / downSampling, 1f / downSampling);
        canvas.translate(-left, -top);
        view.draw(canvas);
        return bitmap;
    }
}
