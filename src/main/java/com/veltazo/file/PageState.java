/*
 * Bundles two scroll offsets, a zoom level, an enabled flag, a position and an index. Both
 * constructors set every field, so the initial values are always overwritten. The AppSettings
 * constructor fills scrollX, scrollY, zoom and enabled from getMenuListSort, getMenuListMode,
 * getMenuGridColumn and isMenuGridTextVisible.
 */
package com.veltazo.file;

import com.veltazo.data.AppSettings;

public class PageState {
    public int scrollX = 0;
    public int scrollY = 0;
    public int zoom = 3;
    public boolean enabled = true;
    public int position = 0;
    public int index = 0;

    public PageState(int scrollX, int scrollY, int zoom, boolean enabled, int position, int index) {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.zoom = zoom;
        this.enabled = enabled;
        this.position = position;
        this.index = index;
    }

    public PageState(AppSettings appSettings, int position, int index) {
        this.scrollX = appSettings.getMenuListSort();
        this.scrollY = appSettings.getMenuListMode();
        this.zoom = appSettings.getMenuGridColumn();
        this.enabled = appSettings.isMenuGridTextVisible();
        this.position = position;
        this.index = index;
    }
}
