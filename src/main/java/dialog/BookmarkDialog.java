package dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltazo.archive.BookmarkDao;
import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;

/**
 * Adds a bookmark at the reader's page (isNew, menu_img_bookmark) or edits one from the bookmark
 * bar (long press). The dialog shows the page and takes an optional remark; OK inserts the
 * bookmark into TB_BOOKMARK or updates its remark, and an existing bookmark can also be deleted.
 * The reader's callback runs after any change; resultListener, when set, hears whether the
 * bookmark was edited (1) or deleted (2). The constructor builds and shows the dialog.
 */
public class BookmarkDialog extends AlertDialog.Builder {
    public static final int RESULT_EDITED = 1;
    public static final int RESULT_DELETED = 2;

    public interface ResultListener {
        void onResult(int what);
    }

    public final ImgActivity activity;
    public final item.HistItem bookmark;
    public final boolean isNew;
    public final Runnable callback;
    public ResultListener resultListener;
    public EditText remarkEdit;

    public BookmarkDialog(ImgActivity activity, item.HistItem bookmark, boolean isNew, Runnable callback) {
        super(activity);
        this.activity = activity;
        this.bookmark = bookmark;
        this.isNew = isNew;
        this.callback = callback;
        View view = View.inflate(activity, R.layout.item_dialog_edit_layout, null);
        TextView message = (TextView) view.findViewById(R.id.pop_input_msg);
        remarkEdit = (EditText) view.findViewById(R.id.pop_input_edit);
        message.setText(pageText(activity, bookmark));
        remarkEdit.setHint(R.string.dialog_bookmark_remark_hint);
        if (bookmark.remark != null) {
            remarkEdit.setText(bookmark.remark);
        }
        setView(view);
        setTitle(isNew ? R.string.menu_img_bookmark : R.string.dialog_bookmark_edit_title);
        setCancelable(true);
        setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
            }
        });
        setNegativeButton(R.string.dialog_cancel_msg, new CancelListener(2));
        if (!isNew) {
            setNeutralButton(R.string.dialog_del_msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    delete();
                }
            });
        }
        AlertDialog dialog = create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * "chapter  [view page]  page/pages" for chapters, else "page/pages" (infoPage shown one-based).
     */
    public static String pageText(ImgActivity activity, item.HistItem bookmark) {
        String pages = (bookmark.infoPage + 1) + " / " + bookmark.fullPage;
        if (bookmark.chapterNo > 0 && bookmark.chapterName != null) {
            return bookmark.chapterName + "  [" + bookmark.viewPage + "]  " + pages;
        }
        return activity.getString(R.string.dialog_prevmark_page) + "  " + pages;
    }

    public void save() {
        String remark = remarkEdit.getText().toString().trim();
        bookmark.remark = remark.isEmpty() ? null : remark;
        BookmarkDao dao = BookmarkDao.open(activity, true);
        try {
            if (isNew) {
                long seq = dao.insert(bookmark);
                if (seq >= 0) {
                    bookmark.seq = (int) seq;
                }
                Toast.makeText(activity, R.string.info_msg_bookmark_added, Toast.LENGTH_SHORT).show();
            } else {
                dao.updateRemark(bookmark);
            }
        } finally {
            dao.close();
        }
        if (resultListener != null) {
            resultListener.onResult(RESULT_EDITED);
        }
        if (callback != null) {
            callback.run();
        }
    }

    public void delete() {
        BookmarkDao dao = BookmarkDao.open(activity, true);
        try {
            dao.deleteBySeq(bookmark.seq);
        } finally {
            dao.close();
        }
        if (resultListener != null) {
            resultListener.onResult(RESULT_DELETED);
        }
        if (callback != null) {
            callback.run();
        }
    }
}
