// Stand-in for pdfmyxml's PdfDocument (com.hendrix.pdfmyxml, not served here): writes
// SAVE_DIRECTORY/FILE_NAME.pdf with one A4 page per renderer, each view drawn into its page by
// Android's PdfDocument, then reports the file (or the error) on the main thread. Where Android's
// PdfDocument does not run (Robolectric), each page is the view drawn into a bitmap, written as a
// page-size RGB image of a PDF made here.
package com.hendrix.pdfmyxml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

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

    /**
     * Ignored in this stub, as is setProgressMessage: no progress dialog is shown, whereas
     * pdfmyxml shows one with this title and message while it builds the file.
     */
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

    /**
     * The flag is ignored here: write inflates and draws every page on the main thread, whatever
     * is passed.
     */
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
        File file = new File(saveDirectory, fileName + ".pdf");
        try {
            try {
                writeWithAndroid(file, pageWidth, pageHeight);
            } catch (IllegalStateException | UnsupportedOperationException e) {
                writeAsImages(file, pageWidth, pageHeight);
            }
            if (listener != null) listener.onComplete(file);
        } catch (Exception e) {
            if (listener != null) listener.onError(e);
        }
    }

    private void writeWithAndroid(File file, int pageWidth, int pageHeight) throws IOException {
        android.graphics.pdf.PdfDocument pdf = new android.graphics.pdf.PdfDocument();
        try {
            for (int i = 0; i < pages.size(); i++) {
                android.graphics.pdf.PdfDocument.Page page = pdf.startPage(
                        new android.graphics.pdf.PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i + 1).create());
                Canvas canvas = page.getCanvas();
                canvas.scale(pageWidth / (float) renderWidth, pageHeight / (float) renderHeight);
                pages.get(i).render(renderWidth, renderHeight).draw(canvas);
                pdf.finishPage(page);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                pdf.writeTo(out);
            }
        } finally {
            pdf.close();
        }
    }

    /** One page per renderer: the view drawn at half its render size, as a Flate-packed RGB image. */
    private void writeAsImages(File file, int pageWidth, int pageHeight) throws IOException {
        int width = Math.max(1, renderWidth / 2);
        int height = Math.max(1, renderHeight / 2);
        List<byte[]> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            View view = pages.get(i).render(renderWidth, renderHeight);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(width / (float) renderWidth, height / (float) renderHeight);
            view.draw(canvas);
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
                byte[] row = new byte[width * 3];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int c = pixels[y * width + x];
                        row[3 * x] = (byte) (c >> 16);
                        row[3 * x + 1] = (byte) (c >> 8);
                        row[3 * x + 2] = (byte) c;
                    }
                    deflater.write(row);
                }
            }
            int pageObject = 3 + 3 * i;
            byte[] content = ("q " + pageWidth + " 0 0 " + pageHeight + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.ISO_8859_1);
            objects.add(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pageWidth + " " + pageHeight + "] /Resources << /XObject << /Im0 "
                    + (pageObject + 1) + " 0 R >> >> /Contents " + (pageObject + 2) + " 0 R >>").getBytes(StandardCharsets.ISO_8859_1));
            objects.add(stream("<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + packed.size() + " >>", packed.toByteArray()));
            objects.add(stream("<< /Length " + content.length + " >>", content));
            kids.append(pageObject).append(" 0 R ");
        }
        objects.add(0, "<< /Type /Catalog /Pages 2 0 R >>".getBytes(StandardCharsets.ISO_8859_1));
        objects.add(1, ("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>").getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.size();
            pdf.write(((i + 1) + " 0 obj\n").getBytes(StandardCharsets.ISO_8859_1));
            pdf.write(objects.get(i));
            pdf.write("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        long xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (long offset : offsets) tail.append(String.format("%010d 00000 n \n", offset));
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        pdf.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        try (OutputStream out = new FileOutputStream(file)) {
            pdf.writeTo(out);
        }
    }

    private static byte[] stream(String dictionary, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((dictionary + "\nstream\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.write("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }
}
