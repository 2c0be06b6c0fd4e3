package com.veltazo.compression.io;

import net.lingala.zip4j.unzip.UnzipEngine;

import java.io.InputStream;

/**
 * Base stream that has no unzip engine and yields zero for single reads and availability unless
 * overridden.
 */
public abstract class PlainInputStream extends InputStream {

    public UnzipEngine getUnzipEngine() {
        return null;
    }

    @Override
    public int read() {
        return 0;
    }

    @Override
    public int available() {
        return 0;
    }
}
