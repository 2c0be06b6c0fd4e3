/*
 * Pager whose height is forced to the menu pager dimension, whatever the parent offers; width
 * measurement is passed through unchanged.
 */
package com.veltazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.veltazo.comicscreen.R;

import androidx.viewpager.widget.ViewPager;

public class MenuViewPager extends ViewPager {
    public MenuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) getResources().getDimension(R.dimen.menu_pager_height);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
