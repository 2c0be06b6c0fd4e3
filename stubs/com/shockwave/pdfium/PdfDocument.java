/*
 * Stand-in for PdfiumAndroid's com.shockwave.pdfium.PdfDocument (pdfium-android, not served by the
 * registries here). The app uses only the nested Link: a page link's area, target page or uri.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;

public class PdfDocument {

    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
