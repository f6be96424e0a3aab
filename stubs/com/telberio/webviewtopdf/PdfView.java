// Stand-in for the not-served library com.telberio.webviewtopdf (PdfView): prints the content of a
// WebView into a PDF file. The WebView is laid out at the width of an A4 page (at least one page
// high) and drawn page after page onto a white bitmap; each page goes into the PDF as an image.
// The file is written here by hand, since android.graphics.pdf.PdfDocument has no native part on
// this host. The Callback gets the file path, or onFailure() when the file cannot be written.
package com.telberio.webviewtopdf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

public class PdfView {

    /** A4 in PostScript points, drawn at one pixel a point. */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;

    public abstract static class Callback {
        public abstract void onSuccess(String path);

        public void onFailure() {
        }

        public void onError() {
        }
    }

    public static void createWebPrintJob(Activity activity, WebView webView, File directory, String fileName,
                                         Callback callback) {
        webView.measure(View.MeasureSpec.makeMeasureSpec(PAGE_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int contentHeight = Math.max(PAGE_HEIGHT, Math.max(webView.getMeasuredHeight(),
                Math.round(webView.getContentHeight() * webView.getScale())));
        webView.layout(0, 0, PAGE_WIDTH, contentHeight);

        if (!directory.isDirectory() && !directory.mkdirs()) {
            callback.onFailure();
            return;
        }
        File output = new File(directory, fileName);
        try (OutputStream out = new FileOutputStream(output)) {
            List<byte[]> pages = new ArrayList<>();
            Bitmap bitmap = Bitmap.createBitmap(PAGE_WIDTH, PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (int top = 0; top < contentHeight; top += PAGE_HEIGHT) {
                bitmap.eraseColor(Color.WHITE);
                canvas.save();
                canvas.translate(0, -top);
                webView.draw(canvas);
                canvas.restore();
                pages.add(rgb(bitmap));
            }
            bitmap.recycle();
            out.write(pdf(pages));
        } catch (IOException e) {
            callback.onFailure();
            return;
        }
        callback.onSuccess(output.getAbsolutePath());
    }

    /** The page's pixels over white, as deflated RGB rows. */
    private static byte[] rgb(Bitmap bitmap) throws IOException {
        int[] pixels = new int[PAGE_WIDTH * PAGE_HEIGHT];
        bitmap.getPixels(pixels, 0, PAGE_WIDTH, 0, 0, PAGE_WIDTH, PAGE_HEIGHT);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            int alpha = Color.alpha(pixels[i]);
            rgb[3 * i] = (byte) (255 - (255 - Color.red(pixels[i])) * alpha / 255);
            rgb[3 * i + 1] = (byte) (255 - (255 - Color.green(pixels[i])) * alpha / 255);
            rgb[3 * i + 2] = (byte) (255 - (255 - Color.blue(pixels[i])) * alpha / 255);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(bytes)) {
            deflater.write(rgb);
        }
        return bytes.toByteArray();
    }

    /** A PDF whose page n shows image n over the whole page. */
    private static byte[] pdf(List<byte[]> images) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < images.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        write(out, "%PDF-1.4\n");
        object(out, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(out, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + images.size() + " >>");
        String draw = "q " + PAGE_WIDTH + " 0 0 " + PAGE_HEIGHT + " 0 0 cm /Im Do Q";
        for (int i = 0; i < images.size(); i++) {
            int page = 3 + 3 * i;
            object(out, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT
                    + "] /Resources << /XObject << /Im " + (page + 1) + " 0 R >> >> /Contents " + (page + 2) + " 0 R >>");
            offsets.add(out.size());
            write(out, (page + 1) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + PAGE_WIDTH + " /Height " + PAGE_HEIGHT
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + images.get(i).length + " >>\nstream\n");
            out.write(images.get(i));
            write(out, "\nendstream\nendobj\n");
            object(out, offsets, "<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream");
        }
        int xref = out.size();
        write(out, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(out, String.format("%010d 00000 n \n", offset));
        }
        write(out, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void object(ByteArrayOutputStream out, List<Integer> offsets, String body) throws IOException {
        offsets.add(out.size());
        write(out, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
