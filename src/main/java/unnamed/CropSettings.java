/*
 * The screen offsets CropActivity keeps (xoff, yoff): where the page area starts on the screen.
 */
package unnamed;

public class CropSettings {
    public int xOffset;
    public int yOffset;

    public CropSettings(int xOffset, int yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }
}
