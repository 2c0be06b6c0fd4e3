/*
 * Stand-in for PdfiumAndroid's com.shockwave.pdfium.PdfDocument (com.github.barteksc:pdfium-android,
 * not served by the registries here). Only the nested Link, the link a PDF page carries, is used
 * by the app: its area on the page, the target page index for internal links and the uri for
 * external ones, with the library's constructor and getters.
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
