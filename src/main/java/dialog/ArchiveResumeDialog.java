/*
 * Offers to open a book either from the start or from the last reading position, and shows a cover
 * thumbnail, page information and a progress bar: kind 0 is the list's open dialog (view mode 0),
 * kind 1 the reader's next book. The choice reaches the caller's callback as a message whose arg1
 * is -1 for the start (the saved page cleared first) and -2 for continuing; cancelling sends nothing.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.veltazo.archive.FileUtils;
import com.veltazo.archive.ScreenUtils;
import com.veltazo.comicscreen.R;
import com.veltazo.data.FileEntry;

import java.io.File;

import core.ChkSettingsHelper;
import core.ListItem;
import model.ListDirItem;
import openreq.OpenRequest;

// 前回の読書位置から続けるか選ぶダイアログ
public class ArchiveResumeDialog extends AlertDialog.Builder {

    // a row of the list: "from the start" drops the page the reader saved under the book's size
    public ArchiveResumeDialog(final Activity context, int kind, final ListItem item, ChkSettingsHelper prefs,
                               ImageLoader imageLoader, DisplayImageOptions displayOptions,
                               ImageLoadingListener fadeInListener, final OpenRequest request) {
        super(context);
        FileEntry fileEntry = new FileEntry();
        fileEntry.name = item.name;
        fileEntry.chapterNo = item.chapterNo;
        fileEntry.chapterName = item.chapterName;
        fileEntry.viewPage = item.viewPage;
        fileEntry.fullPage = item.fullPage;
        fileEntry.infoPage = item.infoPage;
        fileEntry.thumbPath = item.thumbPath;
        show(context, fileEntry, prefs.preferences, imageLoader, displayOptions, fadeInListener,
                new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == -1) {
                    context.getSharedPreferences(String.valueOf(item.size), 0).edit().clear().commit();
                }
                request.open(true);
                return true;
            }
        }));
    }

    // the reader's next book: its page count is the one saved under its size
    public ArchiveResumeDialog(Activity context, int kind, final ListDirItem item, model.Settings settings,
                               ImageLoader imageLoader, DisplayImageOptions displayOptions,
                               ImageLoadingListener fadeInListener, final Handler.Callback openCallback) {
        super(context);
        FileEntry fileEntry = new FileEntry();
        fileEntry.name = item.name;
        fileEntry.chapterNo = item.chapterNo;
        fileEntry.chapterName = item.chapterName;
        fileEntry.viewPage = item.viewPage;
        fileEntry.fullPage = context.getSharedPreferences(String.valueOf(item.size), 0).getInt("fullpage", 0);
        fileEntry.infoPage = item.infoPage;
        fileEntry.thumbPath = item.coverPath;
        show(context, fileEntry, settings.prefs, imageLoader, displayOptions, fadeInListener,
                new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == -1) {
                    item.chapterNo = -1;
                    item.chapterName = null;
                    item.viewPage = -1;
                    item.infoPage = -1;
                    item.pageOffset = -1.0F;
                }
                return openCallback.handleMessage(msg);
            }
        }));
    }

    private void show(Activity context, FileEntry fileEntry, SharedPreferences settings, ImageLoader imageLoader,
                      DisplayImageOptions displayOptions, ImageLoadingListener fadeInListener, final Handler handler) {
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

    private void fillView(Activity context, FileEntry fileEntry, SharedPreferences settings,
                          ImageLoader imageLoader, DisplayImageOptions displayOptions, ImageLoadingListener fadeInListener) {
        View prevView = View.inflate(context, R.layout.item_dialog_prevmark, null);
        ImageView prevImg = (ImageView) prevView.findViewById(R.id.pop_prevmark_img);
        TextView pageTxt1 = (TextView) prevView.findViewById(R.id.pop_prevmark_page1_txt);
        TextView pageTxt2 = (TextView) prevView.findViewById(R.id.pop_prevmark_page2_txt);
        TextView percentTxt = (TextView) prevView.findViewById(R.id.pop_prevmark_percent_txt);
        ProgressBar progress = (ProgressBar) prevView.findViewById(R.id.pop_prevmark_progress);
        // Mirrored for right to left reading, so the bar fills from the right.
        if (!settings.getBoolean("set_img_page_direction_right", true)) progress.setRotation(180);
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
