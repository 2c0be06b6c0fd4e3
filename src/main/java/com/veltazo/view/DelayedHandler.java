/*
 * An Android Handler whose concrete subclasses must supply onDelayed(position, margin).
 */
package com.veltazo.view;

import android.os.Handler;

public abstract class DelayedHandler extends Handler {
    public abstract void onDelayed(long position, String margin);
}
