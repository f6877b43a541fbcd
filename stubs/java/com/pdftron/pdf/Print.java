// Stand-in for the PDFTron SDK class com.pdftron.pdf.Print, because no registry serves that SDK.
// Hands the document, saved as a PDF file, to the Android print framework.
package com.pdftron.pdf;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.pdftron.common.PDFNetException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Print {
	/**
	 * printContent and isRtl are ignored, and onWrite sends the whole saved file whatever page
	 * ranges are asked for; the SDK's startPrintJob uses printContent to choose whether the
	 * document, its annotations and their summary are printed.
	 */
	public static void startPrintJob(Context context, final String jobName, final PDFDoc doc, int printContent, boolean isRtl) throws PDFNetException {
		final File file = new File(context.getCacheDir(), "print.pdf");
		doc.save(file.getPath(), 0, null);
		PrintManager manager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
		manager.print(jobName, new PrintDocumentAdapter() {
			@Override
			public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
				int pages = PrintDocumentInfo.PAGE_COUNT_UNKNOWN;
				try {
					pages = doc.getPageCount();
				} catch (PDFNetException e) {
					e.printStackTrace();
				}
				callback.onLayoutFinished(new PrintDocumentInfo.Builder(jobName + ".pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pages).build(), true);
			}

			@Override
			public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel, WriteResultCallback callback) {
				try {
					InputStream in = new FileInputStream(file);
					OutputStream out = new FileOutputStream(destination.getFileDescriptor());
					byte[] buf = new byte[16384];
					int n;
					while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
					in.close();
					out.flush();
					callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
				} catch (Exception e) {
					callback.onWriteFailed(e.toString());
				}
			}
		}, null);
	}
}
