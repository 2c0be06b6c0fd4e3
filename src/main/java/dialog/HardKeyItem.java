package dialog;

/**
 * One hardware-key binding of the reader's key dialog: the key code and its action kind,
 * 1 next page, 2 previous page, 3 forward, 4 back, 5 next file (hardbtn_keymap_array index).
 */
public class HardKeyItem {
    public final int keyCode;
    public final int kind;

    public HardKeyItem(int keyCode, int kind) {
        this.keyCode = keyCode;
        this.kind = kind;
    }
}
