/*
 * The theme colours a file-list row is drawn with, read once per list load and shared by every
 * ListItem of that load.
 */
package style;

public class ItemColors {
    public int primary;
    public int secondary;
    public int accent;
    public int divider;
    public int kind;

    public ItemColors(int primary, int secondary, int accent, int divider, int kind) {
        this.primary = primary;
        this.secondary = secondary;
        this.accent = accent;
        this.divider = divider;
        this.kind = kind;
    }
}
