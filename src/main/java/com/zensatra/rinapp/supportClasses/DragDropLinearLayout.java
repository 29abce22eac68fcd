package com.zensatra.rinapp.supportClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout whose draggable children can be moved up and down by their handles.
 * When a dragged child passes the middle of its neighbour, the two change places and the swap
 * listener is told; on release the child settles into its slot.
 */
public class DragDropLinearLayout extends LinearLayout {

    private static final int SETTLE_DURATION = 150;

    private OnViewSwapListener swapListener;
    private View dragged;
    private float lastY;
    private boolean awaitingLayout;

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    public DragDropLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    /**
     * Touching the handle drags the child.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setViewDraggable(View child, View dragHandle) {
        dragHandle.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragged = child;
                    lastY = event.getRawY();
                    child.animate().cancel();
                    child.setTranslationZ(8f);
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (dragged == child) {
                        child.setTranslationY(child.getTranslationY() + event.getRawY() - lastY);
                        lastY = event.getRawY();
                        swapIfPassed(child);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragged == child) {
                        dragged = null;
                        child.animate().translationY(0f).translationZ(0f).setDuration(SETTLE_DURATION).start();
                    }
                    return true;
                default:
                    return false;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        awaitingLayout = false;
    }

    /**
     * Swaps the child with the neighbour whose middle it has passed. The neighbour is the view
     * moved, so the dragged view keeps its touch; its translation makes up for its new slot.
     */
    private void swapIfPassed(View child) {
        if (awaitingLayout) {
            return;
        }
        int position = indexOfChild(child);
        float middle = child.getTop() + child.getTranslationY() + child.getHeight() / 2f;
        int otherPosition;
        if (position + 1 < getChildCount() && middle > centerOf(getChildAt(position + 1))) {
            otherPosition = position + 1;
        } else if (position > 0 && middle < centerOf(getChildAt(position - 1))) {
            otherPosition = position - 1;
        } else {
            return;
        }
        View other = getChildAt(otherPosition);
        LayoutParams params = (LayoutParams) other.getLayoutParams();
        int shift = other.getHeight() + params.topMargin + params.bottomMargin;
        removeViewAt(otherPosition);
        addView(other, position);
        child.setTranslationY(child.getTranslationY() + (otherPosition > position ? -shift : shift));
        awaitingLayout = true;
        if (swapListener != null) {
            swapListener.onSwap(child, position, other, otherPosition);
        }
    }

    private static float centerOf(View view) {
        return view.getTop() + view.getHeight() / 2f;
    }
}
