/*
 * Confirms and then deletes the rows checked in listView, using FileUtils helpers chosen by mode
 * and by the selected radio option. Pressing OK locks the widgets, shows the progress bar and runs
 * deleteSelected on a new thread, which sends message 0 to handler and dismisses the dialog when
 * done. Except in mode 3, a Hide button appears during the work; it sends the same message 0 and
 * closes the dialog while the worker keeps running.
 */
package com.veltazo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.R;
import com.veltazo.data.FileEntry;
import com.veltazo.init.AppConfig;

import java.util.ArrayList;

public class DeleteDialog extends AlertDialog.Builder {
	
	TextView messageText;
	RadioGroup optionGroup;
	RadioButton fileRadio, prevMarkRadio;
	Button positiveButton, negativeButton, neutralButton;
	ProgressBar progress;
	AlertDialog dialog;
	
	public DeleteDialog(
			final AppConfig config, final Activity activity,
			final AbsListView listView, final ArrayList<FileEntry> entries,
			final int mode, final Handler handler) {
		
		super(activity);
		setTitle(R.string.dialog_delete_title);
		initView(activity);
		
		// Back cannot close the dialog, so only the buttons end it.
		setCancelable(false);
		// The listener is replaced after show, so OK starts the delete without closing the dialog.
		setPositiveButton(R.string.dialog_ok_msg, null);
		setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		setNeutralButton(R.string.dialog_hide_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(0);
			}
		});
		
		dialog = create();
		
		dialog.show();
		
		// getButton returns null before show, so these lookups must follow it.
		positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		
		// Hide stays hidden until a delete is running.
		neutralButton.setVisibility(View.GONE);
		
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The choice is read before the widgets are locked and is captured as final for
				// the worker thread.
				final boolean onlyFile = optionGroup.getCheckedRadioButtonId() == fileRadio.getId();
				
				positiveButton.setVisibility(View.GONE);
				negativeButton.setVisibility(View.GONE);
				
				// In mode 3 Hide is never offered, so the dialog stays open until deleteSelected
				// finishes.
				if(mode != 3) neutralButton.setVisibility(View.VISIBLE);
				
				messageText.setEnabled(false);
				optionGroup.setEnabled(false);
				fileRadio.setEnabled(false);
				prevMarkRadio.setEnabled(false);
				
				progress.setVisibility(View.VISIBLE);
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						deleteSelected(config, activity, listView, entries, onlyFile, mode, handler);
					}
				}).start();
			}
		});
	}
	
	public void initView(Activity activity) {

		View dialogView = View.inflate(activity, R.layout.item_dialog_delete, null);
		
		messageText = (TextView) dialogView.findViewById(R.id.pop_delete_txt);
		optionGroup = (RadioGroup) dialogView.findViewById(R.id.pop_delete_rdgup);
		fileRadio = (RadioButton) dialogView.findViewById(R.id.pop_delete_rdo_file);
		prevMarkRadio = (RadioButton) dialogView.findViewById(R.id.pop_delete_rdo_prevmark);
		optionGroup.check(fileRadio.getId());
		
		progress = (ProgressBar) dialogView.findViewById(R.id.pop_delete_progress);
		setView(dialogView);
	}
	
	public void deleteSelected(AppConfig config, Activity activity, AbsListView listView, ArrayList<FileEntry> entries, boolean onlyFile, int mode, Handler handler) {
		
		// The keys are list positions and the values say whether each is checked; false entries
		// are skipped. Keys index entries directly, so entries must be in list order. The result
		// is null when the list has no choice mode, and then nothing is deleted.
		SparseBooleanArray positions = listView.getCheckedItemPositions();

		if(positions!=null) {

			// With the file option, mode 2 runs the tree helper and then the file helper for each
			// row.
			if(onlyFile) {

				for(int i = 0; i < positions.size(); i++) {

					if(positions.valueAt(i))
					{
						if(mode == 1)
							FileUtils.deleteAnyPath(entries.get(positions.keyAt(i)).url, activity);
						else if(mode == 2) {
							FileUtils.deleteFtpTree(entries.get(positions.keyAt(i)).url, activity, config.getPrimaryClient());
							FileUtils.deleteFtpFile(entries.get(positions.keyAt(i)).url, activity, config.getPrimaryClient());
						}
						else if(mode == 3) {
							FileUtils.deleteSmbFile(entries.get(positions.keyAt(i)).url, activity, config.getSmbAuth());
						}
					}
				}
			}
			else {
				// The other option calls only the tree helpers; in mode 1 that is deleteCacheTree.
				for(int i = 0; i < positions.size(); i++) {

					if(positions.valueAt(i))
					{
						if(mode == 1)
							FileUtils.deleteCacheTree(entries.get(positions.keyAt(i)).url, activity);
						else if(mode == 2)
							FileUtils.deleteFtpTree(entries.get(positions.keyAt(i)).url, activity, config.getPrimaryClient());
						else if(mode == 3) {
							FileUtils.deleteSmbTree(entries.get(positions.keyAt(i)).url, activity, config.getSmbAuth());
						}
					}
				}
			}
		}
		
		// This is sent even when nothing was deleted, and possibly after Hide has already sent 0,
		// so the receiver can get message 0 twice.
		handler.sendEmptyMessage(0);
		dialog.dismiss();
	}
}
