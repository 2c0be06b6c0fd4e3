package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.veltazo.archive.HistoryStore;
import com.veltazo.comicscreen.R;
import com.veltazo.model.Bookmark;

import java.io.File;

/**
 * Asks how to open a book that has a saved reading position: from the start or where reading
 * stopped, showing its cover thumbnail, the saved page and the progress (the page count comes
 * from the book's newest TB_HISTORY row). The successor of widget/PrevMarkDialog for the reader's
 * ListDirItem. "From the start" first clears the item's saved chapter, pages and offset; as in
 * PrevMarkDialog the choice then goes to the open callback as a message (what 0) whose arg1 is -1
 * for the start and -2 for continuing; cancelling sends nothing. The constructor builds and shows the
 * dialog (kind 1 from the reader).
 */
public class ArchiveResumeDialog extends AlertDialog.Builder {
    public final Activity activity;
    public final int kind;
    public final model.ListDirItem item;
    public final Handler.Callback openCallback;

    public ArchiveResumeDialog(Activity activity, int kind, model.ListDirItem item, model.Settings settings,
            Object imageLoader, Object displayOptions, Object loadListener, Handler.Callback openCallback) {
        super(activity);
        this.activity = activity;
        this.kind = kind;
        this.item = item;
        this.openCallback = openCallback;
        setTitle(item.name);
        fillView(settings, imageLoader, displayOptions, loadListener);
        setCancelable(true);
        setPositiveButton(R.string.dialog_prevmark_start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // From the start: the saved chapter, pages and offset are dropped first.
                ArchiveResumeDialog.this.item.chapterNo = -1;
                ArchiveResumeDialog.this.item.chapterName = null;
                ArchiveResumeDialog.this.item.viewPage = -1;
                ArchiveResumeDialog.this.item.infoPage = -1;
                ArchiveResumeDialog.this.item.pageOffset = -1.0F;
                sendChoice(-1);
            }
        });
        setNegativeButton(R.string.dialog_prevmark_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendChoice(-2);
            }
        });
        AlertDialog dialog = create();
        dialog.setCanceledOnTouchOutside(true);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendChoice(int choice) {
        Handler handler = new Handler(Looper.getMainLooper(), openCallback);
        Message message = handler.obtainMessage();
        message.arg1 = choice;
        handler.sendMessage(message);
    }

    public void fillView(model.Settings settings, Object imageLoader, Object displayOptions, Object loadListener) {
        View view = View.inflate(activity, R.layout.item_dialog_prevmark, null);
        ImageView coverView = (ImageView) view.findViewById(R.id.pop_prevmark_img);
        TextView pageText1 = (TextView) view.findViewById(R.id.pop_prevmark_page1_txt);
        TextView pageText2 = (TextView) view.findViewById(R.id.pop_prevmark_page2_txt);
        TextView percentText = (TextView) view.findViewById(R.id.pop_prevmark_percent_txt);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.pop_prevmark_progress);
        // Right-to-left reading fills the bar from the right.
        if (settings != null && !settings.prefs.getBoolean("set_img_page_direction_right", true)) {
            progress.setRotation(180);
        }
        int fullPage = 0;
        HistoryStore store = HistoryStore.open(activity, false);
        try {
            Bookmark[] rows = store.queryBySize(item.size);
            if (rows != null && rows.length > 0) {
                fullPage = rows[0].fullPage;
            }
        } finally {
            store.close();
        }
        int percent = FileUtils.percentProgress(item.infoPage, fullPage);
        progress.setProgress(percent);
        if (item.coverPath != null && new File(item.coverPath).exists()) {
            loadCover(coverView, imageLoader, displayOptions, loadListener);
        }
        String chapter = activity.getString(R.string.dialog_prevmark_chapter);
        String page = activity.getString(R.string.dialog_prevmark_page);
        String full = fullPage > 0 ? String.valueOf(fullPage) : "-";
        if (item.chapterNo > 0) {
            if (item.chapterName != null && !item.chapterName.equals("/")) {
                pageText1.setText(item.chapterName + "  [" + item.viewPage + "]");
            } else {
                pageText1.setText(chapter + "  [" + item.chapterNo + "]-" + item.viewPage);
            }
            pageText2.setText((item.infoPage + 1) + " /" + full);
        } else {
            pageText1.setText(page + "  " + (item.infoPage + 1) + " /" + full);
            pageText2.setText("");
            pageText2.setVisibility(View.GONE);
        }
        percentText.setText(percent + " %");
        setView(view);
    }

    /**
     * Shows the cover through the reader's Universal-Image-Loader with its thumbnail options when
     * those are given, else decodes a reduced copy of the file directly.
     */
    public void loadCover(ImageView coverView, Object imageLoader, Object displayOptions, Object loadListener) {
        String uri = "file://" + item.coverPath;
        if (imageLoader instanceof ImageLoader && ((ImageLoader) imageLoader).isInited()) {
            DisplayImageOptions options = displayOptions instanceof DisplayImageOptions ? (DisplayImageOptions) displayOptions : null;
            ImageLoadingListener listener = loadListener instanceof ImageLoadingListener ? (ImageLoadingListener) loadListener : null;
            ((ImageLoader) imageLoader).displayImage(uri, coverView, options, listener);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(item.coverPath, options);
        if (bitmap != null) {
            coverView.setImageBitmap(bitmap);
        }
    }
}
