package com.veltazo.view;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callbacks from a viewer that can be backed either by a pager adapter or a recycler adapter.
 */
public interface ViewerCallback {
    void showImages(String[] dataArray);
    void setCurrentPage(int page);
    int getCurrentPage();
    boolean isReady();
    void setPageRange(int index, int size);

    void loadImage(String url, ImageView view);

    RecyclerView.a_2 getRecyclerAdapter();
    androidx.m.a.a_2 getAdapter();

    void refresh();
    void release();


    void setBusy(boolean busy);
    void setScrollable(boolean scrollable);
}
