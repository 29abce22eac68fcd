/*
 * Draws an endless horizontal strip of bitmaps that moves by a fixed number of pixels per frame.
 * The constructor reads the styled attributes and decodes the images into a list. It also builds
 * scene, an array of indices into that list that fixes the order of the tiles. onDraw then tiles
 * the canvas starting at offset and, while the view is started, moves offset and requests the next
 * frame; start and stop only flip isStarted, so onDraw drives the scrolling by rescheduling
 * itself. The view's height is that of the tallest bitmap.
 */
package com.zensatra.rinapp.lesson.themes.CarPlane;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.zensatra.rinapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import timber.log.Timber;

public class ScrollingImageView extends View {

    /**
     * Pixels moved per frame. Its sign only picks the direction, through getBitmapLeft; the step
     * itself uses its magnitude.
     */
    private float speed;
    private boolean isStarted;

    private List<Bitmap> bitmaps;
    private int[] scene;
    /**
     * Scene slot of the leftmost tile drawn.
     */
    private int arrayIndex = 0;

    private int maxBitmapHeight = 0;

    private Rect clipBounds = new Rect();
    /**
     * X position of the leftmost tile. After onDraw normalizes it, it lies in the range (-width of
     * that tile, 0].
     */
    private float offset = 0f;

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParallaxView, 0, 0);

        try {
            // attribute indices within R.styleable.ParallaxView
            speed = a.getDimension(3, 10f);
            // Length of scene, the number of random tiles before the pattern repeats; the default
            // is 1000.
            int sceneSize = a.getInt(2, 1000);

            int imageCountResId = a.getResourceId(1, 0);
            int[] imageCounts = new int[0];
            if (imageCountResId > 0) {
                imageCounts = getResources().getIntArray(imageCountResId);
            }

            int imageList = a.peekValue(4).type;

            if (imageList == TypedValue.TYPE_REFERENCE) {
                int imageListResId = a.getResourceId(4, 0);
                TypedArray typedArray = getResources().obtainTypedArray(imageListResId);
                try {
                    int totalBitmapCount = 0;
                    // Per-image repeat counts weight the random choice. Images A and B with counts
                    // 3 and 1 give the list A, A, A, B, so each scene slot picks A with a chance
                    // of 3 in 4. Missing or non-positive counts become 1.
                    for (int numberOfBitmap : imageCounts) {
                        totalBitmapCount += numberOfBitmap;
                    }
                    int jobCounts = Math.max(typedArray.length(), totalBitmapCount);
                    bitmaps = new ArrayList<>(jobCounts);
                    for (int i = 0; i < typedArray.length(); i++) {
                        int count = 1;
                        if (imageCounts.length > 0 && i < imageCounts.length) {
                            count = imageCounts[i];
                        }
                        count = Math.max(1, count);

                        int bitmapResId = typedArray.getResourceId(i, 0);

                        // Each resource is decoded once, and the same Bitmap object is added count
                        // times.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
                        for (int j = 0; j < count; j++) {
                            bitmaps.add(bitmap);
                        }
                        maxBitmapHeight = Math.max(bitmap.getHeight(), maxBitmapHeight);
                    }

                    Random random = new Random();
                    scene = new int[sceneSize];
                    for (int i = 0; i < scene.length; i++) {
                        scene[i] = random.nextInt(bitmaps.size());
                    }
                } finally {
                    typedArray.recycle();
                }
            } else if (imageList == TypedValue.TYPE_STRING) {
                int bitmapListResId = a.getResourceId(4, 0);

                bitmaps = Collections.singletonList(loadBitmap(context, bitmapListResId));
                scene = new int[]{0};
                maxBitmapHeight = bitmaps.get(0).getHeight();
            }
        } finally {
            a.recycle();
        }

        // Scrolling begins as soon as the view is created, so a later start call has no effect
        // until stop is called.
        start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width follows the parent's spec size; height is always the tallest loaded bitmap,
        // whatever the height spec says.
        setMeasuredDimension(width, maxBitmapHeight);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (c == null) {
            return;
        }

        c.getClipBounds(clipBounds);

        // Drop tiles that have fully left the view. While offset is past the first tile's width,
        // add that width back and move to the next scene slot, wrapping at the end. Example: an
        // offset of -130 with a 100 px tile becomes -30, and the next slot is drawn first.
        while (offset <= -getBitmap(arrayIndex).getWidth()) {
            offset += (float) getBitmap(arrayIndex).getWidth();
            arrayIndex = (arrayIndex + 1) % scene.length;
        }

        // later position where to start the next bitmap
        float left = offset;

        int i = 0;
        // Lay tiles left to right from offset until the clip width is covered; the last tile may
        // run past the edge.
        while (left < clipBounds.width()) {
            Bitmap bitmap = getBitmap((arrayIndex + i) % scene.length);
            float bitmapWidth = bitmap.getWidth();

            c.drawBitmap(bitmap, getBitmapLeft(bitmapWidth, left), 0f, null);

            // prepare next iteration
            left += bitmapWidth;
            i++;
        }

        // Only a started view moves and asks for another frame, so after stop the strip stays
        // where it was.
        if (isStarted) {
            offset -= Math.abs(speed);

            postInvalidateOnAnimation();
        }
    }

    private Bitmap getBitmap(int arrayIndex) {
        return bitmaps.get(scene[arrayIndex]);
    }

    private float getBitmapLeft(float bitmapWidth, float left) {
        // A negative speed mirrors each tile across the view so the strip appears to move the
        // other way. With a 500 px clip, a 100 px tile at left -30 is drawn at 430.
        if (speed < 0f) {
            return clipBounds.width() - bitmapWidth - left;
        }

        return left;
    }

    //region public methods
    public void start() {
        // Guarded so that repeated start calls do not queue extra frame requests.
        if (!isStarted) {
            isStarted = true;
            postInvalidateOnAnimation();
        }
    }

    public void stop() {
        if (isStarted) {
            isStarted = false;
            // A single ordinary redraw; onDraw requests no more frames while isStarted is false.
            invalidate();
        }
    }
    //endregion

    //region private methods
    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        // Rasterizes the vector at its intrinsic size into an ARGB_4444 bitmap, which uses 16 bits
        // per pixel, half the memory of ARGB_8888, at a lower colour depth.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    private static Bitmap getBitmap(VectorDrawableCompat vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Resolves the id as a drawable first so that vector resources can be rasterized, and bitmap
     * drawables return their own bitmap. A failed lookup, or any other drawable type, falls back
     * to decodeResource.
     */
    public static Bitmap loadBitmap(Context context, int bitmapResId) {
        Drawable drawable;
        try {
            //decodeResource returns null if vectorDrawable has been used
            drawable = ContextCompat.getDrawable(context, bitmapResId);
        } catch (Exception e) {
            Timber.e(e);
            return decodeResource(context.getResources(), bitmapResId);
        }

        try {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof VectorDrawableCompat) {
                return getBitmap((VectorDrawableCompat) drawable);
            } else if (drawable instanceof VectorDrawable) {
                return getBitmap((VectorDrawable) drawable);
            } else {
                return decodeResource(context.getResources(), bitmapResId);
            }
        } catch (Exception e) {
            Timber.e(e);
            return decodeResource(context.getResources(), bitmapResId);
        }
    }

    /**
     * Tries decoding with inSampleSize 1, 2, 3 and so on up to 32. It moves on only when decoding
     * throws or runs out of memory, and larger values shrink each dimension. If every attempt
     * fails, it returns null.
     */
    private static Bitmap decodeResource(Resources resources, int bitmapResId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int scale = 1;
        Bitmap pic = null;

        options.inSampleSize = scale;
        while (options.inSampleSize <= 32) {
            try {
                pic = BitmapFactory.decodeResource(resources, bitmapResId, options);
                return pic;

            } catch (Exception | OutOfMemoryError outOfMemoryError) {
                Timber.e(outOfMemoryError);
                scale++;
                options.inSampleSize = scale;
            }
        }
        return pic;
    }
    //endregion
}
