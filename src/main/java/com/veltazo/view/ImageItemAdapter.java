/*
 * A list adapter base whose subclasses must expose their FileEntry items through getItems().
 */
package com.veltazo.view;

import android.widget.BaseAdapter;

import com.veltazo.data.FileEntry;

import java.util.List;

public abstract class ImageItemAdapter extends BaseAdapter {
    public abstract List<FileEntry> getItems();
}
