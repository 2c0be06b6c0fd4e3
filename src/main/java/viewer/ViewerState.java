/*
 * The saved network host each storage kind browses: SMB v1 (storage 2), SMB v2/3 (storage 5)
 * and FTP (storage 3, conn). Selecting a host makes its
 * login the one AppConfig hands to the file tools.
 */
package viewer;

import android.content.Context;
import android.database.Cursor;

import appcore.AppContextHolder;

import com.veltazo.init.AppConfig;

import fileops.DbHelper;

import java.io.IOException;
import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;

import model.ConnInfo;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class ViewerState {

    private static ViewerState instance;

    /** The FTP host being browsed (storage 3). */
    public Object conn = new ConnInfo();
    /** The FTP host entry the current paths belong to; the list keeps its asyncMode with conn's. */
    public ConnInfo currentHost = new ConnInfo();
    public ConnInfo smb1Host = new ConnInfo();
    public ConnInfo smb2Host = new ConnInfo();
    public CIFSContext smb1Auth;
    public CIFSContext smb2Auth;
    /** Sort order of the list when the FTP host was selected. */
    public String sortOrder;

    public static synchronized ViewerState getInstance() {
        if (instance == null) {
            instance = new ViewerState();
        }
        return instance;
    }

    public ConnInfo getSmb1Host() {
        return smb1Host;
    }

    public ConnInfo getSmb2Host() {
        return smb2Host;
    }

    public ConnInfo getCurrentHost() {
        return currentHost;
    }

    public void selectSmb1(int seq) {
        smb1Host = loadHost(seq);
        smb1Auth = login(smb1Host);
        AppConfig.getInstance().setSmbAuth(smb1Auth);
    }

    public void selectSmb2(int seq) {
        smb2Host = loadHost(seq);
        smb2Auth = login(smb2Host);
        AppConfig.getInstance().setSmbAuth(smb2Auth);
    }

    public CIFSContext openSmb1(int seq) {
        if (smb1Host.seq != seq || smb1Auth == null) {
            selectSmb1(seq);
        }
        return smb1Auth;
    }

    public CIFSContext openSmb2(int seq) {
        if (smb2Host.seq != seq || smb2Auth == null) {
            selectSmb2(seq);
        }
        return smb2Auth;
    }

    /** A different host drops the primary client's connection, so refreshHost logs in anew. */
    public void selectHost(int seq, String sortOrder) {
        this.sortOrder = sortOrder;
        if (((ConnInfo) conn).seq != seq) {
            disconnect();
        }
        conn = loadHost(seq);
    }

    public void selectHostPath(int seq, String sortOrder) {
        this.sortOrder = sortOrder;
        currentHost = loadHost(seq);
    }

    /** Logs the primary FTP client in to conn's host unless a NOOP still answers; failures are only logged. */
    public FTPClient refreshHost() {
        ConnInfo info = (ConnInfo) conn;
        FTPClient client = AppConfig.getInstance().getPrimaryClient();
        if (client.isConnected()) {
            try {
                if (client.sendNoOp()) {
                    return client;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            disconnect();
        }
        if (info.encoding == 1) {
            client.setControlEncoding("UTF-8");
        } else {
            client.setAutodetectUTF8(true);
        }
        try {
            client.connect(info.address, info.port > 0 ? info.port : 21);
            client.login(info.user.isEmpty() ? "anonymous" : info.user, info.password);
            if (info.mode == 1) {
                client.enterLocalPassiveMode();
            }
            client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            client.setFileType(FTP.BINARY_FILE_TYPE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return client;
    }

    public void disconnect() {
        FTPClient client = AppConfig.getInstance().getPrimaryClient();
        if (client.isConnected()) {
            try {
                client.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The host's SMB context with its login: SMB1 only, or SMB 2.02 to 3.1.1 for storage 5 (SMB v2,3). */
    private static CIFSContext login(ConnInfo host) {
        Properties props = new Properties();
        props.setProperty("jcifs.smb.client.minVersion", host.storage == 5 ? "SMB202" : "SMB1");
        props.setProperty("jcifs.smb.client.maxVersion", host.storage == 5 ? "SMB311" : "SMB1");
        CIFSContext context;
        try {
            context = new BaseContext(new PropertyConfiguration(props));
        } catch (CIFSException e) {
            throw new IllegalStateException(e);
        }
        if (host.user.isEmpty()) {
            return context.withAnonymousCredentials();
        }
        return context.withCredentials(new NtlmPasswordAuthenticator(null, host.user, host.password));
    }

    /** Reads TB_HOSTCONN row seq; rootPath is the folder above the start folder. */
    public static ConnInfo loadHost(int seq) {
        ConnInfo info = new ConnInfo();
        Context context = AppContextHolder.appContext;
        if (context == null) {
            return info;
        }
        DbHelper dbHelper = DbHelper.openHosts(context, false);
        Cursor cursor = dbHelper.db.query(false, "TB_HOSTCONN",
                new String[]{"SEQ", "STORAGE", "HOSTNM", "HOSTIP", "HOSTPORT", "MODE", "USERID", "PASSWD", "ENCODING",
                "ASYNCYN", "SINGLE", "THUMB", "SHORTCUT", "REMARK"}, "SEQ = ?", new String[]{String.valueOf(seq)},
                null, null, null, null);
        if (cursor.moveToFirst()) {
            info.seq = cursor.getInt(0);
            info.storage = cursor.getInt(1);
            info.name = cursor.getString(2);
            info.address = cursor.getString(3);
            info.port = cursor.getInt(4);
            info.mode = cursor.getInt(5);
            info.user = cursor.isNull(6) ? "" : cursor.getString(6);
            info.password = cursor.isNull(7) ? "" : cursor.getString(7);
            info.encoding = cursor.getInt(8);
            info.asyncMode = cursor.getInt(9);
            info.single = cursor.getInt(10);
            info.thumbMode = cursor.getInt(11);
            info.shortcut = cursor.getInt(12);
            info.remark = cursor.isNull(13) ? "" : cursor.getString(13);
            info.rootPath = info.storage == 3 ? "" : rootPath(info.storage, info.address);
        }
        cursor.close();
        dbHelper.close();
        return info;
    }

    /** "/" for FTP; for SMB "smb://" plus the address up to its last "/". */
    public static String rootPath(int storage, String address) {
        if (storage == 3) {
            return "/";
        }
        int slash = address.lastIndexOf("/");
        return "smb://" + (slash > 0 ? address.substring(0, slash) + "/" : address + "/");
    }
}
