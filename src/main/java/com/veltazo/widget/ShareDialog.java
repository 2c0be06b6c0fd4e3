/*
 * Shows a one-row share dialog for a session link and, at the same time, probes whether the link's
 * host accepts a TCP connection. The constructor works in a fixed order: it inflates the view that
 * supplies listView, fills the list through the adapter, creates and shows the dialog, starts the
 * probe thread and then attaches the click listener. Picking the row sends the host link as plain
 * text through the system share chooser, and any click closes the dialog. The probe reports only
 * failure, as a toast.
 */
package com.veltazo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.R;
import com.veltazo.model.SessionLink;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends AlertDialog.Builder {
	AlertDialog dialog;
	ListView listView;

	public ShareDialog(final Activity activity, final SessionLink link) {
		super(activity);
		setTitle("Link");
		setIcon(FileUtils.resolveThemeResourceId(activity, R.attr.ic_host_share));
		// setupView must come before setupAdapter, which sets the adapter on the listView assigned
		// there.
		setupView(activity, link);
		setCancelable(true);
		setupAdapter(activity);
		dialog = create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		connectToHost(activity, link);
		// Attached after the dialog exists, since each click dismisses it.
		setItemClickListener(activity, link);
	}

	public void setupAdapter(Activity activity) {
		List<ShareItem> opts = new ArrayList<ShareItem>();
		opts.add(new ShareItem(FileUtils.resolveThemeResourceId(activity, R.attr.ic_host_sharelink), R.string.dialog_share_export));
		ShareItemAdapter adapter = new ShareItemAdapter(activity, R.layout.item_dialog_share_row, opts);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	public class ShareItem {
		final int iconRes, labelRes;

		ShareItem(int icon, int label) {
			this.iconRes = icon;
			this.labelRes = label;
		}
	}

	public class ShareItemAdapter extends ArrayAdapter<ShareItem> {
		private List<ShareItem> items;

		public ShareItemAdapter(Context context, int textViewResourceId, List<ShareItem> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// convertView is reused when one is given. Otherwise a row is inflated with parent for
			// its layout parameters but not attached to it.
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(this.getContext());
				v = vi.inflate(R.layout.item_dialog_share_row, parent, false);
			}
			final ShareItem item = items.get(position);
			if (item != null) {
				ImageView icon = (ImageView) v.findViewById(R.id.dialog_item_icon);
				TextView label = (TextView) v.findViewById(R.id.dialog_item_txt);
				icon.setImageResource(item.iconRes);
				label.setText(item.labelRes);
			}
			return v;
		}
	}

	public void setupView(Activity activity, SessionLink link) {
		View v = View.inflate(activity, R.layout.item_dialog_share, null);
		listView = (ListView) v.findViewById(R.id.pop_share_list);
		setView(v);
	}

	public void setItemClickListener(final Activity activity, final SessionLink link) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Only position 0 exists. It shares the text from buildHostLink with any app that
				// accepts text/plain.
				if (position == 0) {
					String content = link.buildHostLink();
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
					activity.startActivity(sharingIntent);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Tries a TCP connection to the host in address, cut at the first "/", on port link.port with a
	 * 5 second timeout. Only a failure is reported, as a toast.
	 */
	public void connectToHost(final Activity activity, final SessionLink link) {
		new Thread(new Runnable() {
			// Created while the Runnable is built on the calling thread, so the toast is shown
			// through that thread's Looper.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					Toast.makeText(activity, R.string.caution_msg7, Toast.LENGTH_SHORT).show();
				}
			};

			public void run() {
				boolean connected = false;
				Socket socket = null;
				try {
					String inetName = link.address;
					if (inetName.contains("/"))
						inetName = inetName.substring(0, inetName.indexOf("/"));
					InetAddress addr = InetAddress.getByName(inetName);
					SocketAddress sockaddr = new InetSocketAddress(addr, link.port);
					socket = new Socket();
					int timeoutMs = 5000;
					socket.connect(sockaddr, timeoutMs);
					// Any failure, whether in name lookup, a refused connection or the 5000 ms
					// timeout, leaves connected false and leads to the toast. The socket is closed
					// either way.
					connected = socket.isConnected();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (socket != null) {
						try {
							socket.close();
						} catch (Exception e) {
						}
					}
				}
				if (!connected)
					handler.sendEmptyMessage(0);
			}
		}).start();
	}

}
