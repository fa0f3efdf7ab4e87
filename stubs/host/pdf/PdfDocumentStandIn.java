/*
 * Stand-in for the device's PDF renderer (android.graphics.pdf.PdfDocument), which Robolectric,
 * the app's host here, lacks: a Robolectric shadow, compiled with the tests and registered for
 * every run in src/test/resources/robolectric.properties. Each page is drawn on a bitmap canvas,
 * and the document written is a PDF outline with one page object per page.
 */
package pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

@Implements(PdfDocument.class)
public class PdfDocumentStandIn {

    private final ArrayList<PdfDocument.PageInfo> pages = new ArrayList<PdfDocument.PageInfo>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        // Unlike Android's PdfDocument, starting a page while another is open or after close
        // doesn't throw.
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888)), info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(page.getInfo());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // Only each page's size is written, not what was drawn, unlike Android's PdfDocument.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        for (int i = 0; i < pages.size(); i++) {
            pdf.append(i + 1).append(" 0 obj << /Type /Page /MediaBox [0 0 ").append(pages.get(i).getPageWidth())
                    .append(' ').append(pages.get(i).getPageHeight()).append("] >> endobj\n");
        }
        out.write(pdf.append("%%EOF\n").toString().getBytes("ISO-8859-1"));
    }

    @Implementation
    protected void close() {
    }
}
