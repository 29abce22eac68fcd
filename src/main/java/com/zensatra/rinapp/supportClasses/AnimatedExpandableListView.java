/*
 * Keeps the animation state in the adapter's animations map, keyed by group position. Both public
 * methods register an animation before the list lays out again. While an entry exists, the adapter
 * reports one child, a SlidingHolder that rebuilds every real child. A ValueAnimator moves the
 * holder's shown fraction and asks for a new layout on each frame. At the end, the entry is
 * removed, and then the group either refreshes to its real rows or is collapsed.
 */
package com.zensatra.rinapp.supportClasses;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * An ExpandableListView whose groups can open and close with their children sliding in and out.
 * While a group animates, the adapter shows its children stacked in one holder row whose height
 * grows from 0 to the children's full height, or shrinks back, after which the real rows return.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Length of each slide in milliseconds.
     */
    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter leaves this null, and both methods then fall back to plain expand and
        // collapse.
        this.adapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
    }

    public boolean expandGroupWithAnimation(int groupPosition) {
        if (adapter != null && !isGroupExpanded(groupPosition)) {
            // The animation is registered before expandGroup, so the first layout of the open
            // group already shows the holder at height 0.
            adapter.animateGroup(this, groupPosition, true);
        }
        // The result of expandGroup is returned whether or not an animation started.
        return expandGroup(groupPosition);
    }

    /**
     * The group stays expanded until its children have slid away.
     */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (adapter == null || !isGroupExpanded(groupPosition)) {
            return collapseGroup(groupPosition);
        }
        adapter.animateGroup(this, groupPosition, false);
        // Returns at once; collapseGroup runs only when the animation ends.
        return true;
    }

    /**
     * Adapters give their child rows through getRealChildView and getRealChildrenCount.
     */
    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * A group is animating exactly while it has an entry here.
         */
        private final SparseArray<GroupAnimation> animations = new SparseArray<>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final int getChildrenCount(int groupPosition) {
            // While a group animates, the list sees a single child, the holder.
            return animations.get(groupPosition) != null ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            GroupAnimation animation = animations.get(groupPosition);
            if (animation == null) {
                // A recycled holder is not handed to the real adapter as a row to reuse.
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView instanceof SlidingHolder ? null : convertView, parent);
            }
            // A new holder is built on each call, and each real child is made without a
            // convertView.
            SlidingHolder holder = new SlidingHolder(parent.getContext(), animation);
            int count = getRealChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                holder.addView(getRealChildView(groupPosition, i, i == count - 1, null, holder));
            }
            // The animator finds the holder through this field; a later call replaces it with the
            // newer holder.
            animation.holder = holder;
            return holder;
        }

        @Override
        public int getChildTypeCount() {
            // Type 0 is a real row and type 1 the holder, so the list never recycles one as the
            // other.
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return animations.get(groupPosition) != null ? 1 : 0;
        }

        private void animateGroup(AnimatedExpandableListView listView, int groupPosition, boolean expanding) {
            GroupAnimation animation = new GroupAnimation(expanding);
            // A new animation for the same group replaces the older entry.
            animations.put(groupPosition, animation);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(a -> {
                float fraction = (float) a.getAnimatedValue();
                // Example: collapsing at fraction 0.25 gives shown 0.75, three quarters of the
                // full height.
                animation.shown = expanding ? fraction : 1f - fraction;
                if (animation.holder != null) {
                    animation.holder.requestLayout();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    // The check keeps an older animation's end from removing a newer animation of
                    // the same group.
                    if (animations.get(groupPosition) == animation) {
                        animations.remove(groupPosition);
                    }
                    if (expanding) {
                        // The real child rows replace the holder.
                        notifyDataSetChanged();
                    } else {
                        // The group stays expanded during the slide and is closed only here.
                        listView.collapseGroup(groupPosition);
                    }
                }
            });
            // The list rebuilds with the holder before the first frame.
            notifyDataSetChanged();
            animator.start();
        }
    }

    private static class GroupAnimation {
        float shown;
        SlidingHolder holder;

        GroupAnimation(boolean expanding) {
            // The start value matches the first frame: closed for an expand, fully open for a
            // collapse.
            shown = expanding ? 0f : 1f;
        }
    }

    /**
     * Lays the children out at their full height but takes only the animated part of it; the list
     * clips the rest.
     */
    private static class SlidingHolder extends LinearLayout {
        private final GroupAnimation animation;

        SlidingHolder(Context context, GroupAnimation animation) {
            super(context);
            this.animation = animation;
            setOrientation(VERTICAL);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An UNSPECIFIED height lets the children take their full height.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Example: children 400 px tall with shown 0.25 are measured at 100 px.
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * animation.shown));
        }
    }
}
