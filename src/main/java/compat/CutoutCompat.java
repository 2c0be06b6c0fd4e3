/*
 * Sets how a window uses the display cutout area (API 28+): 1 short edges (draw into it), 2 never.
 */
package compat;

import android.view.WindowManager;

public class CutoutCompat {
    public static void setCutoutMode(WindowManager.LayoutParams attributes, int mode) {
        attributes.layoutInDisplayCutoutMode = mode;
    }
}
