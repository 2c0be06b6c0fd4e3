/*
 * Grid of list items that switches layout to suit its adapter. A list-mode adapter gets a single
 * column, no spacing and a themed background. Any other adapter gets the activity's column count,
 * the grid spacing dimension and a transparent background.
 */
package com.veltazo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.veltazo.comicscreen.ListActivity;
import com.veltazo.comicscreen.R;

import adapter.ItemAdapter;

import base.WeakHandler;

import java.lang.ref.WeakReference;

import qe.GridScrollListener;

public class ListGridView extends GridView {

    public final WeakHandler redrawHandler;

    public ListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handler holds only a weak reference to this grid.
        redrawHandler = new WeakHandler(2);
        redrawHandler.viewRef = new WeakReference<>(this);
    }

    public GridScrollListener getScrollListener() {
        return new GridScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Layout is set before the adapter is attached so the first pass uses the matching column
        // count.
        if (adapter instanceof ItemAdapter && ((ItemAdapter) adapter).layoutMode != 2) {
            setNumColumns(1);
            setVerticalSpacing(0);
            Context context = getContext();
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.list_bg_color, value, true);
            setBackgroundColor(value.data);
        } else {
            // Requires the context to be a ListActivity.
            setNumColumns(((ListActivity) getContext()).gridColumns);
            setVerticalSpacing((int) getContext().getResources().getDimension(R.dimen.list_grid_spacing));
            setBackgroundColor(Color.TRANSPARENT);
        }

        super.setAdapter(adapter);
    }

}
