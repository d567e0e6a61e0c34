// Stand-in for the PDF viewer's load listener (com.github.barteksc.pdfviewer; see PDFView): told the page count once the document has loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
