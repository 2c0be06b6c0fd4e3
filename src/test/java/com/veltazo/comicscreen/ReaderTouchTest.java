/*
 * Opens the image reader on generated folders of pages and drives it with synthetic taps, pinches
 * and button clicks, checking zoom scale, padding width, auto and manual crop, the page-button
 * preview and page numbering in vertical scroll mode. Each test sets its preferences with setting
 * before read builds the reader from a view intent, so settings must come first. The qualifiers
 * fix a 1080x1920 dp window, on which the tap points, with 540, 960 at the centre, and the
 * expected padding width depend.
 */
package com.veltazo.comicscreen;

import static com.veltazo.comicscreen.ImgActivityTest.layout;
import static com.veltazo.comicscreen.ImgActivityTest.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.veltazo.widget.ImagePhotoView;
import com.veltazo.widget.ImageRecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import pager.PagerView;

/** The reader's page touches and page settings: double-tap zoom, padding, crop, the vertical label. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1080dp-h1920dp")
public class ReaderTouchTest {
    /**
     * read always creates a folder named book, so each test can call read only once.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void newProcess() {
        // Set before each test, as each gets its own application object.
        appcore.AppContextHolder.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Unlike a plain idle, idleFor advances the clock 20 ms each round, so delayed messages such
     * as animation frames and gesture timeouts run; the last idle flushes what is left before the
     * final check.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    /** A folder of pages (white around a dark block inset by border), opened with "open with" at its first. */
    private ImgActivity read(int pages, int size, int border) throws Exception {
        // Each page is size*2 by size*3: with size 300 and border 150 it is 600x900 with a dark
        // 300x600 block, so a crop to content gives width 300 and height 600, as the crop test
        // expects.
        File dir = temp.newFolder("book");
        for (int i = pages; i >= 1; i--) {
            Bitmap bitmap = Bitmap.createBitmap(size * 2, size * 3, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setColor(0xFF336699);
            new Canvas(bitmap).drawRect(border, border, size * 2 - border, size * 3 - border, paint);
            FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        // A view intent for the first page's file, with the reader set as its explicit target.
        ImgActivity reader = Robolectric.buildActivity(ImgActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.fromFile(new File(dir, "p1.png"))).setClass(RuntimeEnvironment.getApplication(), ImgActivity.class)).setup().get();
        // Laid out once so the reader can load pages, then again once pageCount is set so the page
        // views get their size.
        layout(reader);
        waitFor(() -> reader.pageCount > 0);
        layout(reader);
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    /** A finger's taps on the window at (x, y), 150 ms apart; the looper runs after the last. */
    private static void taps(android.app.Activity activity, float x, float y, int count) {
        // Each tap is a down and an up 50 ms later, and downs are 150 ms apart, within the
        // platform's default double-tap timeout, so two taps make a double tap.
        View decor = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < count; i++) {
            long down = now + i * 150;
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(down, action == MotionEvent.ACTION_DOWN ? down : down + 50, action, x, y, 0);
                decor.dispatchTouchEvent(event);
                event.recycle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Taps the view's centre in window coordinates, then lays the window out again so any
        // change the tap made is measured.
        taps((android.app.Activity) view.getContext(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 1);
        layout((android.app.Activity) view.getContext());
    }

    private static ImagePhotoView page(ImgActivity reader) {
        // The first page's view, tagged 0 by the reader.
        return (ImagePhotoView) reader.pagerView.findViewWithTag(0);
    }

    private static int width(ImgActivity reader) {
        // Zero until the page view and its drawable exist, so waits can poll without a null check.
        return page(reader) == null || page(reader).getDrawable() == null ? 0 : page(reader).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void aDoubleTapZoomsThePageToFitAndASecondReturnsIt() throws Exception {
        setting("set_img_doubleTap_mode", 1);
        ImgActivity reader = read(1, 30, 0);
        waitFor(() -> page(reader).getDrawable() != null);
        taps(reader, 540, 960, 2);
        waitFor(() -> page(reader).getScale() > 1.1f);
        taps(reader, 540, 960, 2);
        waitFor(() -> Math.abs(page(reader).getScale() - 1f) < 0.01f);
    }

    @Test
    public void thePaddingDialogInsetsThePage() throws Exception {
        ImgActivity reader = read(2, 30, 0);
        // A long click opens the padding dialog; the checkbox turns padding on and the seek bar
        // goes to 100 before saving.
        reader.paddingButton.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.pop_padding_chk).performClick();
        ((SeekBar) dialog.findViewById(R.id.pop_padding_seek)).setProgress(100);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(reader);
        // 972 is 108 pixels narrower than the 1080-wide window.
        assertEquals(972, reader.pagerView.findViewWithTag(100000000).getWidth());
    }

    @Test
    public void aPageCroppedToItsContentShowsCroppedInTheReader() throws Exception {
        // The page is first 600 wide; auto-crop brings it under 320, and turning it off restores
        // 600.
        ImgActivity reader = read(1, 300, 150);
        waitFor(() -> width(reader) == 600);
        reader.cropButton.performClick(); // auto-crop on, then off
        waitFor(() -> width(reader) > 0 && width(reader) < 320);
        reader.cropButton.performClick();
        waitFor(() -> width(reader) == 600);
        // A long click starts the crop screen for a result; the result is later handed back with
        // receiveResult, just as the system would deliver it.
        reader.cropButton.performLongClick();
        Intent open = shadowOf(reader).getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, open).setup().get();
        layout(crop);
        // Waits until bttn4 has a listener before the three button clicks.
        waitFor(() -> crop.bttn4.hasOnClickListeners());
        layout(crop);
        crop.bttn1.performClick();
        crop.bttn2.performClick();
        crop.bttn4.performClick();
        assertTrue(crop.isFinishing());
        shadowOf(reader).receiveResult(open, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(() -> width(reader) > 0 && width(reader) < 320);
        // The manually cropped page keeps the 600-pixel height of the dark block, within 6 pixels.
        assertEquals(600, page(reader).getDrawable().getIntrinsicHeight(), 6);
    }

    @Test
    public void thePageButtonDialogShowsOnePreviewOfTheChosenType() throws Exception {
        ImgActivity reader = read(1, 30, 0);
        // The page-button menu item opens the dialog whose preview group is checked after each
        // type.
        reader.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_img_softbtn));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        android.view.ViewGroup preview = dialog.findViewById(R.id.pop_pagebtn_layout_btn);
        // Type0 comes last, so switching back from another type must also leave exactly one
        // preview child.
        for (int type : new int[]{R.id.pop_pagebtn_rdo_type1, R.id.pop_pagebtn_rdo_type2, R.id.pop_pagebtn_rdo_type3, R.id.pop_pagebtn_rdo_type0}) {
            dialog.findViewById(type).performClick();
            assertEquals(1, preview.getChildCount());
        }
    }

    @Test
    public void aPinchOnTheScrollListRightAfterTheCropToggleZoomsIt() throws Exception {
        // Scroll mode, with the crop toggle pressed just before the pinch while the pages still
        // wait to be bound again.
        setting("set_img_page_direction_scroll", true);
        ImgActivity reader = read(1, 30, 0);
        ImageRecyclerView list = (ImageRecyclerView) reader.pagerView;
        reader.cropButton.performClick(); // the pages are bound again at the next layout
        long now = SystemClock.uptimeMillis();
        // Each step is action, pointer count, then y of pointers 0 and 1, with both at x 540: one
        // finger goes down at 700, a second at 900, and the moves spread them to 600/1000,
        // 400/1200 and 200/1400, widening the span from 200 to 1200.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 1, 700, 900}, {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 700, 900},
                {MotionEvent.ACTION_MOVE, 2, 600, 1000}, {MotionEvent.ACTION_MOVE, 2, 400, 1200}, {MotionEvent.ACTION_MOVE, 2, 200, 1400}};
        for (int i = 0; i < steps.length; i++) {
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[steps[i][1]];
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[steps[i][1]];
            for (int p = 0; p < ids.length; p++) {
                ids[p] = new MotionEvent.PointerProperties();
                ids[p].id = p;
                at[p] = new MotionEvent.PointerCoords();
                at[p].x = 540;
                at[p].y = steps[i][2 + p];
            }
            // Events are 20 ms apart and share one down time, so the list sees a single gesture.
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, steps[i][0], ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        assertTrue(list.getCurrentScale() > 1f);
    }

    @Test
    public void verticalScrollBackWithMinusFollowsThePageShown() throws Exception {
        setting("set_img_page_direction_scroll", true);
        setting("set_img_page_direction_vertical", true);
        ImgActivity reader = read(4, 30, 0);
        taps(reader, 540, 960, 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        layout(reader);
        // Six plus taps can take the view no further than the last index, 3; the minus tap after
        // them must leave it below 3.
        for (int i = 0; i < 6; i++) {
            tap(reader.plusButtonView);
        }
        tap(reader.minusButtonView);
        int shown = ((PagerView) reader.pagerView).getCurrentItem();
        assertTrue(shown < 3);
        // The label is 1-based, so the page at index shown must read shown + 1 out of 4.
        reader.toggleControls(shown, Boolean.TRUE);
        assertEquals((shown + 1) + " / 4", reader.pageNumberText.getText().toString().trim());
    }
}
