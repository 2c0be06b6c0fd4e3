package item;

/**
 * Per-reader state kept across configuration changes: a mode and whether a layout pass for a
 * new configuration is still pending.
 */
public class ConfigState {
    public int mode;
    public boolean pendingLayout;
}
