// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer, not served here): shows
// the default page of a PDF file, rendered by Android's PdfRenderer. Where that does not run
// (Robolectric), it shows the first page's picture when the page is one RGB image (as the
// pdfmyxml stand-in writes them), else a plain white page with the file's name. It reports the
// load and the page shown.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;
    private Bitmap page;
    private int pageCount;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setWillNotDraw(false);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void load(Configurator configurator) {
        file = configurator.file;
        page = null;
        pageCount = 0;
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            pageCount = renderer.getPageCount();
            try (PdfRenderer.Page shown = renderer.openPage(Math.min(configurator.defaultPage, pageCount - 1))) {
                page = Bitmap.createBitmap(shown.getWidth() * 2, shown.getHeight() * 2, Bitmap.Config.ARGB_8888);
                page.eraseColor(Color.WHITE);
                shown.render(page, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
        } catch (Throwable e) {
            page = firstImage(file);
            pageCount = countPages(file);
        }
        invalidate();
        if (configurator.onLoad != null) configurator.onLoad.loadComplete(pageCount);
        // The page change is reported only this once, with the page that was asked for. Nothing
        // here scrolls, so no later report comes, whereas the library reports each page the user
        // moves to.
        if (configurator.onPageChange != null) configurator.onPageChange.onPageChanged(configurator.defaultPage, pageCount);
    }

    private static String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.ISO_8859_1);
        } catch (IOException | NullPointerException e) {
            return "";
        }
    }

    /** Counts the "/Type /Page" objects of the file. */
    private static int countPages(File file) {
        return read(file).split("/Type\\s*/Page(?![a-zA-Z])", -1).length - 1;
    }

    /** The first image of the file when it is 8-bit RGB packed with Flate, else null. */
    private static Bitmap firstImage(File file) {
        String text = read(file);
        Matcher dictionary = Pattern.compile("<<([^>]*/Subtype\\s*/Image[^>]*)>>\\s*stream\\r?\\n").matcher(text);
        if (!dictionary.find() || !dictionary.group(1).contains("/DeviceRGB") || !dictionary.group(1).contains("/FlateDecode")) {
            return null;
        }
        int width = number(dictionary.group(1), "Width");
        int height = number(dictionary.group(1), "Height");
        int length = number(dictionary.group(1), "Length");
        if (width <= 0 || height <= 0 || length <= 0) return null;
        byte[] packed = text.substring(dictionary.end(), dictionary.end() + length).getBytes(StandardCharsets.ISO_8859_1);
        byte[] rgb = new byte[width * height * 3];
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(packed);
            inflater.inflate(rgb);
            inflater.end();
        } catch (DataFormatException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (rgb[3 * i] & 0xff) << 16 | (rgb[3 * i + 1] & 0xff) << 8 | (rgb[3 * i + 2] & 0xff);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int number(String dictionary, String key) {
        Matcher matcher = Pattern.compile("/" + key + "\\s+(\\d+)").matcher(dictionary);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.LTGRAY);
        if (file == null) return;
        float margin = getWidth() * 0.04f;
        float width = getWidth() - 2 * margin;
        float height = page != null ? width * page.getHeight() / page.getWidth() : width * 297f / 210f;
        Rect target = new Rect((int) margin, (int) margin, (int) (margin + width), (int) (margin + height));
        if (page != null) {
            canvas.drawBitmap(page, null, target, paint);
        } else {
            paint.setColor(Color.WHITE);
            canvas.drawRect(target, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(width / 18f);
            canvas.drawText(file.getName(), target.left + margin, target.top + 2 * margin, paint);
        }
    }

    public class Configurator {

        private final File file;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /**
         * Swipe, horizontal layout, annotation rendering and the scroll handle are all ignored in
         * this stub, which draws one still page. The library lays out every page for scrolling and
         * applies these settings.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            onPageChange = onPageChangeListener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            onLoad = onLoadCompleteListener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        /**
         * The document loads on the calling thread, so both listeners have already been called
         * when this returns. The library instead decodes the document in a background task and
         * calls them later.
         */
        public void load() {
            PDFView.this.load(this);
        }
    }
}
