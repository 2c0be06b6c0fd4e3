/*
 * Builds the two icon rows once in the constructor and stores most buttons in ImgActivity fields.
 * The same LinearLayout instances are handed to the ViewPager on every instantiateItem. Each
 * button click goes to onAction with its index 0 to 9. Rotation and lock work with no pages
 * loaded, while the others need pages and a controller and read the current page's number from
 * displayPages first. updateIcons redraws every icon from the activity's state and runs after most
 * actions.
 */
package imgviewer;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;
import com.veltazo.widget.PaddingDialog;

import pager.PagerView;

/**
 * Adapter of the reader's icon-menu pager under the toolbar: page 0 direction, rotation, lock,
 * page layout and padding; page 1 auto-crop, zoom lock, filters, bookmarks and gallery. Changes
 * are saved to the "system" preferences.
 */
public class TopMenuAdapter extends PagerAdapter {
    public final ImgActivity activity;
    public final LinearLayout[] pages = new LinearLayout[2];
    /**
     * The gallery button is the only one kept here rather than on the activity.
     */
    public final ImageButton galleryButton;

    public TopMenuAdapter(ImgActivity activity) {
        this.activity = activity;
        pages[0] = newPage();
        pages[1] = newPage();
        // Button indices double as action codes for onAction, so the order here fixes which icon
        // runs which action.
        activity.directionButton = addButton(pages[0], 0);
        activity.rotationButton = addButton(pages[0], 1);
        activity.lockButton = addButton(pages[0], 2);
        activity.pageLayoutButton = addButton(pages[0], 3);
        activity.paddingButton = addButton(pages[0], 4);
        activity.cropButton = addButton(pages[1], 5);
        activity.scaleLockButton = addButton(pages[1], 6);
        activity.filterButton = addButton(pages[1], 7);
        activity.bookmarkButton = addButton(pages[1], 8);
        galleryButton = addButton(pages[1], 9);
        activity.cropButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The crop editor opens on long press only with pages loaded; otherwise returning
                // false leaves the press unhandled.
                if (!TopMenuAdapter.this.activity.hasPages()) {
                    return false;
                }
                TopMenuAdapter.this.activity.openCropActivity();
                return true;
            }
        });
        // A long press opens the padding dialog; the pages follow its flag and ratio.
        activity.paddingButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final ImgActivity a = TopMenuAdapter.this.activity;
                new PaddingDialog(a, a.paddingEnabled, a.paddingRatio, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        // The dialog returns its result in the message's data bundle under the
                        // same keys as the saved preferences. These values are set on the activity
                        // but not written to preferences here.
                        a.paddingEnabled = message.getData().getBoolean("set_img_padding_yn");
                        a.paddingRatio = message.getData().getFloat("set_img_padding_ratio");
                        ImgRunnable.applyPadding(a);
                        updateIcons();
                    }
                });
                return true;
            }
        });
        updateIcons();
    }

    public LinearLayout newPage() {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.HORIZONTAL);
        return page;
    }

    public ImageButton addButton(LinearLayout page, final int action) {
        ImageButton button = new ImageButton(activity);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAction(action);
            }
        });
        // Zero width with weight 1 splits each row into equal button widths, so five buttons each
        // take a fifth.
        page.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
        return button;
    }

    public void updateIcons() {
        ImgActivity a = activity;
        int direction;
        if (a.pagerMode) {
            // The direction icon reflects three modes times two reading directions, matching the
            // six steps of changeDirection.
            direction = a.readLeftToRight ? a.iconPagerRight : a.iconPagerLeft;
        } else if (a.verticalScroll) {
            direction = a.readLeftToRight ? a.iconScrollVertRight : a.iconScrollVertLeft;
        } else {
            direction = a.readLeftToRight ? a.iconScrollHoriRight : a.iconScrollHoriLeft;
        }
        a.directionButton.setImageResource(direction);
        a.rotationButton.setImageResource(a.iconScreenRotation);
        a.lockButton.setImageResource(a.orientLock ? a.iconLockOn : a.iconLockOff);
        // Settings 1, 2 and 3 select the icons named 1, 2 and Auto; 0 or any other value shows the
        // Off icon.
        int layoutSetting = a.settings.prefs.getInt("set_img_pagemode_default", 0);
        int layoutIcon = layoutSetting == 1 ? a.iconPageLayout1 : layoutSetting == 2 ? a.iconPageLayout2
                : layoutSetting == 3 ? a.iconPageLayoutAuto : a.iconPageLayoutOff;
        a.pageLayoutButton.setImageResource(layoutIcon);
        a.paddingButton.setImageResource(a.paddingEnabled ? a.iconPaddingOn : a.iconPaddingOff);
        a.cropButton.setImageResource(a.autoCropEnabled ? a.iconCropOn : a.iconCropOff);
        a.scaleLockButton.setImageResource(a.scaleLocked ? a.iconScalePinOn : a.iconScalePinOff);
        boolean filtered = a.filterGray || a.filterContrast || a.filterUpscale || a.filterSharp || a.filterInvert || a.filterNight;
        a.filterButton.setImageResource(filtered ? a.iconFilterOn : a.iconFilterOff);
        a.bookmarkButton.setImageResource(R.drawable.ic_img_bookmark);
        galleryButton.setImageResource(R.drawable.ic_img_gallery);
    }

    public void notifyChanged() {
        updateIcons();
        notifyDataSetChanged();
    }

    public void onAction(int action) {
        ImgActivity a = activity;
        SharedPreferences.Editor editor = a.settings.editor;
        if (action == 1) {
            a.orientSensor = false;
            // Rotation toggles currentOrientation between 1 and 2 and turns off sensor mode so the
            // fixed orientation applies; neither change is saved.
            a.currentOrientation = a.currentOrientation == 1 ? 2 : 1;
            SettingCallback.applyOrientation(a);
            return;
        }
        if (action == 2) {
            a.orientLock = !a.orientLock;
            editor.putBoolean("set_img_orient_sensor_lock", a.orientLock);
            editor.apply();
            // Locking pins the current orientation; unlocking reapplies the sensor or fixed
            // orientation.
            if (a.orientLock) {
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                SettingCallback.applyOrientation(a);
            }
            updateIcons();
            return;
        }
        // Actions 0 and 3 to 9 need loaded pages and a controller; without them the click does
        // nothing and icons are not redrawn.
        if (!a.hasPages() || a.pagerController == null) {
            return;
        }
        int current = ((PagerView) a.pagerView).getCurrentItem();
        // Key 100 of the current display entry gives the page number kept across the change;
        // action 0 also reads key 106 as the spread.
        int pageNo = (Integer) a.displayPages.getValue(current, 100);
        switch (action) {
            case 0:
                changeDirection(pageNo, (Integer) a.displayPages.getValue(current, 106));
                break;
            case 3: {
                // The layout setting cycles 0, 1, 2, 3, 0. For 3 the active mode comes from
                // orientation: 1 in portrait and 2 otherwise, so auto in landscape uses 2.
                int layoutSetting = (a.settings.prefs.getInt("set_img_pagemode_default", 0) + 1) % 4;
                editor.putInt("set_img_pagemode_default", layoutSetting);
                editor.apply();
                a.pageMode = layoutSetting == 3 ? (a.currentOrientation == 1 ? 1 : 2) : layoutSetting;
                // The current page is shown again so the new layout takes effect around it.
                ImgActivity.showPage(a, pageNo);
                break;
            }
            case 4:
                a.paddingEnabled = !a.paddingEnabled;
                editor.putBoolean("set_img_padding_yn", a.paddingEnabled);
                editor.apply();
                ImgRunnable.applyPadding(a);
                break;
            case 5:
                a.autoCropEnabled = !a.autoCropEnabled;
                editor.putBoolean("set_img_crop_auto", a.autoCropEnabled);
                editor.apply();
                // process() reads autoCropEnabled during decoding, so the pages are refreshed to
                // pass through the crop step again.
                a.pagerController.refresh();
                break;
            case 6:
                a.setScaleLock(!a.scaleLocked);
                break;
            case 7:
                a.showFilterDialog();
                break;
            case 8:
                a.showBookmarkList();
                break;
            case 9:
                // The gallery toggles, and its fragment is refreshed each time it is shown.
                if (a.galleryLayout.getVisibility() == View.VISIBLE) {
                    a.galleryLayout.setVisibility(View.GONE);
                } else {
                    a.galleryLayout.setVisibility(View.VISIBLE);
                    a.getGalleryFragment().refresh();
                }
                break;
            default:
                break;
        }
        updateIcons();
    }

    /** Steps pager, horizontal scroll, vertical scroll, each left to right then right to left. */
    public void changeDirection(int pageNo, int spread) {
        ImgActivity a = activity;
        // Steps 0-1 are pager, 2-3 horizontal scroll and 4-5 vertical scroll, with odd steps right
        // to left. Vertical left to right is step 4 and advances to 5, and 5 wraps to pager at 0.
        int step = (a.pagerMode ? 0 : a.verticalScroll ? 4 : 2) + (a.readLeftToRight ? 0 : 1);
        step = (step + 1) % 6;
        a.pagerMode = step < 2;
        a.verticalScroll = step >= 4;
        a.readLeftToRight = step % 2 == 0;
        SharedPreferences.Editor editor = a.settings.editor;
        // The scroll key stores the inverse of pagerMode.
        editor.putBoolean("set_img_page_direction_scroll", !a.pagerMode);
        editor.putBoolean("set_img_page_direction_vertical", a.verticalScroll);
        editor.putBoolean("set_img_page_direction_right", a.readLeftToRight);
        editor.apply();
        ((PagerView) a.pagerView).release();
        // The old pager view is released before a new one is set up for the mode. Pages are then
        // reattached at the same page number and spread with offset 0.
        a.setupPagerView(a.pagerMode);
        ImgRunnable.attachPages(a, pageNo, spread, 0.0F);
        a.applyRotation(a.readLeftToRight);
        a.setupPageButtons();
        a.pageButtonBlock.setVisibility(a.pageButtonsEnabled && !a.controlsVisible ? View.VISIBLE : View.GONE);
        a.invalidateOptionsMenu();
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = pages[position];
        // The same page views are reused across instantiations, so a page still attached to an old
        // container is detached first; addView throws for a child that already has a parent.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
