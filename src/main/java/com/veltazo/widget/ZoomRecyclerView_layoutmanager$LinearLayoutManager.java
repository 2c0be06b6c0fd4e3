/*
 * Extends the androidx LinearLayoutManager and overrides A0, which receives a horizontal delta dx,
 * and C0, which receives a vertical delta dy. Both also take a ScrollRecycler and a ScrollState.
 */
package com.veltazo.widget;

import androidx.recyclerview.widget.LinearLayoutManager;

import unnamed.ScrollRecycler;
import unnamed.ScrollState;

public class ZoomRecyclerView_layoutmanager$LinearLayoutManager extends LinearLayoutManager {
    @Override
    public final int A0(int dx, ScrollRecycler recycler, ScrollState state) {
        throw null;
    }

    @Override
    public final int C0(int dy, ScrollRecycler recycler, ScrollState state) {
        throw null;
    }
}
