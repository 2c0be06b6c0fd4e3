/*
 * The file list's floating quick button (set_menu_list_quickfab): a Material floating action
 * button placed in the file page layout.
 */
package com.veltazo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ImageFAButton extends FloatingActionButton {

    public ImageFAButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
