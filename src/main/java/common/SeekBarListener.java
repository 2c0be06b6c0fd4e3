/*
 * Handles the reader's seek bars by kind. The zoom bar mirrors its value as a percent, and the
 * page bar updates its label while dragged, then jumps to the chosen page when released.
 */
package common;

import android.widget.SeekBar;

import com.veltazo.comicscreen.ImgActivity;

/**
 * Seek bars of the reader by kind: 3 the page bar (progress is key 101; jumps on release), 1 the
 * double-tap zoom bar.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final Object owner;
    public final int kind;

    public SeekBarListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shows the zoom value as a percent, e.g. progress 150 shows "150%".
        if (kind == 1) {
            ((dialog.OptionDialog) owner).valueText.setText(progress + "%");
            return;
        }
        // Only user drags relabel; progress counts from 0, so progress 4 of 20 pages shows " 5 /
        // 20 ".
        if (kind == 3 && fromUser) {
            ImgActivity activity = (ImgActivity) owner;
            activity.pageNumberText.setText(" " + (progress + 1) + " / " + activity.basePages.size() + " ");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (kind != 3) {
            return;
        }
        ImgActivity activity = (ImgActivity) owner;
        int progress = seekBar.getProgress();
        // Ignores a release when no pages are loaded or the progress is out of the list's range.
        if (!activity.hasPages() || progress < 0 || progress >= activity.basePages.size()) {
            return;
        }
        // Key 101 gives the bar position; key 100 gives the page number that showPage needs.
        int pageNo = (Integer) activity.basePages.getValue(progress, 100);
        ImgActivity.showPage(activity, pageNo);
    }
}
