/*
 * The list's open dialog (view mode 0): shows the book about to be opened, with its cover or
 * thumbnail through Universal-Image-Loader, its name and its reading progress, and opens it
 * through the OpenRequest when confirmed. The constructor builds and shows the dialog; kind 0 is
 * the list's form.
 */
package ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.ListActivity;
import com.veltazo.comicscreen.R;

import core.ChkSettingsHelper;
import core.ListItem;

import java.io.File;

import openreq.OpenRequest;

public class OpenBookDialog extends AlertDialog.Builder {
    public final ListActivity activity;
    public final int kind;
    public final ListItem item;
    public final OpenRequest request;

    public OpenBookDialog(ListActivity activity, int kind, ListItem item, ChkSettingsHelper prefs, ImageLoader imageLoader,
            DisplayImageOptions displayOptions, ImageLoadingListener listener, final OpenRequest request) {
        super(activity);
        this.activity = activity;
        this.kind = kind;
        this.item = item;
        this.request = request;
        View view = View.inflate(activity, R.layout.item_dialog_openbook, null);
        ImageView cover = (ImageView) view.findViewById(R.id.pop_openbook_img);
        TextView name = (TextView) view.findViewById(R.id.pop_openbook_name_txt);
        TextView info = (TextView) view.findViewById(R.id.pop_openbook_info_txt);
        name.setText(item.name);
        String progress = item.progressText != null && !item.progressText.isEmpty() ? item.progressText + "\n" : "";
        info.setText(progress + FileUtils.formatFileSize(item.size));
        String thumb = item.thumbPath != null && new File(item.thumbPath).exists() ? item.thumbPath
                : item.fileType == 4 && item.storage == 1 ? item.path : null;
        if (thumb != null && imageLoader != null && imageLoader.isInited()) {
            imageLoader.displayImage("file://" + thumb, cover, displayOptions, listener);
        } else {
            cover.setImageResource(item.fileType == 2 ? R.mipmap.ic_list_compressed_pink : R.mipmap.ic_list_picture_teal);
        }
        setView(view);
        setCancelable(true);
        setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.open(true);
            }
        });
        setNegativeButton(R.string.dialog_cancel_msg, new CloseClickListener(0));
        AlertDialog dialog = create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
