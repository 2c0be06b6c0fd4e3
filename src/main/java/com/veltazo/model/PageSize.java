package com.veltazo.model;

/**
 * A width and height in pixels (screen size, a fitted page size).
 */
public class PageSize {

    public int width;
    public int height;

    public PageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
