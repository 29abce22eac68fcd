package com.zensatra.rinapp.lesson.themes.CarPlane;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Interface used to load {@link Bitmap}s. 
 *
 */
public interface ScrollingImageViewBitmapLoader {
	/**
	 * Implementors should return an instance of a {@link Bitmap} that
	 * corresponds to the passed in resourceId.
	 * @param context {@link Context} to load the resource with.
	 * @param resourceId ID of the resource to load.
	 * @return The loaded {@link Bitmap} resource.
	 */
	public Bitmap loadBitmap(Context context, int resourceId);
}
