// Stand-in for the PDF viewer's fit policy (com.github.barteksc.pdfviewer; see PDFView): how a page fits the view.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH
}
