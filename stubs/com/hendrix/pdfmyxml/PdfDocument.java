// Stand-in for pdfmyxml's PdfDocument (com.hendrix.pdfmyxml, not served here): writes
// SAVE_DIRECTORY/FILE_NAME.pdf with one A4 page per renderer, each view drawn into its page by
// Android's PdfDocument, then reports the file (or the error) on the main thread.
package com.hendrix.pdfmyxml;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfDocument {

    public enum A4_MODE {
        PORTRAIT, LANDSCAPE
    }

    public interface Callback {
        void onComplete(File file);

        void onError(Exception e);
    }

    private final List<AbstractViewRenderer> pages = new ArrayList<>();
    private int renderWidth = 2115;
    private int renderHeight = 1500;
    private A4_MODE orientation = A4_MODE.PORTRAIT;
    private String fileName = "test";
    private File saveDirectory;
    private Callback listener;

    public PdfDocument(Context context) {
    }

    public void addPage(AbstractViewRenderer page) {
        pages.add(page);
    }

    public void setRenderWidth(int renderWidth) {
        this.renderWidth = renderWidth;
    }

    public void setRenderHeight(int renderHeight) {
        this.renderHeight = renderHeight;
    }

    public void setOrientation(A4_MODE orientation) {
        this.orientation = orientation;
    }

    public void setProgressTitle(int resId) {
    }

    public void setProgressMessage(int resId) {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSaveDirectory(File saveDirectory) {
        this.saveDirectory = saveDirectory;
    }

    public void setInflateOnMainThread(boolean inflateOnMainThread) {
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /** Writes the file after the caller's current work on the main thread is done. */
    public void createPdf(Context context) {
        new Handler(Looper.getMainLooper()).post(this::write);
    }

    private void write() {
        int pageWidth = orientation == A4_MODE.PORTRAIT ? 595 : 842;
        int pageHeight = orientation == A4_MODE.PORTRAIT ? 842 : 595;
        android.graphics.pdf.PdfDocument pdf = new android.graphics.pdf.PdfDocument();
        try {
            for (int i = 0; i < pages.size(); i++) {
                View view = pages.get(i).render(renderWidth, renderHeight);
                android.graphics.pdf.PdfDocument.Page page = pdf.startPage(
                        new android.graphics.pdf.PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i + 1).create());
                Canvas canvas = page.getCanvas();
                canvas.scale(pageWidth / (float) renderWidth, pageHeight / (float) renderHeight);
                view.draw(canvas);
                pdf.finishPage(page);
            }
            File file = new File(saveDirectory, fileName + ".pdf");
            try (OutputStream out = new FileOutputStream(file)) {
                pdf.writeTo(out);
            }
            if (listener != null) listener.onComplete(file);
        } catch (Exception e) {
            if (listener != null) listener.onError(e);
        } finally {
            pdf.close();
        }
    }
}
