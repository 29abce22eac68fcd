/*
 * Makes a blurred copy of a bitmap with RenderScript's intrinsic blur and leaves the source bitmap
 * unchanged. The one-argument form uses the application context and a radius of 2.
 */
package com.zensatra.rinapp.supportClasses.blurView;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.zensatra.rinapp.commonClasses.ApplicationClass;

/**
 * Convenience class managing {@link RenderScript}.
 */
public class Blur {
    /**
     * Radius passed to ScriptIntrinsicBlur.setRadius, which only accepts values above 0 and up to
     * 25.
     */
    private static final int DEFAULT_BLUR_RADIUS = 2;

    public static Bitmap apply(Bitmap src) {
        return apply(ApplicationClass.getContext(), src, DEFAULT_BLUR_RADIUS);
    }

    public static Bitmap apply(Context context, Bitmap source, int radius) {
        // The result goes into this mutable copy, not the source. If any RenderScript step throws,
        // the caller still gets an unblurred copy.
        final Bitmap bitmap = source.copy(source.getConfig(), true);
        RenderScript renderScript = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur script = null;
        try {
            renderScript = RenderScript.create(context);
            input = Allocation.createFromBitmap
                    (renderScript, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(renderScript, input.getType());
            // U8_4 means four 8-bit channels per pixel, so the source must be a four-channel
            // bitmap such as ARGB_8888.
            script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Every RenderScript object is released whether or not the blur succeeded. The null
            // checks cover a failure that happens before a resource was created.
            if (script != null) script.destroy();
            if (output != null) output.destroy();
            if (input != null) input.destroy();
            if (renderScript != null) renderScript.destroy();
        }
        return bitmap;
    }
}
