/*
 * One saved network host (a TB_HOSTCONN row) while the list browses it. ASYNCYN: 0 unknown,
 * 1 async reads work, 2 timed out.
 */
package model;

public class ConnInfo {
    public int seq = -1;
    public int storage;
    public String name = "";
    public String address = "";
    public int port;
    public int mode;
    public String user = "";
    public String password = "";
    public int encoding;
    public int asyncMode;
    public int single;
    public int thumbMode = 1;
    public int shortcut;
    public String remark = "";
    /** "smb://host/share/" for SMB, "/" or the start folder for FTP. */
    public String rootPath = "";
}
