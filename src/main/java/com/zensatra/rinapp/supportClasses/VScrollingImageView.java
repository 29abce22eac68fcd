/*
 * Builds its tiles once in the constructor and then runs a per-frame loop in onDraw that shares
 * offset and arrayIndex between frames. The constructor decodes the src images, repeating each one
 * by its randomness weight, then fills scene with random indices into that list. Each onDraw
 * paints tiles from offset downward and, while started, moves offset up and asks for another
 * frame. start and stop only switch that loop on or off.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.lesson.themes.CarPlane.ScrollingImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The vertical twin of ScrollingImageView: a column that tiles bitmaps endlessly in a random scene
 * order and, while started, scrolls them up by speed px per frame. A negative speed mirrors
 * placement from the bottom edge, so the images move down. It takes the same ParallaxView
 * attributes.
 */
public class VScrollingImageView extends View {

    private float speed;
    private boolean isStarted;

    private List<Bitmap> bitmaps;
    private int[] scene;
    private int arrayIndex = 0;

    private int maxBitmapWidth = 0;

    private Rect clipBounds = new Rect();
    private float offset = 0f;

    public VScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParallaxView, 0, 0);

        try {
            // attribute indices within R.styleable.ParallaxView, as in ScrollingImageView
            speed = a.getDimension(R.styleable.ParallaxView_speed, 10f);
            int sceneSize = a.getInt(R.styleable.ParallaxView_sceneLength, 1000);
            int imageCountResId = a.getResourceId(R.styleable.ParallaxView_randomness, 0);
            // The randomness array holds one repeat count per src image, by position.
            int[] imageCounts = imageCountResId > 0 ? getResources().getIntArray(imageCountResId) : new int[0];

            int imageList = a.peekValue(R.styleable.ParallaxView_src).type;
            if (imageList == TypedValue.TYPE_REFERENCE) {
                TypedArray typedArray = getResources().obtainTypedArray(a.getResourceId(R.styleable.ParallaxView_src, 0));
                try {
                    bitmaps = new ArrayList<>();
                    for (int i = 0; i < typedArray.length(); i++) {
                        // Counts that are missing, zero or negative become 1. A decoded bitmap is
                        // added count times, so counts {3, 1} give four entries, and scene picks
                        // the first image three times in four.
                        int count = i < imageCounts.length ? Math.max(1, imageCounts[i]) : 1;
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(i, 0));
                        for (int j = 0; j < count; j++) {
                            bitmaps.add(bitmap);
                        }
                        maxBitmapWidth = Math.max(bitmap.getWidth(), maxBitmapWidth);
                    }
                    Random random = new Random();
                    // sceneLength slots are drawn in turn, and the order wraps around after the
                    // last one.
                    scene = new int[sceneSize];
                    for (int i = 0; i < scene.length; i++) {
                        scene[i] = random.nextInt(bitmaps.size());
                    }
                } finally {
                    typedArray.recycle();
                }
            } else if (imageList == TypedValue.TYPE_STRING) {
                bitmaps = Collections.singletonList(ScrollingImageView.loadBitmap(context, a.getResourceId(4, 0)));
                // A single index makes every slot repeat the one bitmap.
                scene = new int[]{0};
                maxBitmapWidth = bitmaps.get(0).getWidth();
            }
        } finally {
            a.recycle();
        }

        // Scrolling begins as soon as the view is built.
        start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is always the widest bitmap; height follows the spec.
        setMeasuredDimension(maxBitmapWidth, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (c == null) {
            return;
        }

        // The clip height is how far the tiles must reach each frame.
        c.getClipBounds(clipBounds);

        // Drops bitmaps that are fully off the top edge, keeping offset in (-height, 0].
        while (offset <= -getBitmap(arrayIndex).getHeight()) {
            offset += (float) getBitmap(arrayIndex).getHeight();
            arrayIndex = (arrayIndex + 1) % scene.length;
        }

        float top = offset;
        int i = 0;
        // i walks forward from arrayIndex, wrapping through scene, until the tiles reach past the
        // clip.
        while (top < clipBounds.height()) {
            Bitmap bitmap = getBitmap((arrayIndex + i) % scene.length);
            float bitmapHeight = bitmap.getHeight();
            // With a clip of 1000, a 300 px tile at top -50 is drawn at y 750, and as top falls y
            // grows, so the tile moves down.
            float y = speed < 0f ? clipBounds.height() - bitmapHeight - top : top;
            c.drawBitmap(bitmap, 0f, y, null);
            top += bitmapHeight;
            i++;
        }

        if (isStarted) {
            // At speed 10, a 300 px tile leaves after 30 frames, when offset reaches -300 and the
            // loop above moves arrayIndex on.
            offset -= Math.abs(speed);
            postInvalidateOnAnimation();
        }
    }

    /**
     * The argument is a scene slot, and the bitmap comes from that slot's stored index.
     */
    private Bitmap getBitmap(int arrayIndex) {
        return bitmaps.get(scene[arrayIndex]);
    }

    public void start() {
        if (!isStarted) {
            isStarted = true;
            postInvalidateOnAnimation();
        }
    }

    public void stop() {
        if (isStarted) {
            isStarted = false;
            // Draws one more frame, which leaves offset as it stands.
            invalidate();
        }
    }
}
