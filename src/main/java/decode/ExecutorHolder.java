package decode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The single worker that decodes animated pages with ImageDecoder (API 28+), together with the
 * callback that receives its results. onDestroy shuts the executor down.
 */
public class ExecutorHolder {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Object callback;

    public ExecutorHolder(Object callback) {
        this.callback = callback;
    }
}
