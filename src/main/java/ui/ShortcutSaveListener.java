/*
 * OK button of the list's "add shortcut" dialog: saves the current folder as a TB_HOSTCONN row
 * (SHORTCUT = 1). A network folder copies its host's connection and keeps the folder in REMARK.
 */
package ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.Toast;

import com.veltazo.comicscreen.ListActivity;
import com.veltazo.comicscreen.R;

import fileops.DbHelper;

import listui.ListHandler;

/**
 * The caller sets all five fields when it builds the dialog. hostKey is the SEQ of the saved host
 * the current folder belongs to, and a negative key means there is no host connection to copy.
 */
public class ShortcutSaveListener implements DialogInterface.OnClickListener {
    public final ShortcutDialog dialog;
    public final int storageType;
    public final ListActivity activity;
    public final ListHandler handler;
    public final int hostKey;

    public ShortcutSaveListener(ShortcutDialog dialog, int storageType, ListActivity activity, ListHandler handler,
            int hostKey) {
        this.dialog = dialog;
        this.storageType = storageType;
        this.activity = activity;
        this.handler = handler;
        this.hostKey = hostKey;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The name is trimmed but the path is kept as typed. A blank name shows a toast and
        // returns before the database is opened, so no row is written.
        String name = dialog.nameEdit.getText().toString().trim();
        String path = dialog.pathEdit.getText().toString();
        if (name.isEmpty()) {
            Toast.makeText(activity, R.string.error_msg_export, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        // PROTOCOL and STORAGE both take storageType, and HOSTIP holds the typed path until a host
        // copy below replaces it.
        values.put("PROTOCOL", Integer.valueOf(storageType));
        values.put("STORAGE", Integer.valueOf(storageType));
        values.put("HOSTNM", name);
        values.put("HOSTIP", path);
        values.put("SHORTCUT", Integer.valueOf(1));
        values.put("TIMESTAMP", Long.valueOf(System.currentTimeMillis()));
        DbHelper dbHelper = DbHelper.openHosts(activity, true);
        // Only storage types other than 1 and 4 that have a host key copy the host's connection.
        // For example, storageType 2 with hostKey 5 reads row SEQ 5; its HOSTIP overwrites the
        // typed path, which moves to REMARK.
        if (storageType != 1 && storageType != 4 && hostKey >= 0) {
            Cursor cursor = dbHelper.db.query("TB_HOSTCONN",
                    new String[]{"HOSTIP", "HOSTPORT", "MODE", "USERID", "PASSWD", "ENCODING", "THUMB"}, "SEQ = ?",
                    new String[]{String.valueOf(hostKey)}, null, null, null);
            // If no row has that SEQ, nothing is copied, and the row is saved with the typed path
            // as HOSTIP and no REMARK.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    values.put("HOSTIP", cursor.getString(0));
                    values.put("HOSTPORT", Integer.valueOf(cursor.getInt(1)));
                    values.put("MODE", Integer.valueOf(cursor.getInt(2)));
                    values.put("USERID", cursor.getString(3));
                    values.put("PASSWD", cursor.getString(4));
                    values.put("ENCODING", Integer.valueOf(cursor.getInt(5)));
                    values.put("THUMB", Integer.valueOf(cursor.getInt(6)));
                    values.put("REMARK", path);
                }
                cursor.close();
            }
        }
        // Each OK adds a new row, so saving the same folder twice gives two shortcuts. The row id
        // that insert returns is not used.
        dbHelper.db.insert("TB_HOSTCONN", null, values);
        dbHelper.close();
        // Message 0 is posted 300 ms later, after the database has been closed.
        handler.sendEmptyMessageDelayed(0, 300);
    }
}
