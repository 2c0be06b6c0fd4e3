/*
 * One FTP read for ListActivity's async-read probe, over the client that lists the host; the
 * transfer is aborted after the first byte so the client can list again.
 */
package remote;

import org.apache.commons.net.ftp.FTPClient;

import java.io.IOException;
import java.io.InputStream;

public class RemoteClient {
    public final FTPClient client;

    public RemoteClient(FTPClient client) {
        this.client = client;
    }

    /** True when the client is connected and can enter the file's folder. */
    public boolean connect(String parentPath, String path, String name) {
        try {
            return client.isConnected() && client.changeWorkingDirectory(parentPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public InputStream retrieveStream(String path) throws IOException {
        client.setFileType(FTPClient.BINARY_FILE_TYPE);
        return client.retrieveFileStream(path);
    }

    /** Stops the running transfer; the kind is the caller's reason code. */
    public void cancel(int kind) {
        try {
            client.abort();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void finish() {
        try {
            client.completePendingCommand();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
