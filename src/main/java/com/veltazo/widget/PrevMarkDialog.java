/*
 * Offers to open a book either from the start or from the last reading position, and shows a cover
 * thumbnail, page information and a progress bar. The choice is reported to the given Handler as a
 * message whose arg1 is -1 for the start and -2 for continuing. No other result is sent, so
 * cancelling sends no message at all.
 */
package com.veltazo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltazo.archive.FileUtils;
import com.veltazo.archive.ScreenUtils;
import com.veltazo.comicscreen.R;
import com.veltazo.data.AppSettings;
import com.veltazo.data.FileEntry;
import com.veltazo.file.FadeInImageListener;

import java.io.File;

// 前回の読書位置から続けるか選ぶダイアログ
public class PrevMarkDialog extends AlertDialog.Builder {

    public PrevMarkDialog(Activity context, FileEntry fileEntry,
                          AppSettings settings, ImageLoader imageLoader,
                          DisplayImageOptions displayOptions, FadeInImageListener fadeInListener,
                          final Handler handler) {
        super(context);

        int orientation = ScreenUtils.getOrientation(context);
        Resources res = context.getResources();
        //タイトル設定
        if (ScreenUtils.isPortrait(orientation) || res.getConfiguration().smallestScreenWidthDp >= 600) {
            this.setTitle(fileEntry.name);
        }
        //画像など設定
        fillView(context, fileEntry, settings, imageLoader, displayOptions, fadeInListener);
        this.setCancelable(true);
        this.setPositiveButton(R.string.dialog_prevmark_start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Message msg = handler.obtainMessage();
                //最初から開くはマイナス
                msg.arg1 = -1;
                handler.sendMessage(msg);
            }
        });
        this.setNegativeButton(R.string.dialog_prevmark_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Message msg = handler.obtainMessage();
                //続きから開くはマイナス
                msg.arg1 = -2;
                handler.sendMessage(msg);
            }
        });
        // Touching outside cancels as well, which also sends no message.
        AlertDialog dialog = this.create();
        dialog.setCanceledOnTouchOutside(true);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillView(Activity context, FileEntry fileEntry, AppSettings settings,
                          ImageLoader imageLoader, DisplayImageOptions displayOptions, FadeInImageListener fadeInListener) {
        View prevView = View.inflate(context, R.layout.item_dialog_prevmark, null);
        ImageView prevImg = (ImageView) prevView.findViewById(R.id.pop_prevmark_img);
        TextView pageTxt1 = (TextView) prevView.findViewById(R.id.pop_prevmark_page1_txt);
        TextView pageTxt2 = (TextView) prevView.findViewById(R.id.pop_prevmark_page2_txt);
        TextView percentTxt = (TextView) prevView.findViewById(R.id.pop_prevmark_percent_txt);
        ProgressBar progress = (ProgressBar) prevView.findViewById(R.id.pop_prevmark_progress);
        // Mirrored for right to left reading, so the bar fills from the right.
        if (!settings.isImgPageDirectionRight()) progress.setRotation(180);
        // 進捗表示
        String percentStr;
        String infoPageStr;
        String viewPageStr;
        int percent = FileUtils.percentProgress(fileEntry.infoPage, fileEntry.fullPage);
        progress.setProgress(percent);
        //メインページのサムネ
        File fileCover = new File(fileEntry.thumbPath);
        // The thumbnail is loaded only if the cached file at thumbPath exists; otherwise the image
        // view keeps its layout content.
        if (fileCover.exists()) {
            imageLoader.displayImage("file://" + fileEntry.thumbPath, prevImg, displayOptions, fadeInListener);
        }
        //ページの情報
        String c, p;
        c = context.getResources().getString(R.string.dialog_prevmark_chapter);
        p = context.getResources().getString(R.string.dialog_prevmark_page);
        if (fileEntry.chapterNo > 0) {
            // With a chapter name other than "/", the name is shown; otherwise a numbered chapter
            // label is built.
            if(fileEntry.chapterName != null && !fileEntry.chapterName.equals("/")) {
                viewPageStr = fileEntry.chapterName + "  [" + fileEntry.viewPage + "]";
            }else{
                // Example: chapterNo 2 and viewPage 5 give the chapter string, then "  [2]-5".
                viewPageStr = c + "  [" + fileEntry.chapterNo + "]-" + fileEntry.viewPage;
            }
            // infoPage is shown plus one, so infoPage 4 of fullPage 120 reads "5 /120".
            infoPageStr = (fileEntry.infoPage + 1) + " /" + fileEntry.fullPage;
        }else{
            // Without chapters one line is enough, such as the page string then "  5 /120", so the
            // second text is hidden.
            viewPageStr = p + "  " + fileEntry.viewPage + " /" + fileEntry.fullPage;
            infoPageStr = "";
            pageTxt2.setVisibility(View.GONE);
        }
        percentStr = percent + " %";

        pageTxt1.setText(viewPageStr);
        pageTxt2.setText(infoPageStr);
        percentTxt.setText(percentStr);

        this.setView(prevView);
    }
}
