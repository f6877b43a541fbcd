package com.sollario.mustachetest.fragment.reader.singlepdf;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.readertools.InfinityReaderToolManager;
import com.sollario.readersdkv3.activities.sections.reader.V3_PDFViewCtrl;

/**
 * Tool manager of the single-PDF reader: the reader's tool manager (zoom tracking, change
 * listener, edition) plus the handler that link taps in the PDF go to.
 */
public class SinglePdfToolManager extends InfinityReaderToolManager {

    public Listeners.UriClickHandler uriClickHandler;

    public SinglePdfToolManager(V3_PDFViewCtrl pdfView) {
        super(pdfView);
    }

    /**
     * Drops the listeners and edition so the closed reader is not kept alive.
     */
    public void destroy() {
        changeListener = null;
        uriClickHandler = null;
        mEdition = null;
    }
}
