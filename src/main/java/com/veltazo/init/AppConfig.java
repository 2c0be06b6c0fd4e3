package com.veltazo.init;

import jcifs.CIFSContext;
import jcifs.context.SingletonContext;

import org.apache.commons.net.ftp.FTPClient;

import java.io.IOException;

/**
 * Shared network-storage state: the FTP clients for listing and for reading a book, the SMB
 * context with its credentials (anonymous until a host sets it) and the read buffer size.
 */
public class AppConfig {

    private static AppConfig instance;

    private FTPClient primaryClient;
    private FTPClient secondaryClient;
    private CIFSContext smbAuth;
    private CIFSContext smbListAuth;
    private final Settings settings = new Settings();

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public synchronized FTPClient getPrimaryClient() {
        if (primaryClient == null) {
            primaryClient = new FTPClient();
            primaryClient.setConnectTimeout(10000);
            primaryClient.setDataTimeout(30000);
            primaryClient.setDefaultTimeout(5000);
        }
        return primaryClient;
    }

    /** Client for reading a book, so a long read does not block the listing client. */
    public synchronized FTPClient getSecondaryClient() {
        if (secondaryClient == null) {
            secondaryClient = new FTPClient();
            secondaryClient.setConnectTimeout(8000);
            secondaryClient.setDataTimeout(8000);
            secondaryClient.setDefaultTimeout(8000);
        }
        return secondaryClient;
    }

    /** Closes the secondary client's connection once a read is done; the next get starts afresh. */
    public synchronized void releaseStorageSource() {
        if (secondaryClient != null) {
            try {
                secondaryClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            secondaryClient = null;
        }
    }

    public synchronized CIFSContext getSmbAuth() {
        if (smbAuth == null) {
            smbAuth = SingletonContext.getInstance().withAnonymousCredentials();
        }
        return smbAuth;
    }

    public synchronized void setSmbAuth(CIFSContext auth) {
        smbAuth = auth;
    }

    /** For listing an SMB book's folder; always anonymous, as nothing sets it. */
    public synchronized CIFSContext getSmbListAuth() {
        if (smbListAuth == null) {
            smbListAuth = SingletonContext.getInstance().withAnonymousCredentials();
        }
        return smbListAuth;
    }

    private final com.veltazo.model.ShareSettings shareSettings = new com.veltazo.model.ShareSettings();

    /** The share root of the network host being browsed ("/" until a host sets it). */
    public com.veltazo.model.ShareSettings getShareSettings() {
        return shareSettings;
    }

    public Settings getSettings() {
        return settings;
    }

    public static class Settings {
        private int bufferSize = 2048;

        public int getBufferSize() {
            return bufferSize;
        }
    }
}
