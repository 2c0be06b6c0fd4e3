/*
 * Gives CropActivity its screen offsets: the page area starts below the status bar, at the left
 * edge.
 */
package unnamed;

import android.content.Context;

public class SettingsProvider {

    public static CropSettings loadCropSettings(Context context) {
        int yOffset = 0;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            yOffset = context.getResources().getDimensionPixelSize(id);
        }
        return new CropSettings(0, yOffset);
    }
}
