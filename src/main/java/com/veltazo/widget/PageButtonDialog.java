/*
 * Shows a dialog that edits the on-screen page button settings with a live preview, and saves them
 * only when OK is pressed. The constructor copies each stored value from AppSettings into a field,
 * and every control edits only those fields. The update methods redraw the preview from the
 * fields. The preview view is rebuilt whenever the button type changes, and the other update
 * methods read the views that rebuild sets, so it must run first. Cancel or back throws the edited
 * values away, Reset restores fixed defaults without closing, and OK writes every field back and
 * then calls ApplyListener.
 */
package com.veltazo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltazo.comicscreen.R;
import com.veltazo.data.AppSettings;

//ページボタン設定ダイアログ
public class PageButtonDialog extends AlertDialog.Builder {

    /**
     * Kept so the preview layouts are inflated with the activity, not with whatever context the
     * builder was given.
     */
    final Activity activity;
    final AppSettings settings;
    /**
     * Fixed for the dialog's life; it only decides whether the block and side-horizontal previews
     * are turned half a circle when not fixed.
     */
    final boolean leftToRight;
    /**
     * The fields from here to scroll are a working copy of the settings: the controls and Reset
     * change them freely, and only the OK handler persists them.
     */
    boolean useButton;// ボタン機能全体
    boolean reverseButton;// 逆に
    boolean fixButton;// ボタン固定
    /**
     * Only 0 to 3 are handled: 0 block horizontal, 1 block vertical, 2 side horizontal, 3 side
     * vertical, after the layouts each value inflates.
     */
    int buttonType;// 表示種類
    boolean bottomPosition;// 位置(縦)
    boolean leftPosition;// 位置(横)
    /**
     * Stored as a fraction where 1 is fully opaque; the seek bar and its label use the same value
     * times 100.
     */
    float alpha;// 不透明度
    /**
     * Fraction of the preview area's height or width; updateSize turns it into pixels.
     */
    float thickness;// ボタンの太さ
    boolean smooth;// スムーススクロール
    boolean scroll;// スクロール
    AlertDialog dialog;
    View dialogView;
    // UI
    CheckBox useCheck, reverseCheck, fixCheck;
    RadioGroup typeGroup;
    RadioButton type0Radio, type1Radio, type2Radio, type3Radio;
    RadioGroup verticalPositionGroup;
    RadioButton bottomRadio, topRadio;
    RadioGroup sidePositionGroup;
    RadioButton leftRadio, rightRadio;
    SeekBar alphaSeek, thickSeek;
    TextView alphaText, thickText, minText, plusText;
    CheckBox smoothCheck, scrollCheck;
    /**
     * The preview view currently inside buttonLayout; it is replaced each time the type changes,
     * and minText and plusText always belong to it.
     */
    ViewGroup pagebtnView;
    FrameLayout buttonLayout;

    /**
     * Called after OK has written every value to AppSettings, so the caller can read them back and
     * apply them.
     */
    public interface ApplyListener {
        void onApply();
    }

    public PageButtonDialog(Activity context, boolean isFullscreen, boolean leftToRight, ApplyListener applyListener) {
        super(context);
        activity = context;
        this.leftToRight = leftToRight;
        // 設定値読み込み
        settings = new AppSettings(context);
        useButton = settings.isMenuPagekeyUse();
        reverseButton = settings.isMenuPagekeyReserve();
        fixButton = settings.isMenuPagekeyFix();
        buttonType = settings.getMenuPagekeyType();
        bottomPosition = settings.isMenuPagekeyBottom();
        leftPosition = settings.isMenuPagekeyLeft();
        alpha = settings.getMenuPagekeyAlpha();
        thickness = settings.getMenuPagekeyThick();
        smooth = settings.isMenuPagekeySmooth();
        scroll = settings.isMenuPagekeyScroll();
        // Reading must finish before buildDialog, because it pushes the fields into the views.
        buildDialog(context, isFullscreen, applyListener);
        dialog = create();
        // The dialog must be shown before bindListeners, since AlertDialog only returns its
        // buttons once it has been created and shown.
        dialog.show();
        bindListeners();
        // Posted so that it runs after the first layout pass, when buttonLayout has a real size;
        // run earlier, updateSize would multiply a height or width of 0 and shrink the buttons to
        // nothing.
        dialogView.post(new Runnable() {
            @Override
            public void run() {
                // Must come first: it creates pagebtnView, minText and plusText, which every later
                // call here uses.
                updateButtonLayout();
                updateButtonAppearance();
                updateGravity();
                updateAlpha();
                updateSize();
                updateSmoothCheck();
                updateScrollCheck();
                // Runs last so that, if the feature is off, the freshly built min and plus views
                // are hidden as well.
                setControlsEnabled(useButton);
            }
        });
    }

