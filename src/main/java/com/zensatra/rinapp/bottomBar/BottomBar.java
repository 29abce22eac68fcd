package com.zensatra.rinapp.bottomBar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A row of tabs read from an xml resource of {@code <tab id icon title />} entries. One tab is
 * selected at a time and drawn opaque; the others are faded. Selecting another tab, by a tap or by
 * setDefaultTabPosition, tells the select listener; selecting the current one again tells the
 * reselect listener. disableClicks makes taps do nothing until enableClicks.
 */
public class BottomBar extends LinearLayout {

    private static final float INACTIVE_ALPHA = 0.5f;

    private final List<Integer> tabIds = new ArrayList<>();
    private int currentPosition = -1;
    private boolean clicksEnabled = true;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public interface OnTabSelectListener {
        void onTabSelected(int tabId);
    }

    public interface OnTabReselectListener {
        void onTabReSelected(int tabId);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds one tab per {@code <tab>} element of the xml resource, and selects the first without
     * telling the listeners.
     */
    public void setItems(int xmlRes) {
        removeAllViews();
        tabIds.clear();
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        currentPosition = tabIds.isEmpty() ? -1 : 0;
        updateTabs();
    }

    /**
     * Selects the tab at the position and tells the listener, as a tap on it would.
     */
    public void setDefaultTabPosition(int position) {
        selectTabAtPosition(position);
    }

    public int getCurrentTabPosition() {
        return currentPosition;
    }

    /**
     * The listener is told the current tab at once, so the screen of the selected tab loads.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && currentPosition >= 0) {
            listener.onTabSelected(tabIds.get(currentPosition));
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public void enableClicks() {
        clicksEnabled = true;
    }

    public void disableClicks() {
        clicksEnabled = false;
    }

    private void addTab(XmlResourceParser parser) {
        int id = NO_ID;
        int icon = 0;
        String title = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            if ("id".equals(name)) {
                id = parser.getAttributeResourceValue(i, NO_ID);
            } else if ("icon".equals(name)) {
                icon = parser.getAttributeResourceValue(i, 0);
            } else if ("title".equals(name)) {
                int titleRes = parser.getAttributeResourceValue(i, 0);
                title = titleRes != 0 ? getResources().getString(titleRes) : parser.getAttributeValue(i);
            }
        }
        LinearLayout tab = new LinearLayout(getContext());
        tab.setId(id);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        ImageView iconView = new ImageView(getContext());
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        tab.addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setSingleLine();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int position = tabIds.size();
        tab.setOnClickListener(v -> {
            if (clicksEnabled) {
                selectTabAtPosition(position);
            }
        });
        tabIds.add(id);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void selectTabAtPosition(int position) {
        int tabId = tabIds.get(position);
        if (position == currentPosition) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tabId);
            }
            return;
        }
        currentPosition = position;
        updateTabs();
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabId);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == currentPosition ? 1f : INACTIVE_ALPHA);
            getChildAt(i).setSelected(i == currentPosition);
        }
    }
}
