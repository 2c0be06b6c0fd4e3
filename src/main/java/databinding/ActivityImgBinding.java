/*
 * Inflates activity_img without a parent and looks up each view once by id into final fields. Each
 * view is cast to the type the reader expects, so a view of another type fails with
 * ClassCastException at construction rather than later. The included bottom and next blocks are
 * resolved inside their own roots by the nested Bottom and NextLayout holders, which the outer
 * constructor builds after its own lookups. inflate is the only way to create an instance.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.tabs.TabLayout;
import com.veltazo.comicscreen.R;
import com.veltazo.widget.ImageRecyclerView;
import com.veltazo.widget.ImageSeekBar;
import com.veltazo.widget.ImageToolbar;
import com.veltazo.widget.ImageViewPager;
import com.veltazo.widget.LinearAdLayout;
import com.veltazo.widget.LoadingProgressBar;
import com.veltazo.widget.MenuViewPager;

/**
 * The views of the reader layout activity_img under the names ImgActivity reads; the included
 * blocks item_img_bottom and item_img_next have their own holders.
 */
public final class ActivityImgBinding {
    /**
     * The inflated layout root; frameLayout refers to the same object.
     */
    public final FrameLayout root;
    public final ImageToolbar toolbar;
    public final LoadingProgressBar toolbarProgress;
    public final ProgressBar toolbarProgressH;
    public final LinearLayout toolbarLayout;
    public final TabLayout menuIndicator;
    public final TextView menuTutorialMsg;
    public final FrameLayout frameLayout;
    public final FrameLayout softLayout;
    public final FrameLayout motionLayout;
    public final Button btnMenu;
    public final FrameLayout btnLayout;
    public final MenuViewPager topMenu;
    public final LinearLayout layout2;
    public final FrameLayout pagerLayout;
    public final ImageRecyclerView recycler;
    public final ImageViewPager viewPager;
    public final Bottom bottom;
    public final NextLayout nextLayout;

    /**
     * Private, so every instance comes from inflate with a freshly inflated view tree.
     */
    private ActivityImgBinding(FrameLayout root) {
        this.root = root;
        toolbar = (ImageToolbar) root.findViewById(R.id.toolbar);
        toolbarProgress = (LoadingProgressBar) root.findViewById(R.id.toolbar_progress);
        toolbarProgressH = (ProgressBar) root.findViewById(R.id.toolbar_progress_h);
        toolbarLayout = (LinearLayout) root.findViewById(R.id.img_toolbar_layout);
        menuIndicator = (TabLayout) root.findViewById(R.id.img_menu_indicator);
        menuTutorialMsg = (TextView) root.findViewById(R.id.img_menu_tutorial_msg);
        // Not a lookup: it is root again, kept under a second name.
        frameLayout = root;
        softLayout = (FrameLayout) root.findViewById(R.id.img_soft_layout);
        motionLayout = (FrameLayout) root.findViewById(R.id.img_motion_layout);
        btnMenu = (Button) root.findViewById(R.id.img_btn_menu);
        btnLayout = (FrameLayout) root.findViewById(R.id.img_btn_layout);
        topMenu = (MenuViewPager) root.findViewById(R.id.img_top_menu);
        layout2 = (LinearLayout) root.findViewById(R.id.img_layout2);
        pagerLayout = (FrameLayout) root.findViewById(R.id.img_pager_layout);
        recycler = (ImageRecyclerView) root.findViewById(R.id.img_recycler);
        viewPager = (ImageViewPager) root.findViewById(R.id.img_viewPager);
        // The view with id img_bottom_layout must be a LinearLayout, since Bottom casts it; if the
        // id is missing, findViewById returns null and Bottom's lookups throw
        // NullPointerException.
        bottom = new Bottom(root.findViewById(R.id.img_bottom_layout));
        // The same rule holds for img_next_layout, which must be a FrameLayout.
        nextLayout = new NextLayout(root.findViewById(R.id.img_next_layout));
    }

    public static ActivityImgBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root comes back unattached and its
        // layout_ attributes from the XML are not turned into LayoutParams.
        return new ActivityImgBinding((FrameLayout) inflater.inflate(R.layout.activity_img, null, false));
    }

    public static final class Bottom {
        public final LinearLayout root;
        public final CoordinatorLayout snackbarLayout;
        public final LinearLayout gallerySeekbar;
        public final LinearLayout gallery;
        public final LinearLayout seekBackground;
        public final ImageSeekBar seekPageNo;
        public final TextView txtPageNo;
        public final LinearAdLayout adBottom;

        /**
         * Package-private and built only by the outer binding; it takes a plain View and casts it,
         * so every search stays inside the bottom block.
         */
        Bottom(View root) {
            this.root = (LinearLayout) root;
            snackbarLayout = (CoordinatorLayout) root.findViewById(R.id.img_snackbar_layout);
            gallerySeekbar = (LinearLayout) root.findViewById(R.id.item_img_galleryseekbar);
            gallery = (LinearLayout) root.findViewById(R.id.img_gallery);
            seekBackground = (LinearLayout) root.findViewById(R.id.img_seek_background);
            seekPageNo = (ImageSeekBar) root.findViewById(R.id.img_seek_pageno);
            txtPageNo = (TextView) root.findViewById(R.id.img_txt_pageno);
            adBottom = (LinearAdLayout) root.findViewById(R.id.img_layout_ad_bottom);
        }
    }

    public static final class NextLayout {
        public final FrameLayout root;
        public final ImageButton btnNext;

        /**
         * Searches only inside the next block, whose one button is btnNext.
         */
        NextLayout(View root) {
            this.root = (FrameLayout) root;
            btnNext = (ImageButton) root.findViewById(R.id.img_btn_next);
        }
    }
}
