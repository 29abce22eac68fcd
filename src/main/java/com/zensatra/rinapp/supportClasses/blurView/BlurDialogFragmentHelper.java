/*
 * Adds a fading blur backdrop behind a DialogFragment, driven by the fragment forwarding its
 * lifecycle calls. onCreate sets a translucent full-screen style. onActivityCreated adds a
 * container to the activity's decor view holding a snapshot image and a color view, both at zero
 * alpha. onStart fades both in, and onDismiss fades them out, then removes the container. The
 * views are built in onActivityCreated and only used by the animations, so onStart or onDismiss
 * before it would find them null.
 */
package com.zensatra.rinapp.supportClasses.blurView;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;

public class BlurDialogFragmentHelper
{
	/**
	 * Color resource for the tint view laid over the snapshot; it must be set before
	 * onActivityCreated to take effect.
	 */
	private int mBgColorResId;
	/**
	 * Passed to setWindowAnimations in onActivityCreated; if never set, 0 is passed.
	 */
	private int mWindowAnimStyle;
	private int mAnimDuration;
	
	private final DialogFragment mFragment;
	private ViewGroup mRoot;
	private ImageView mBlurImgView;
	private View mBlurBgView;
	private ViewGroup mBlurContainer;
	
	public BlurDialogFragmentHelper(Fragment f)
	{
		// The cast throws if the fragment is not a DialogFragment. getActivity() must be non-null
		// here, so build this once the fragment is attached.
		mFragment = (DialogFragment)f;
		mAnimDuration = f
			.getActivity()
			.getResources()
			.getInteger(android.R.integer.config_longAnimTime);
		mBgColorResId = R.color.color1;
	}
	
	public void setAnimDuration(int mAnimDuration)
	{
		this.mAnimDuration = mAnimDuration;
	}
	
	public void setWindowAnimStyle(int mWindowAnimStyle)
	{
		this.mWindowAnimStyle = mWindowAnimStyle;
	}
	
	public void setBgColorResId(int mBgColorResId)
	{
		this.mBgColorResId = mBgColorResId;
	}
	
	public void onCreate()
	{
		// A translucent full-screen theme keeps the activity visible behind the dialog, so the
		// backdrop added to the activity's decor view can show through.
		mFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	public void onDestroy()
	{
        mFragment.onDestroyView();
	}
	
	/**
	 * getDialog() must already exist, which is why the owner calls this after its own
	 * super.onActivityCreated.
	 */
	public void onActivityCreated()
	{
		mFragment
			.getDialog()
			.getWindow()
			.setWindowAnimations(mWindowAnimStyle);
		Rect rect = new Rect();
		mRoot = (ViewGroup)mFragment
            .getActivity()
            .getWindow()
            .getDecorView();
		// rect is the visible part of the window. For example, left 0, top 63, right 1080, bottom
		// 1920 gives a 1080x1857 container offset 63px down.
		mRoot.getWindowVisibleDisplayFrame(rect);
		mBlurContainer = new FrameLayout(mFragment.getActivity());
		if (Util.isPostHoneycomb())
		{
			mBlurContainer = new FrameLayout(mFragment.getActivity());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				rect.right - rect.left,
				rect.bottom - rect.top);
			lp.setMargins(rect.left, rect.top, 0, 0);
			mBlurContainer.setLayoutParams(lp);
		}
		else
		{
			mBlurContainer.setPadding(rect.left, rect.top, 0, 0);
		}
		mBlurBgView = new View(mFragment.getActivity());
		mBlurBgView.setBackgroundColor(ContextCompat.getColor(mFragment.getActivity(), mBgColorResId));
		Util.setAlpha(mBlurBgView, 0f);
		mBlurImgView = new ImageView(mFragment.getActivity());
		Util.setAlpha(mBlurImgView, 0f);
		// FrameLayout draws later children on top, so the tint view added second covers the
		// snapshot image.
		mBlurContainer.addView(mBlurImgView);
		mBlurContainer.addView(mBlurBgView);
		mRoot.addView(mBlurContainer);
		try {
            // Blur a snapshot of the screen behind the dialog; fall back to a dark overlay
            Bitmap bluredBmp = Util.drawViewToBitmap(mRoot, rect.right, rect.bottom, rect.left, rect.top, 3);
            // The snapshot is only blurred on API 23 and up. Otherwise, or if no snapshot was
            // taken, the image view just shows a flat overlay color.
            if (bluredBmp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mBlurImgView.setImageBitmap(Blur.apply(bluredBmp));
                // Blur.apply returns a new bitmap, so the snapshot can be recycled right after.
                bluredBmp.recycle();
            }
            else {
                mBlurImgView.setBackgroundColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.overlay_black));
            }
        } catch (Exception e) {
            // A failure is only logged; the container stays in place and still fades with the
            // rest.
            Crashlytics.logException(e);
        }
	}
	public void onStart(){
		startEnterAnimation();
	}
	public void onDismiss(){
		startExitAnimation();
	}
	private void startEnterAnimation()
	{
		Util.animateAlpha(mBlurBgView, 0.0f, 1.0f, mAnimDuration, null);
		Util.animateAlpha(mBlurImgView, 0.0f, 1.0f, mAnimDuration, null);
	}
	
	private void startExitAnimation()
	{
		Util.animateAlpha(mBlurBgView, 1.0f, 0.0f, mAnimDuration, null);
		// The container is removed when the image fade ends. Both fades share mAnimDuration, so
		// the tint fade is over by then too.
		Util.animateAlpha(mBlurImgView, 1.0f, 0.0f, mAnimDuration,
			() -> mRoot.removeView(mBlurContainer));
	}
}
