/*
 * A zip4j file header that extracts itself: it checks the model and the output folder, then hands
 * itself to an Unzip built on that model. Any failure, checked ZipExceptions included, leaves the
 * method unchecked.
 */
package com.veltazo.compression.io;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.UnzipParameters;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.unzip.Unzip;
import net.lingala.zip4j.util.Zip4jUtil;

public class ZipExtractor extends FileHeader {

    @Override
    public void extractFile(ZipModel zipModel, String outputPath, UnzipParameters unzipParameters, String newFileName,
                  ProgressMonitor progressMonitor, boolean runInThread) {
        try {
            if (zipModel == null)
                throw new ZipException("input zipModel is null");

            if (!Zip4jUtil.checkOutputFolder(outputPath))
                throw new ZipException("Invalid output path");

            Unzip extractor = new Unzip(zipModel);
            extractor.extractFile(this, outputPath, unzipParameters, newFileName, progressMonitor, runInThread);
        } catch (Throwable t) {
            // The original throwable propagates unchanged, so a ZipException still reaches callers
            // even though the signature declares none. The throw statement only satisfies the
            // compiler, because sneakyThrow never returns.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
