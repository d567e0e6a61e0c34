// Stand-in for the PDF viewer's PDFView (com.github.barteksc.pdfviewer, served as the mhiew fork, whose native
// pdfium renderer can't run on the host): it reads the document's pages and reports their count to onLoad on the
// main thread, as the viewer does once a document has loaded; it draws no pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    /** The options of one load; the display options are taken and have no effect here. */
    public class Configurator {
        private final byte[] bytes;
        private OnLoadCompleteListener onLoad;

        Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        public Configurator fitEachPage(boolean fitEachPage) {
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public Configurator nightMode(boolean nightMode) {
            return this;
        }

        /** A PDF with pages is reported; anything else does not load, and onLoad is not called. */
        public void load() {
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            int pages = 0;
            for (Matcher page = PAGE.matcher(text); page.find(); ) {
                pages++;
            }
            if (text.startsWith("%PDF-") && pages > 0) {
                int count = pages;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (onLoad != null) {
                        onLoad.loadComplete(count);
                    }
                });
            }
        }
    }
}
