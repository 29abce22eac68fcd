/*
 * Four swipe values; the fragment passes all or left to its pager.
 */
package com.zensatra.rinapp.flashCard;

@SuppressWarnings({"WeakerAccess", "unused"})
public enum SwipeDirection {
    all, left, right, none;
}