    private void buildDialog(Context context, boolean isFullscreen, final ApplyListener applyListener) {
        Resources res = context.getResources();
        // The title is shown only in fullscreen or on screens at least 600dp wide at their
        // smallest side, which keeps the dialog shorter on small non-fullscreen screens.
        if (isFullscreen || res.getConfiguration().smallestScreenWidthDp >= 600) {
            setTitle(R.string.dialog_pagebtn_title);
        }
        setCancelable(true);
        inflateView(context);

        setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                settings.setMenuPagekeyUse(useButton);
                settings.setMenuPagekeyReserve(reverseButton);
                settings.setMenuPagekeyFix(fixButton);
                settings.setMenuPagekeyType(buttonType);
                settings.setMenuPagekeyBottom(bottomPosition);
                settings.setMenuPagekeyLeft(leftPosition);
                settings.setMenuPagekeyAlpha(alpha);
                settings.setMenuPagekeyThick(thickness);
                settings.setMenuPagekeySmooth(smooth);
                settings.setMenuPagekeyScroll(scroll);
                // Called after all ten values are written, so the listener never sees a mix of old
                // and new settings.
                applyListener.onApply();
            }
        });
        setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                // Writes nothing, so the dialog's edits are lost, just as with back or touching
                // outside.
                di.cancel();
            }
        });
        // No listener here; bindListeners sets one on the button itself so that Reset does not
        // close the dialog.
        setNeutralButton(R.string.dialog_default_msg, null);
    }

    private void inflateView(Context context) {
        dialogView = View.inflate(context, R.layout.item_dialog_pagebtn, null);
        useCheck = (CheckBox) dialogView.findViewById(R.id.pop_pagebtn_use_chk);
        reverseCheck = (CheckBox) dialogView.findViewById(R.id.pop_pagebtn_reverse_chk);
        fixCheck = (CheckBox) dialogView.findViewById(R.id.pop_pagebtn_fix_chk);
        typeGroup = (RadioGroup) dialogView.findViewById(R.id.pop_pagebtn_rdgp_type);
        type0Radio = (RadioButton) dialogView.findViewById(R.id.pop_pagebtn_rdo_type0);
        type1Radio = (RadioButton) dialogView.findViewById(R.id.pop_pagebtn_rdo_type1);
        type2Radio = (RadioButton) dialogView.findViewById(R.id.pop_pagebtn_rdo_type2);
        type3Radio = (RadioButton) dialogView.findViewById(R.id.pop_pagebtn_rdo_type3);
        verticalPositionGroup = (RadioGroup) dialogView.findViewById(R.id.pop_pagebtn_rdgp_position1);
        bottomRadio = (RadioButton) dialogView.findViewById(R.id.pop_pagebtn_rdo_position_bottom);
        topRadio = (RadioButton) dialogView.findViewById(R.id.pop_pagebtn_rdo_position_top);
        sidePositionGroup = (RadioGroup) dialogView.findViewById(R.id.pop_pagebtn_rdgp_position2);
        leftRadio = (RadioButton) dialogView.findViewById(R.id.pop_pagebtn_rdo_position_left);
        rightRadio = (RadioButton) dialogView.findViewById(R.id.pop_pagebtn_rdo_position_right);
        alphaSeek = (SeekBar) dialogView.findViewById(R.id.pop_pagebtn_alpha_seek);
        alphaText = (TextView) dialogView.findViewById(R.id.pop_pagebtn_alpha_value);
        thickSeek = (SeekBar) dialogView.findViewById(R.id.pop_pagebtn_thick_seek);
        thickText = (TextView) dialogView.findViewById(R.id.pop_pagebtn_thick_value);
        smoothCheck = (CheckBox) dialogView.findViewById(R.id.pop_pagebtn_smooth);
        scrollCheck = (CheckBox) dialogView.findViewById(R.id.pop_pagebtn_scroll);
        // Runs before any listener is bound, so setting the views here does not run the preview
        // update methods while the preview does not exist yet.
        syncViewsToSettings();
        setView(dialogView);
    }

    /**
     * Pushes the fields into the controls. It is used at build time and by Reset, and on Reset the
     * listeners are bound, so these setters can start the matching update methods.
     */
    private void syncViewsToSettings() {
        useCheck.setChecked(useButton);
        reverseCheck.setChecked(reverseButton);
        fixCheck.setChecked(fixButton);
        if (buttonType == 0) {
            typeGroup.check(type0Radio.getId());
        } else if (buttonType == 1) {
            typeGroup.check(type1Radio.getId());
        } else if (buttonType == 2) {
            typeGroup.check(type2Radio.getId());
        } else if (buttonType == 3) {
            typeGroup.check(type3Radio.getId());
        }
        if (bottomPosition) {
            verticalPositionGroup.check(bottomRadio.getId());
        } else {
            verticalPositionGroup.check(topRadio.getId());
        }
        if (leftPosition) {
            sidePositionGroup.check(leftRadio.getId());
        } else {
            sidePositionGroup.check(rightRadio.getId());
        }
        // The cast truncates, so alpha 0.5 gives progress 50 and the label "50%", and thickness
        // 0.25 gives 25.
        alphaSeek.setProgress((int) (alpha * 100));
        thickSeek.setProgress((int) (thickness * 100));
        alphaText.setText((int) (alpha * 100) + "%");
        thickText.setText((int) (thickness * 100) + "%");
        smoothCheck.setChecked(smooth);
        scrollCheck.setChecked(scroll);
    }

    private void bindListeners() {
        // リセットボタン
        //（ダイアログを閉じないようにボタンに直接リスナーを設定）
        Button defaultBtn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        defaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useButton = true;
                reverseButton = false;
                fixButton = false;
                // Defaults: feature on, not reversed, not fixed, block horizontal at the bottom
                // left, fully opaque, a tenth of the preview area thick, smooth and scroll on.
                buttonType = 0;
                bottomPosition = true;
                leftPosition = true;
                alpha = 1;
                thickness = 0.1f;
                smooth = true;
                scroll = true;
                // Rebuilding the preview right after the sync also covers the case where the type
                // did not change, so its listener may not have redrawn anything.
                syncViewsToSettings();
                updateButtonLayout();
                updateButtonAppearance();
                updateGravity();
                updateAlpha();
                updateSize();
            }
        });
        // 各種設定
        useCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                useButton = b;
                // Also hides or shows the preview labels, so the preview reflects the feature
                // being off.
                setControlsEnabled(b);
            }
        });
        reverseCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                reverseButton = b;
                updateButtonAppearance();
            }
        });
        fixCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                fixButton = b;
                updateButtonAppearance();
            }
        });
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Ids are compared with each radio's own id instead of a fixed order, so
                // rearranging the radios in the layout does not change the stored numbers.
                if (i == type0Radio.getId()) {
                    buttonType = 0;
                } else if (i == type1Radio.getId()) {
                    buttonType = 1;
                } else if (i == type2Radio.getId()) {
                    buttonType = 2;
                } else if (i == type3Radio.getId()) {
                    buttonType = 3;
                }
                // A new type needs a new preview view, so every appearance property is applied
                // again to it, with layout first.
                updateButtonLayout();
                updateButtonAppearance();
                updateGravity();
                updateAlpha();
                updateSize();
            }
        });
        verticalPositionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == bottomRadio.getId()) {
                    bottomPosition = true;
                } else if (i == topRadio.getId()) {
                    bottomPosition = false;
                }
                // updateGravity only moves the preview for type 0; for other types this just
                // records the choice.
                updateGravity();
            }
        });
        sidePositionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == leftRadio.getId()) {
                    leftPosition = true;
                } else if (i == rightRadio.getId()) {
                    leftPosition = false;
                }
                // Affects the preview only for type 1, where the side group is visible.
                updateGravity();
            }
        });
        alphaSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                alphaText.setText(i + "%");
                // Integer progress becomes a fraction, so progress 35 gives alpha 0.35 and the
                // label "35%".
                alpha = (float) i / 100;
                updateAlpha();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        thickSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                thickText.setText(i + "%");
                // Same scale as alpha: progress 10 gives thickness 0.10, a tenth of the preview
                // area.
                thickness = (float) i / 100;
                updateSize();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        smoothCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                smooth = b;
                // Only sets the box to the value it already shows; smooth has no preview.
                updateSmoothCheck();
            }
        });
        scrollCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                scroll = b;
                updateScrollCheck();
            }
        });
    }

    // ライブプレビュー：ボタン画像
    private void updateButtonLayout() {
        // Looked up again on each call, and later read by updateSize for the preview area's size.
        buttonLayout = (FrameLayout) dialogView.findViewById(R.id.pop_pagebtn_layout_btn);
        if (pagebtnView != null) {
            // The old preview is removed first, so only one ever sits in buttonLayout.
            buttonLayout.removeAllViews();
        }
        if (buttonType == 0) {
            View btnBlockHView = View.inflate(activity, R.layout.item_img_pagebtn_block_h, null);
            // Only the block horizontal preview gets explicit parameters: full width and its own
            // height, so updateSize can later set the height of its two labels.
            ViewGroup.LayoutParams btnParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLayout.addView(btnBlockHView, btnParams);
            // pagebtnView is an inner view of the inflated layout, not its root, so the later
            // gravity and size changes act on that inner view inside the inflated root.
            pagebtnView = (LinearLayout) btnBlockHView.findViewById(R.id.item_img_pagebtn);
        } else if (buttonType == 1) {
            View btnBlockVView = View.inflate(activity, R.layout.item_img_pagebtn_block_v, null);
            buttonLayout.addView(btnBlockVView);
            pagebtnView = (LinearLayout) btnBlockVView.findViewById(R.id.item_img_pagebtn);
        } else if (buttonType == 2) {
            View btnSideHView = View.inflate(activity, R.layout.item_img_pagebtn_side_h, null);
            buttonLayout.addView(btnSideHView);
            pagebtnView = (FrameLayout) btnSideHView.findViewById(R.id.item_img_pagebtn);
        } else if (buttonType == 3) {
            View btnSideVView = View.inflate(activity, R.layout.item_img_pagebtn_side_v, null);
            buttonLayout.addView(btnSideVView);
            pagebtnView = (FrameLayout) btnSideVView.findViewById(R.id.item_img_pagebtn);
        }
        minText = (TextView) pagebtnView.findViewById(R.id.img_pagebtn_min);
        plusText = (TextView) pagebtnView.findViewById(R.id.img_pagebtn_pls);
        // Type 0 uses only the top or bottom choice and type 1 only the left or right; the side
        // types 2 and 3 use neither, so both groups are hidden.
        if (buttonType == 0) {
            verticalPositionGroup.setVisibility(View.VISIBLE);
            sidePositionGroup.setVisibility(View.GONE);
        } else if (buttonType == 1) {
            verticalPositionGroup.setVisibility(View.GONE);
            sidePositionGroup.setVisibility(View.VISIBLE);
        } else {
            verticalPositionGroup.setVisibility(View.GONE);
            sidePositionGroup.setVisibility(View.GONE);
        }

        if (buttonType == 0 || buttonType == 2) {
            fixCheck.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so the rows below do not jump
            // when the type changes.
            fixCheck.setVisibility(View.INVISIBLE);
        }
    }

    // ライブプレビュー：ボタン見た目の変化
    private void updateButtonAppearance() {
        // Types 1 and 3 never rotate, and a rotation set earlier is dropped because
        // updateButtonLayout always builds a new view.
        if (buttonType == 0 || buttonType == 2) {
            if (fixButton) {
                pagebtnView.setRotation(0);
            } else if (leftToRight) {
                pagebtnView.setRotation(0);
            } else {
                pagebtnView.setRotation(180);
            }
        }
        // Reversing swaps both the sign and the background colour of the two labels, so the colour
        // stays with the sign, not with the position.
        if (!reverseButton) {
            minText.setText("-");
            minText.setBackgroundColor(Color.parseColor("#330091ea"));
            plusText.setText("+");
            plusText.setBackgroundColor(Color.parseColor("#33b71c1c"));
        } else {
            minText.setText("+");
            minText.setBackgroundColor(Color.parseColor("#33b71c1c"));
            plusText.setText("-");
            plusText.setBackgroundColor(Color.parseColor("#330091ea"));
        }
    }

    // ライブプレビュー：ボタン位置
    private void updateGravity() {
        if (buttonType == 0) {
            // The cast needs pagebtnView's parent to be a FrameLayout; gravity then pins it to the
            // top or bottom of that parent.
            FrameLayout.LayoutParams buttonLp = (FrameLayout.LayoutParams) pagebtnView.getLayoutParams();
            if (bottomPosition) {
                buttonLp.gravity = Gravity.BOTTOM;
            } else {
                buttonLp.gravity = Gravity.TOP;
            }
            pagebtnView.setLayoutParams(buttonLp);
        } else if (buttonType == 1) {
            FrameLayout.LayoutParams buttonLp = (FrameLayout.LayoutParams) pagebtnView.getLayoutParams();
            if (leftPosition) {
                buttonLp.gravity = Gravity.LEFT;
            } else {
                buttonLp.gravity = Gravity.RIGHT;
            }
            pagebtnView.setLayoutParams(buttonLp);
        }
    }

    // ライブプレビュー：ボタン不透明度
    private void updateAlpha() {
        // Applied to the whole preview, so both labels and their backgrounds fade together.
        pagebtnView.setAlpha(alpha);
    }

    // ライブプレビュー：ボタンの太さ
    private void updateSize() {
        if (buttonType == 0) {
            // Example: a preview area 800 px high with thickness 0.1 gives 80 px for each label.
            int height = (int) (((float) buttonLayout.getHeight()) * thickness);
            ViewGroup.LayoutParams minLp = minText.getLayoutParams();
            minLp.height = height;
            minText.setLayoutParams(minLp);
            ViewGroup.LayoutParams plsLp = plusText.getLayoutParams();
            plsLp.height = height;
            plusText.setLayoutParams(plsLp);
        } else if (buttonType == 1) {
            // For the vertical block, the whole preview's width is set, not the labels'; 600 px
            // wide at 0.1 gives 60 px.
            int width = (int) (((float) buttonLayout.getWidth()) * thickness);
            ViewGroup.LayoutParams blockLp = pagebtnView.getLayoutParams();
            blockLp.width = width;
            pagebtnView.setLayoutParams(blockLp);
        } else if (buttonType == 2) {
            // The side types split the thickness over two labels: 600 px wide at 0.1 gives 60, so
            // each label gets 30 px.
            int width = (int) (((float) buttonLayout.getWidth()) * thickness) / 2;
            ViewGroup.LayoutParams minLp = minText.getLayoutParams();
            minLp.width = width;
            minText.setLayoutParams(minLp);
            ViewGroup.LayoutParams plsLp = plusText.getLayoutParams();
            plsLp.width = width;
            plusText.setLayoutParams(plsLp);
        } else if (buttonType == 3) {
            // Same halving as type 2 but along the height: 800 px high at 0.1 gives 40 px per
            // label.
            int height = (int) (((float) buttonLayout.getHeight()) * thickness) / 2;
            ViewGroup.LayoutParams minLp = minText.getLayoutParams();
            minLp.height = height;
            minText.setLayoutParams(minLp);
            ViewGroup.LayoutParams plsLp = plusText.getLayoutParams();
            plsLp.height = height;
            plusText.setLayoutParams(plsLp);
        }
    }

    private void updateSmoothCheck() {
        smoothCheck.setChecked(smooth);
    }

    private void updateScrollCheck() {
        scrollCheck.setChecked(scroll);
    }

    // ボタン機能オフにしたとき別のコントロールも無効化する
    private void setControlsEnabled(boolean useButton) {
        reverseCheck.setEnabled(useButton);
        fixCheck.setEnabled(useButton);
        typeGroup.setEnabled(useButton);
        type0Radio.setEnabled(useButton);
        type1Radio.setEnabled(useButton);
        type2Radio.setEnabled(useButton);
        type3Radio.setEnabled(useButton);
        verticalPositionGroup.setEnabled(useButton);
        bottomRadio.setEnabled(useButton);
        topRadio.setEnabled(useButton);
        sidePositionGroup.setEnabled(useButton);
        leftRadio.setEnabled(useButton);
        rightRadio.setEnabled(useButton);
        alphaSeek.setEnabled(useButton);
        thickSeek.setEnabled(useButton);
        // The labels are hidden with INVISIBLE, so the preview keeps its layout and sizes when the
        // feature is turned on again.
        if (useButton) {
            minText.setVisibility(View.VISIBLE);
            plusText.setVisibility(View.VISIBLE);
        } else {
            minText.setVisibility(View.INVISIBLE);
            plusText.setVisibility(View.INVISIBLE);
        }
        smoothCheck.setEnabled(useButton);
        scrollCheck.setEnabled(useButton);
    }

}
