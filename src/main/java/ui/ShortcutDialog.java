package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.veltazo.archive.HostConnectionDao;
import com.veltazo.comicscreen.R;
import com.veltazo.init.AppConfig;
import com.veltazo.init.AppState;
import com.veltazo.model.SessionLink;
import com.veltazo.model.ShareSettings;

import java.util.regex.Pattern;

/**
 * Builder for renaming a host or shortcut. The address field is display only; mode 1 inserts, 2
 * updates a host, and 3 updates a shortcut on a background thread. ListActivity instead fills
 * nameEdit and pathEdit itself through the one-argument form.
 */
public class ShortcutDialog extends AlertDialog.Builder {
	public EditText nameEdit, pathEdit;

	/** ListActivity's form: it inflates the view, fills the fields and sets the buttons itself. */
	public ShortcutDialog(Context context) {
		super(context);
	}

	public ShortcutDialog(AppState state, final Context context, final int mode, final String title, final String path, final int index, final Handler handler) {
		super(context);
		final String address = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		setTitle(R.string.dialog_shortcut_add);
		initView(context, title, address);
		setCancelable(true);
		setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mode == 1) {
					saveNewHost(context);
					// The 300 ms delay gives the write time to land before the listener reloads.
					handler.sendEmptyMessageDelayed(0, 300);
				} else if (mode == 2) {
					updateHost(context, index);
					handler.sendEmptyMessageDelayed(0, 300);
				} else if (mode == 3) {
					new Thread(new Runnable() {
						public void run() {
							updateShortcut(context, index);
							handler.sendEmptyMessageDelayed(0, 300);
						}
					}).start();
				}
			}
		});
		setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void initView(Context context, String hostName, String hostAddress) {
		View v = View.inflate(context, R.layout.item_dialog_host_local, null);
		nameEdit = (EditText) v.findViewById(R.id.pop_connection_hostnm_edit);
		pathEdit = (EditText) v.findViewById(R.id.pop_connection_hostip_edit);
		nameEdit.setText(hostName);
		pathEdit.setText(hostAddress);
		pathEdit.setEnabled(false);
		setView(v);
	}

	private void saveNewHost(Context context) {
		SessionLink link = new SessionLink();
		link.type = 1;
		link.host = nameEdit.getText().toString();
		link.address = pathEdit.getText().toString();
		link.subPath = "";
		HostConnectionDao dao = HostConnectionDao.open(context, true);
		dao.insert(link);
		dao.close();
	}

	private void updateHost(Context context, int index) {
		HostConnectionDao dao = HostConnectionDao.open(context, false);
		SessionLink link = dao.getBySeq(index).copy();
		link.host = nameEdit.getText().toString();
		String prefix = "smb://" + link.address;
		// The prefix is quoted, so replaceFirst matches it literally.
		link.subPath = pathEdit.getText().toString().replaceFirst(Pattern.quote(prefix), "");
		dao.insert(link);
		dao.close();
	}

	private void updateShortcut(Context context, int index) {
		AppConfig ref = AppConfig.getInstance();
		ShareSettings settings = ref.getShareSettings();
		HostConnectionDao dao = HostConnectionDao.open(context, false);
		SessionLink link = dao.getBySeq(index).copy();
		link.host = nameEdit.getText().toString();
		String rootPath = settings.getRootPath();
		String token = pathEdit.getText().toString();
		// A root of "/" keeps the whole address. Otherwise the first occurrence of the root is
		// removed, matched literally.
		if (rootPath.equals("/"))
			link.subPath = token;
		else
			link.subPath = token.replaceFirst(Pattern.quote(rootPath), "");
		dao.insert(link);
		dao.close();
	}

}
