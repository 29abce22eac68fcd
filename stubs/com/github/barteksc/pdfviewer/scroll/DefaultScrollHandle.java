// Stand-in for AndroidPdfViewer's DefaultScrollHandle (not served here): the page handle; this
// viewer shows one page, so it draws nothing.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}
