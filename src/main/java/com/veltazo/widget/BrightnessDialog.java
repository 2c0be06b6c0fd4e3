/*
 * Builds and immediately shows a cancelable, non-dimming dialog for keep-screen-on, automatic
 * brightness, a brightness offset and the page background color. The constructor copies the
 * caller's starting values into fields. The listeners in setupView overwrite those fields and
 * apply each change to the activity at once through ScreenUtils. On dismiss, keep, auto and
 * brightness go back through BrightnessListener, and all four values, color included, are written
 * to AppSettings. Color reaches the caller earlier, through onColorChanged, as soon as it is
 * picked.
 */
package com.veltazo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltazo.archive.FileUtils;
import com.veltazo.archive.ScreenUtils;
import com.veltazo.comicscreen.R;
import com.veltazo.data.AppSettings;

import dialogs.DialogHelper;

/**
 * 밝기 설정 다이얼로그
 */
public class BrightnessDialog extends AlertDialog.Builder {
    // 유지 설정 여부
    boolean keepSetting;
    // 밝기 자동 조절
    boolean autoBrightness;
    // 화면 밝기
    int brightness;
    // 페이지 배경색
    int color;
    // 메뉴 테마 여부
    boolean colorEnabled;

    /**
     * onColorChanged fires on every palette pick, while onSettingsSaved fires once, on dismiss,
     * with the values held at that moment.
     */
    public interface BrightnessListener {
        /**
         * 밝기 조절
         * @param keepSetting 유지 설정 여부
         * @param autoBrightness 밝기 자동 조절
         * @param brightness 화면 밝기
         */
        void onSettingsSaved(boolean keepSetting, boolean autoBrightness, int brightness);

        /**
         * 배경색 설정
         * @param color 페이지 배경색
         */
        void onColorChanged(int color);
    }

    /**
     * brightness is the seek bar progress minus 50, so a caller passing 20 sees the thumb at
     * progress 70 and the label "20%".
     */
    public BrightnessDialog(Activity activity, boolean keepSetting, boolean autoBrightness, int brightness, int color, final BrightnessListener listener) {
        super(activity);
        this.keepSetting = keepSetting;
        this.autoBrightness = autoBrightness;
        this.brightness = brightness;
        this.color = color;

        // The menu theme flag is read once and decides how FileUtils.setPopupBackground styles the
        // color row, both at setup and after each pick.
        AppSettings appSettings = new AppSettings(activity);
        this.colorEnabled = appSettings.isMenuTheme();

        // 뷰 설정
        setupView(activity, listener);

        // 다이얼로그 생성
        setCancelable(true);
        AlertDialog alertDialog = create();
        // Clearing the dim flag leaves the page behind uncovered while the dialog is open.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 스크린 어둡게 되는 부분 해제
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        // 닫기 처리
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d("debug DialogLight", "---------onDismiss----------");
                // Color is not passed here, because the caller already received it through
                // onColorChanged. A back press, an outside touch and a programmatic dismiss all
                // end here, so every way of closing saves.
                listener.onSettingsSaved(BrightnessDialog.this.keepSetting, BrightnessDialog.this.autoBrightness, BrightnessDialog.this.brightness);
                // 설정 저장
                AppSettings appSettings = new AppSettings(activity);
                appSettings.setSystemLightKeep(BrightnessDialog.this.keepSetting);
                appSettings.setSystemLightAuto(BrightnessDialog.this.autoBrightness);
                appSettings.setSystemLightValue(BrightnessDialog.this.brightness);
                // Values are persisted only on dismiss; until then changes live only in the
                // fields.
                appSettings.setImgPageColor(BrightnessDialog.this.color);
            }
        });
    }

    /**
     * 뷰 설정
     * @param activity 액티비티
     * @param listener 밝기 설정 리스너
     */
    private void setupView(Activity activity, BrightnessListener listener) {
        View view = View.inflate(activity, R.layout.item_dialog_light, null);
        setView(view);

        CheckBox lightKeep = (CheckBox) view.findViewById(R.id.pop_light_keep);
        CheckBox lightChk = (CheckBox) view.findViewById(R.id.pop_light_chk);
        SeekBar lightSeek = (SeekBar) view.findViewById(R.id.pop_light_seek);
        TextView lightValue = (TextView) view.findViewById(R.id.pop_light_value);
        TextView popupColor = (TextView) view.findViewById(R.id.pop_light_color);
        LinearLayout popupColorLayout = (LinearLayout) view.findViewById(R.id.pop_light_color_layout);

        // 초기화
        lightKeep.setChecked(keepSetting);
        lightChk.setChecked(autoBrightness);
        // The listeners are attached after these initial calls, so setting progress here neither
        // changes the screen nor overwrites the fields.
        lightSeek.setProgress(brightness + 50);
        lightValue.setText(brightness + "%");
        lightValue.setEnabled(!autoBrightness);
        popupColor.setBackgroundColor(color);

        // 화면 유지
        lightKeep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                keepSetting = isChecked;
                ScreenUtils.setKeepScreenOn(activity, keepSetting);
            }
        });
        // 자동 밝기 조절
        lightChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoBrightness = isChecked;
                // Toggling auto applies the stored brightness field, not the thumb position, so it
                // uses the last value committed when a drag ended.
                ScreenUtils.setBrightness(activity, autoBrightness, brightness);
                ScreenUtils.updateDimLayer(activity, autoBrightness, brightness);
                lightValue.setEnabled(!isChecked);
            }
        });
        // 밝기 퍼센트 adjustment
        lightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The field is committed only when a touch drag ends. For example, progress 30
                // becomes brightness -20 with the label "-20%". onProgressChanged below only
                // previews.
                brightness = (seekBar.getProgress() - 50);
                lightValue.setText(brightness + "%");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The preview is skipped while auto brightness is on, but the label still follows
                // the thumb.
                if (!autoBrightness) {
                    // Progress 0, which is offset -50, is never previewed; only its label is
                    // shown.
                    if (progress > 0) {
                        ScreenUtils.setBrightness(activity, autoBrightness, progress - 50);
                        ScreenUtils.updateDimLayer(activity, autoBrightness, progress - 50);
                    }
                }
                lightValue.setText((progress - 50) + "%");
            }
        });
        // 배경색 설정
        popupColor.setOnClickListener(new View.OnClickListener() {
            // A fixed palette of eight grey shades, built once per listener rather than per click.
            final int[] colors = new int[] { Color.parseColor("#ffffff"), Color.parseColor("#dddddd"), Color.parseColor("#bbbbbb"), Color.parseColor("#999999"),
                    Color.parseColor("#000000"), Color.parseColor("#333333"), Color.parseColor("#555555"), Color.parseColor("#777777") };
            @Override
            public void onClick(View v) {
                DialogHelper colorPickerDialog = new DialogHelper();
                colorPickerDialog.showColorPicker(colors, color, activity, new DialogHelper.ColorPickedListener() {
                    @Override
                    public void onColorSelected(int newcolor) {
                        // The field keeps the pick for the dismiss listener to persist, and the
                        // caller is told at once so the page background changes while the dialog
                        // stays open.
                        color = newcolor;
                        // 텍스트 뷰 배경색 설정
                        popupColor.setBackgroundColor(color);
                        // 배경색 변경
                        listener.onColorChanged(color);
                        // 팝업 배경색 변경
                        FileUtils.setPopupBackground(popupColorLayout, colorEnabled, color);
                    }
                });
            }
        });
        // 팝업 배경색 변경
        FileUtils.setPopupBackground(popupColorLayout, colorEnabled, color);
    }
}
