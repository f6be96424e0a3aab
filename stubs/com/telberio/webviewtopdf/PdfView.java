// Stand-in for the not-served library com.telberio.webviewtopdf (PdfView): prints the content of a
// WebView into a PDF file. The WebView is laid out at the width of an A4 page and drawn page after
// page into an android.graphics.pdf.PdfDocument, which is written to directory/fileName; the
// Callback gets the file path, onError() when the WebView has nothing to print, or onFailure() when
// the file cannot be written.
package com.telberio.webviewtopdf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfView {

    /** A4 in PostScript points. */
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
        int contentHeight = Math.max(webView.getMeasuredHeight(),
                Math.round(webView.getContentHeight() * webView.getScale()));
        if (contentHeight <= 0) {
            callback.onError();
            return;
        }
        webView.layout(0, 0, PAGE_WIDTH, contentHeight);

        PdfDocument document = new PdfDocument();
        int pages = (contentHeight + PAGE_HEIGHT - 1) / PAGE_HEIGHT;
        for (int i = 0; i < pages; i++) {
            PdfDocument.Page page = document.startPage(
                    new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, i + 1).create());
            Canvas canvas = page.getCanvas();
            canvas.translate(0, -i * PAGE_HEIGHT);
            webView.draw(canvas);
            document.finishPage(page);
        }

        if (!directory.isDirectory() && !directory.mkdirs()) {
            document.close();
            callback.onFailure();
            return;
        }
        File output = new File(directory, fileName);
        try (OutputStream out = new FileOutputStream(output)) {
            document.writeTo(out);
        } catch (IOException e) {
            callback.onFailure();
            return;
        } finally {
            document.close();
        }
        callback.onSuccess(output.getAbsolutePath());
    }
}
