package com.veltazo.compression.io;

import c.a.a.f.l;

public class ZipExtractor extends c.a.a.f.f {

    @Override
    public void a(l zipModel, String outputPath, c.a.a.f.h unzipParameters, String password,
                  c.a.a.g.a_2 progressMonitor, boolean runInThread) {
        // Every failure, checked or not, leaves this method through sneakyThrow without a throws
        // clause.
        try {
            if (zipModel == null)
                throw new c.a.a.d.a_2("input zipModel is null");

            // The output path is checked before any extraction work starts.
            if (!c.a.a.i.c_2.b(outputPath))
                throw new c.a.a.d.a_2("Invalid output path");

            Unzipper extractor = new Unzipper(zipModel);
            extractor.extractFile(this, outputPath, unzipParameters, password, progressMonitor, runInThread);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
