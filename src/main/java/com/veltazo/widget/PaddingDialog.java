/*
 * Shows a non-dimming dialog that turns image padding on or off and sets its ratio. Each change is
 * sent to the caller's handler so the page can update live. Every message uses MODE_OFF, MODE_ON
 * or MODE_SEEK as its what code and carries the current enabled flag and ratio. The checkbox and
 * seek bar listeners store into the fields first, then send. The OK button saves both fields to
 * AppSettings and sends MODE_OFF.
 */
package com.veltazo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltazo.comicscreen.R;
import com.veltazo.data.AppSettings;

/**
 * 여백 조절 다이얼로그
 */
public class PaddingDialog extends AlertDialog.Builder {
    // 메시지
    public static int MODE_OFF = 0;
    /**
     * These are non-final static ints used as Message.what codes by sendPaddingMessage.
     */
    public static int MODE_ON = 1;
    public static int MODE_SEEK = 2;

    // 여백 조절 선택 여부
    private boolean enabled;
    // 여백 비율
    private float ratio;

    // 선택 여부
    private CheckBox enabledCheck;
    private TextView valueText;
    private SeekBar seekBar;

    // 다이얼로그
    AlertDialog dialog;

    /**
     * ratio is a fraction: 0.025 means 2.5 percent and is shown as "- 2.5 %".
     */
    public PaddingDialog(Context context, boolean enabled, float ratio, Handler handler) {
        super(context);
        this.enabled = enabled;
        this.ratio = ratio;

        // 뷰 설정
        setupView(context, enabled, ratio);

        // 리스너
        bindListeners(context, handler);

        // 다이얼로그 설정
        setCancelable(false);
        // Saving happens only here. MODE_OFF is sent even when padding stays enabled, with enabled
        // still true in the bundle.
        setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettings appSettings = new AppSettings(context);
                appSettings.setImgPaddingYn(PaddingDialog.this.enabled);
                appSettings.setImgPaddingRatio(PaddingDialog.this.ratio);
                sendPaddingMessage(handler, MODE_OFF);
            }
        });
        dialog = create();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 스크린 어둡게 되는 부분 해제
        // Neither an outside touch nor, because of setCancelable(false), the back key closes the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);

        // 사용 중이면 바로 적용
        if (enabled) {
            // Sent before show, so an already enabled padding is applied as the dialog opens.
            sendPaddingMessage(handler, MODE_ON);
        }

        dialog.show();
    }

    /**
     * 뷰 설정
     * @param context 컨텍스트
     * @param enabled 선택 여부
     * @param ratio   여백 비율
     */
    private void setupView(Context context, boolean enabled, float ratio) {
        View view = View.inflate(context, R.layout.item_dialog_padding, null);

        this.enabledCheck = (CheckBox) view.findViewById(R.id.pop_padding_chk);
        this.valueText = (TextView) view.findViewById(R.id.pop_padding_value);
        this.seekBar = (SeekBar) view.findViewById(R.id.pop_padding_seek);

        // 기본값 설정
        enabledCheck.setChecked(enabled);
        // The seek bar starts disabled while padding is off; the checkbox listener re-enables it.
        if (!enabled) {
            seekBar.setEnabled(false);
        }
        // The cast truncates: ratio 0.025 gives progress 25 and the label "- 2.5 %".
        int intRatio = (int) (ratio * 1000);
        if (intRatio == 0) {
            valueText.setText("0 %");
        } else {
            valueText.setText("- " + String.valueOf(intRatio / 10f) + " %");
        }
        // setupView runs before bindListeners, so this initial progress sends no MODE_SEEK.
        seekBar.setProgress(intRatio);

        setView(view);
    }

    /**
     * 리스너 바인딩
     * @param context 컨텍스트
     * @param handler 핸들러
     */
    private void bindListeners(Context context, Handler handler) {
        // 선택 여부 리스너
        enabledCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enabled = isChecked;
                seekBar.setEnabled(isChecked);
                if (isChecked) {
                    sendPaddingMessage(handler, MODE_ON);
                } else {
                    sendPaddingMessage(handler, MODE_OFF);
                }
            }
        });
        // 퍼센트 비율 조절
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) {
                    valueText.setText("0 %");
                } else {
                    valueText.setText("- " + String.valueOf(progress / 10f) + " %");
                }
                // Progress counts thousandths: 25 becomes ratio 0.025, and the label shows it as
                // 2.5 percent.
                ratio = (float) progress / 1000;

                // Every progress change, including each step of a drag, sends MODE_SEEK.
                sendPaddingMessage(handler, MODE_SEEK);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * 핸들러에 전송
     * @param handler 핸들러
     * @param mode    모드
     */
    private void sendPaddingMessage(Handler handler, int mode) {
        // The bundle reads the fields rather than arguments, so it carries whatever the listeners
        // stored last.
        Message msg = handler.obtainMessage(mode);
        Bundle bundle = new Bundle();
        bundle.putBoolean("set_img_padding_yn", enabled);
        bundle.putFloat("set_img_padding_ratio", ratio);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
