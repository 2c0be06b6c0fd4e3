package pager;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.shockwave.pdfium.PdfDocument;

/**
 * A page view that takes the reader's gesture detector and answers whether a touch lands on a PDF
 * link, and which one.
 */
public interface GestureTarget {
    PdfDocument.Link getLinkAt(MotionEvent e);
    boolean hasLinkAt(MotionEvent e);
    void setGestureDetector(GestureDetector gestureDetector);
}
