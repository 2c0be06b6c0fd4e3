package imgviewer;

import android.view.View;

/**
 * Click listener of the page-button wall. The wall only has to take the click, so that a touch
 * near the page buttons never reaches the page underneath; the click itself does nothing.
 */
public class WallClickListener implements View.OnClickListener {
    public WallClickListener() {
    }

    @Override
    public void onClick(View view) {
    }
}
