/*
 * Decode limits published by the first pager draw: the canvas's largest bitmap side (at least
 * 2048) and the size limit built from it.
 */
package vd;

import d2.SizeLimit;

public class BitmapConfig {
    public static SizeLimit sizeLimit = new SizeLimit(2048, 2048, 4);
    public static int maxSize = 2048;
}
