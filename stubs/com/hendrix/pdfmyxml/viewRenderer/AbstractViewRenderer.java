// Stand-in for pdfmyxml's AbstractViewRenderer (com.hendrix.pdfmyxml, not served here): one PDF
// page made from a layout, which initView fills in before the page is drawn.
package com.hendrix.pdfmyxml.viewRenderer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class AbstractViewRenderer {

    private final Context context;
    private final int layoutResId;

    public AbstractViewRenderer(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    protected abstract void initView(View view);

    public void setReuseBitmap(boolean reuse) {
    }

    /** Inflates the layout, fills it in, and lays it out at the given size in pixels. */
    public View render(int width, int height) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null, false);
        initView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }
}
