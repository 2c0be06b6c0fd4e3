/*
 * One row of the host tab: Recent, Device, a storage volume or a saved host (TB_HOSTCONN), with
 * its icon, title, storage kind and start path. recentName is the book Recent points at.
 */
package model;

public class HostItem {
    public int hostKey = -1;
    public int iconRes;
    public String title = "";
    public int storage = 1;
    public String path = "";
    public String recentName = "";
    public String remark = "";
}
