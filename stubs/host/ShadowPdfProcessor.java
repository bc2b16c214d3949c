/*
 * Stand-in for the device's PDF renderer under Robolectric, the app's host here: Android 15's
 * PdfRenderer hands its work to PdfProcessor and the platform's native pdfium module, which
 * Robolectric doesn't have. This shadow of PdfProcessor hands it on to Apache PDFBox instead, so
 * that PdfRenderer's own code runs. It is registered in src/test/resources/robolectric.properties.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class ShadowPdfProcessor {

    private PDDocument document;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        document = Loader.loadPDF(new RandomAccessReadBuffer(new FileInputStream(input.getFileDescriptor())));
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int pageNum) {
        return (int) document.getPage(pageNum).getMediaBox().getWidth();
    }

    @Implementation
    protected int getPageHeight(int pageNum) {
        return (int) document.getPage(pageNum).getMediaBox().getHeight();
    }

    @Implementation
    protected void retainPage(int pageNum) {
    }

    @Implementation
    protected void releasePage(int pageNum) {
    }

    /** Draws the whole page over the whole bitmap, as PdfRenderer does without clip or transform. */
    @Implementation
    protected void renderPage(int pageNum, Bitmap bitmap, Rect destClip, Matrix transform, RenderParams params, boolean renderFormFields) throws IOException {
        BufferedImage image = new PDFRenderer(document).renderImage(pageNum, bitmap.getWidth() / (float) getPageWidth(pageNum));
        int width = Math.min(image.getWidth(), bitmap.getWidth());
        int height = Math.min(image.getHeight(), bitmap.getHeight());
        bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
    }

    @Implementation
    protected void ensurePdfDestroyed() throws IOException {
        if (document != null) {
            document.close();
        }
    }
}
