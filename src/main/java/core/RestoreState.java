/*
 * What ListActivity saved before it was destroyed: the folder, its storage kind, the list position
 * and the host key, read back in onCreate for the first load.
 */
package core;

public class RestoreState {
    public String url;
    public int storage;
    public int position;
    public int hostKey;
}
