/*
 * Builds and shows the app's dialogs: name prompts, sort and gallery choices, cache limits, list
 * and filter settings, charsets, network hosts, reading history, permissions, passwords and
 * updates. Each method builds an AlertDialog, often around an inflated layout, shows it, and
 * reports the result to a caller-supplied Handler as a Message or through ColorPickedListener. The
 * result travels in what, arg1, obj or a Bundle, depending on the method. The class keeps no state
 * between calls, so every dialog is independent. Dialogs that validate input pass a null OK
 * listener to the builder and attach a View listener after show(), because getButton only returns
 * the button once the dialog is shown and such a listener keeps the dialog open when input is
 * rejected. Some methods also write AppSettings, AppPrefs or the host-connection store themselves
 * before signalling.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.veltazo.archive.FavoriteStore;
import com.veltazo.archive.FileUtils;
import com.veltazo.archive.HistoryStore;
import com.veltazo.archive.HostConnectionDao;
import com.veltazo.archive.PasswordClickListener;
import common.PageSource;
import com.veltazo.archive.ScreenUtils;
import com.veltazo.comicscreen.R;
import com.veltazo.compression.ndkrar.FileHeaderN;
import com.veltazo.compression.ndkrar.RarArchive;
import com.veltazo.data.AppPrefs;
import com.veltazo.data.AppSettings;
import com.veltazo.data.FileEntry;
import com.veltazo.data.GalleryItem;
import com.veltazo.file.StringComparator;
import com.veltazo.init.AppConfig;
import com.veltazo.model.Bookmark;
import com.veltazo.model.RecentLocation;
import com.veltazo.model.SessionLink;
import com.veltazo.widget.ConnectionDialog;
import com.veltazo.widget.RangeSeekBar;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DialogHelper {

	public DialogHelper() {
	}

	/** ListActivity's form; the kind number it passes selects nothing here. */
	public DialogHelper(int kind) {
	}
	
	/**
	 * Prompts for a new album name, prefilled with "new album". OK sends what 0 with the text
	 * exactly as typed in obj, with no check, so an empty name can reach the handler. The neutral
	 * button, labelled with the gallery-type title, sends what 1 with no obj. setCancelable(false)
	 * means back does nothing, so only the three buttons close it, and Cancel sends no message.
	 */
	public void showNewAlbumDialog(Context context, final Handler handler){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final EditText albumNameEdit = new EditText(context);
		albumNameEdit.setText("new album");
    	builder.setTitle(R.string.dialog_album_title)
    	.setMessage(R.string.dialog_album_msg)
    	.setCancelable(false)
    	.setView(albumNameEdit)
		.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = albumNameEdit.getText().toString();
				handler.sendMessage(msg);	
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setNeutralButton(R.string.dialog_gallery_type_title, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
		AlertDialog newAlbumDialog = builder.create(); 
		newAlbumDialog.show();
	}

	/**
	 * Asks for a favorites name starting from albumNm and reports only a name that passes every
	 * check. Passing visible as true hides the pop_favorites_txt view. A rejected name leaves the
	 * dialog open: empty text toasts error_msg_export, a leading dot toasts error_msg8, and a name
	 * FavoriteStore.exists already knows toasts error_msg9. A valid name goes out as obj with what
	 * left at 0, then the dialog is dismissed.
	 */
	public void showFavoriteDialog(final String albumNm, final Activity activity, boolean visible, final Handler handler){
		LayoutInflater factory = activity.getLayoutInflater();
		View albumNameView = factory.inflate(R.layout.item_dialog_favorites, null);
		
		final EditText favoritesNameEdit = (EditText) albumNameView.findViewById(R.id.pop_favorites_edit);
		TextView textView = (TextView) albumNameView.findViewById(R.id.pop_favorites_txt);
		favoritesNameEdit.setText(albumNm);
		
		if(visible)	textView.setVisibility(View.GONE);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.dialog_favorites_title)
		.setCancelable(true)
		.setView(albumNameView)
		.setPositiveButton(R.string.dialog_ok_msg, null)
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		final AlertDialog alert = dialog.create();
		alert.show();
		
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String favoritesNm = favoritesNameEdit.getText().toString();
				if(favoritesNm.isEmpty()){
					Toast.makeText(activity, R.string.error_msg_export, Toast.LENGTH_SHORT).show();
				}else if(favoritesNm.startsWith(".")){
					Toast.makeText(activity, R.string.error_msg8, Toast.LENGTH_SHORT).show();
				}else{
					// The store is opened for this one lookup and closed before the result is
					// acted on, so nothing is held while the dialog stays up; each OK press
					// reopens it.
					FavoriteStore galleryDao = FavoriteStore.open(activity, false);
					boolean isExists = galleryDao.exists(favoritesNm);
					galleryDao.close();
					
					if(isExists){
						Toast.makeText(activity, R.string.error_msg9, Toast.LENGTH_SHORT).show();
					}else{
						Message msg = new Message();
						msg.obj = favoritesNm;
						handler.sendMessage(msg);
						alert.dismiss();
					}
				}
			}
		});
	}
	
	/**
	 * Asks for a new folder name under parentPath on the given storage and reports it only after
	 * the path is confirmed free. Character checks run while typing and the leading-dot check runs
	 * on OK. The existence check goes through FileUtils.checkPathExistsAsync, whose reply either
	 * shows error_msg25 or sends what 0 with the name and dismisses. Between the OK press and that
	 * reply the dialog stays open and OK stays enabled.
	 */
	public void showNewFolderDialog(final Activity activity, final int storage, final String parentPath, final AppConfig app, final Handler handler) {
		
		LayoutInflater factory = activity.getLayoutInflater();
		View view = factory.inflate(R.layout.item_dialog_edit_layout, null);
		
		final TextView errMsg = (TextView) view.findViewById(R.id.pop_input_msg);
		final TextInputLayout folderNameWrapper = (TextInputLayout) view.findViewById(R.id.pop_input_layout);
		final TextInputEditText folderNameEdit = (TextInputEditText) view.findViewById(R.id.pop_input_edit);
		// The shared layout's caution line is not used here; folder names get only inline errors
		// on the input wrapper.
		errMsg.setVisibility(View.GONE);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    	dialog.setTitle(R.string.dialog_create_title)
    	.setCancelable(true)
    	.setView(view)
    	.setPositiveButton(R.string.dialog_ok_msg, null)
    	.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		final AlertDialog alert = dialog.create();
    	alert.show();
    	
    	// Kept final so the text watcher below can enable and disable it; getButton returns the
    	// button only once show() has run.
    	final Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
    	okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String inputNm = folderNameEdit.getText().toString();
		    	// A name starting with "." is refused before any storage lookup; for example,
		    	// ".cache" shows error_msg8 and nothing is checked on storage.
		    	if(inputNm.startsWith(".")){
		    		folderNameWrapper.setError(activity.getResources().getString(R.string.error_msg8));
		    	} else{
		    		String checkPath = parentPath + "/" + inputNm;
		    		// The reply Handler is created on the thread running onClick, which is the UI
		    		// thread, so handleMessage can set errors and dismiss the dialog directly.
		    		// Example: parentPath "/x/books" with input "Vol1" checks "/x/books/Vol1".
		    		FileUtils.checkPathExistsAsync(storage, checkPath, app, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							// Any nonzero what is read as the path existing; only 0 means it is
							// free.
							boolean isExist = msg.what == 0 ? false : true;
							if(isExist){
								folderNameWrapper.setError(activity.getResources().getString(R.string.error_msg25));
							} else{
								Message sendMsg = handler.obtainMessage(0);
								// The name checked on OK is sent, not the field's text when the
								// reply arrives, which may have been edited meanwhile.
								sendMsg.obj = inputNm;
					    		handler.sendMessage(sendMsg);
					    		alert.dismiss();
							}	
						}
			    	});
		    	}
			}
		});
    	
    	//Set Initial Text
    	folderNameEdit.setText("new folder");
    	
    	//Monitor edit box
    	folderNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			// The watcher is attached after the field was prefilled with "new folder", so it has
			// not run for that text and OK starts enabled. After any edit, empty text disables OK
			// and shows no error. Text that FileUtils.hasInvalidFileChar rejects disables OK and
			// shows caution_msg9 followed by the forbidden-character list. Any other text clears
			// the error and enables OK.
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					folderNameWrapper.setError(null);
					okButton.setEnabled(false);
				} else if(FileUtils.hasInvalidFileChar(s.toString())){
					String caution = activity.getResources().getString(R.string.caution_msg9) + " \\/:*?\"<>|";
					folderNameWrapper.setError(caution);
					okButton.setEnabled(false);
				} else{
					folderNameWrapper.setError(null);
					okButton.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * Shows six sort orders as a single-choice list and reports the chosen row index. The order is
	 * fixed by the array: 0 name ascending, 1 name descending, 2 size ascending, 3 size
	 * descending, 4 last update ascending, 5 last update descending. sortIdx preselects the
	 * matching row, so picking size descending sends arg1 3. Back cannot close it; Cancel closes
	 * it without a message.
	 */
	public void showSortDialog(int sortIdx, Context context, final Handler handler){
		final String[] sortList = new String[]{
				context.getResources().getString(R.string.dialog_sort_rb_name_asc)
				, context.getResources().getString(R.string.dialog_sort_rb_name_desc)
				, context.getResources().getString(R.string.dialog_sort_rb_size_asc)
				, context.getResources().getString(R.string.dialog_sort_rb_size_desc)
				, context.getResources().getString(R.string.dialog_sort_rb_lastupdate_asc)
				, context.getResources().getString(R.string.dialog_sort_rb_lastupdate_desc)
		};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, sortList);
		final ListView sortListView = new ListView(context);
		sortListView.setAdapter(adapter);
		sortListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		sortListView.setItemChecked(sortIdx, true);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.dialog_sort_title)
		.setView(sortListView)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = new Message();
				// getCheckedItemPosition reads the list's own choice state, so if the user never
				// touches the list, OK sends the row preselected from sortIdx.
				msg.arg1 = sortListView.getCheckedItemPosition();
				handler.sendMessage(msg);
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog sortDialog = dialog.create(); 
		sortDialog.show();
	}
	
	/**
	 * Shows the colours of colorRes as small swatches, four to a row, under the
	 * dialog_background_color title, with a check on initColor (the AOSP colour picker's layout,
	 * built here with plain views). A tap passes the chosen int straight to
	 * listener.onColorSelected and closes the dialog. Nothing is returned; the result arrives only
	 * through the listener.
	 */
	public void showColorPicker(final int[] colorRes, int initColor, final Activity activity, final ColorPickedListener listener){
		final AlertDialog[] colorDialog = new AlertDialog[1];
		LinearLayout grid = new LinearLayout(activity);
		grid.setOrientation(LinearLayout.VERTICAL);
		int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
		LinearLayout row = null;
		for (int i = 0; i < colorRes.length; i++) {
			if (i % 4 == 0) {
				row = new LinearLayout(activity);
				row.setGravity(Gravity.CENTER);
				grid.addView(row);
			}
			final int color = colorRes[i];
			TextView swatch = new TextView(activity);
			swatch.setBackgroundColor(color);
			swatch.setGravity(Gravity.CENTER);
			swatch.setTextColor(Color.red(color) + Color.green(color) + Color.blue(color) > 384 ? Color.BLACK : Color.WHITE);
			swatch.setText(color == initColor ? "\u2713" : "");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 6, size / 6, size / 6, size / 6);
			row.addView(swatch, params);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onColorSelected(color);
					colorDialog[0].dismiss();
				}
			});
		}
		colorDialog[0] = new AlertDialog.Builder(activity).setTitle(R.string.dialog_background_color).setView(grid).create();
		colorDialog[0].show();
	}
	
	/**
	 * Renames a file or folder while protecting a file's extension: only the part before the last
	 * dot is edited, and the original extension is appended back on OK. The final name is checked
	 * for a leading dot and, asynchronously, for an existing entry in selFile.parent on
	 * selFile.storage. Only a free name is sent, as obj of what 0, after which the dialog closes.
	 */
	public void showRenameFileDialog(final Activity activity, final FileEntry selFile, final AppConfig app, final Handler handler){
		
		LayoutInflater factory = activity.getLayoutInflater();
		View view = factory.inflate(R.layout.item_dialog_edit_layout, null);
		
		final TextView errMsg = (TextView) view.findViewById(R.id.pop_input_msg);
		final TextInputLayout fileNameWrapper = (TextInputLayout) view.findViewById(R.id.pop_input_layout);
		final TextInputEditText fileNameEdit = (TextInputEditText) view.findViewById(R.id.pop_input_edit);
		
		errMsg.setText(R.string.caution_msg1);
		fileNameWrapper.setHint(selFile.name);
		
		String orgName = "";
		String orgExt = "";
		// Folders keep their whole name. A file whose last dot is past index 0 splits there:
		// "vol.02.zip" gives base "vol.02" and extension ".zip". A file with no dot, or whose only
		// dot is at index 0 such as ".nomedia", is all base with an empty extension.
		int lastIdx = selFile.name.lastIndexOf(".");
		if(!selFile.isFile){
			orgName = selFile.name;
		}else if(lastIdx > 0){
			orgName = selFile.name.substring(0, lastIdx);
			orgExt = selFile.name.substring(lastIdx, selFile.name.length());
		}else{
			orgName = selFile.name;
		}
		
		int titleType = !selFile.isFile ? 
				R.string.dialog_rename_folder_title : R.string.dialog_rename_file_title;
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    	dialog.setTitle(titleType)
    	.setCancelable(true)
    	.setView(view)
    	.setPositiveButton(R.string.dialog_ok_msg, null)
    	.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		// Create Dialog
		final AlertDialog alert = dialog.create();
    	alert.show();
    	
    	// Final copies so the listeners can capture them; orgName and orgExt are reassigned above
    	// and so cannot be captured directly.
    	final String ext = orgExt;
    	final String originName = orgName;
    	final Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
    	okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Invalid character check
		    	final String inputNm = fileNameEdit.getText().toString() + ext;
		    	// The check runs on base plus extension, but a non-empty extension is only
		    	// appended after the typed text, so it fires only when the typed base starts with
		    	// a dot. Example: typing "cover" for "page.jpg" checks parent + "/cover.jpg".
		    	if(inputNm.startsWith(".")){
		    		fileNameWrapper.setError(activity.getResources().getString(R.string.error_msg8));
		    	}else{
		    		String checkPath = selFile.parent + "/" + inputNm;
					// Same asynchronous pattern as the new-folder dialog: the reply Handler is
					// bound to the UI thread's looper, and a nonzero what means the target exists.
					// The message sent on success carries the full name including the extension.
					FileUtils.checkPathExistsAsync(selFile.storage, checkPath, app, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							boolean isExist = msg.what == 0 ? false : true;
							if(isExist){
								fileNameWrapper.setError(activity.getResources().getString(R.string.error_msg25));
							} else{
								Message sendMsg = handler.obtainMessage(0);
								sendMsg.obj = inputNm;
					    		handler.sendMessage(sendMsg);
					    		alert.dismiss();
							}	
						}
			    	});
		    	}
			}
		});
    	
    	//Monitor edit box
    	fileNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			// This watcher is attached before the field is filled with originName, so the initial
			// fill runs it and OK starts disabled because the text equals the original base. OK is
			// enabled only for text that is non-empty, differs from the base and passes
			// FileUtils.hasInvalidFileChar.
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					fileNameWrapper.setError(null);
					okButton.setEnabled(false);
				}else if(s.toString().equals(originName)){
		    		fileNameWrapper.setError(null);
		    		okButton.setEnabled(false);
		    	}else if(FileUtils.hasInvalidFileChar(s.toString())){
					String caution = activity.getResources().getString(R.string.caution_msg9) + " \\/:*?\"<>|";
					fileNameWrapper.setError(caution);
					okButton.setEnabled(false);
				}else{
					fileNameWrapper.setError(null);
					okButton.setEnabled(true);
				}
			}
		});
    	
    	//Set Initial Text
    	fileNameEdit.setText(originName);
	}
	
	/**
	 * Two-row version of the sort chooser: row 0 is the dialog_gallery_type_db string and row 1 is
	 * dialog_gallery_type_file. sortIdx preselects a row and OK sends the checked row in arg1.
	 * Back cannot close it, and Cancel sends nothing.
	 */
	public void showGalleryTypeDialog(int sortIdx, Context context, final Handler handler){
		final String[] sortList = new String[]{
				context.getResources().getString(R.string.dialog_gallery_type_db)
				, context.getResources().getString(R.string.dialog_gallery_type_file)
		};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, sortList);
		final ListView sortListView = new ListView(context);
		sortListView.setAdapter(adapter);
		sortListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		sortListView.setItemChecked(sortIdx, true);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.dialog_gallery_type_title)
		.setView(sortListView)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = new Message();
				msg.arg1 = sortListView.getCheckedItemPosition();
				handler.sendMessage(msg);
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog sortDialog = dialog.create(); 
		sortDialog.show();
	}
	
	/**
	 * Plain confirmation: OK sends an empty what 0, while Cancel or back close it without any
	 * message, so the handler only ever hears a yes.
	 */
	public void showMessageDialog(int icon_resource, int title, String msg, Context context, final Handler handler){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(title)
    	.setIcon(icon_resource)
    	.setMessage(msg)
    	.setCancelable(true)
		.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(0);	
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog newAlbumDialog = builder.create(); 
		newAlbumDialog.show();
	}
	
	/**
	 * Reports three outcomes through one handler. The dialog_file_btn_right button sends obj
	 * Boolean true, and the neutral button sends obj false. The left button or back sends nothing.
	 * what stays 0 in both messages, so the handler must read obj to tell them apart.
	 */
	public void showThreeButtonDialog(int icon_resource, int title, String msg, Context context, final Handler handler){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(title)
    	.setIcon(icon_resource)
    	.setMessage(msg)
    	.setCancelable(true)
		.setPositiveButton(R.string.dialog_file_btn_right, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message sendMsg = new Message();
				sendMsg.obj = true;
				handler.sendMessage(sendMsg);
			}
		})
		.setNeutralButton(R.string.dialog_file_btn_neutral, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message sendMsg = new Message();
				sendMsg.obj = false;
				handler.sendMessage(sendMsg);
			}
		})
		.setNegativeButton(R.string.dialog_file_btn_left, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog newAlbumDialog = builder.create(); 
		newAlbumDialog.show();
	}
	
	/**
	 * Renames a favorites entry. The name is checked only for a leading dot and against
	 * FavoriteStore.exists; there is no invalid-character check. An existing name shows
	 * error_msg25 inline rather than as a toast. A valid name is sent as obj with what 0 and the
	 * dialog is dismissed.
	 */
	public void showRenameFavoriteDialog(final Context context, GalleryItem galleryItem, final Handler handler){
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.item_dialog_edit_layout, null);
		
		final TextView errMsg = (TextView) view.findViewById(R.id.pop_input_msg);
		final TextInputLayout fileNameWrapper = (TextInputLayout) view.findViewById(R.id.pop_input_layout);
		final TextInputEditText fileNameEdit = (TextInputEditText) view.findViewById(R.id.pop_input_edit);
		
		final String originName = galleryItem.itemName;
		errMsg.setVisibility(View.GONE);
		fileNameWrapper.setHint(originName);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    	dialog.setTitle(R.string.context_rename_favorites)
    	.setCancelable(true)
    	.setView(view)
    	.setPositiveButton(R.string.dialog_ok_msg, null)
    	.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		// Create Dialog
		final AlertDialog alert = dialog.create();
    	alert.show();
    	
    	final Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
    	okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Invalid character check
		    	final String inputNm = fileNameEdit.getText().toString();
		    	if(inputNm.startsWith(".")){
		    		fileNameWrapper.setError(context.getResources().getString(R.string.error_msg8));
		    	}else{
		    		FavoriteStore galleryDao = FavoriteStore.open(context, false);
		    		boolean isExists = galleryDao.exists(inputNm);
		    		galleryDao.close();

					if(isExists){
		    			String error = context.getResources().getString(R.string.error_msg25);
		    			fileNameWrapper.setError(error);
					} else{
						Message sendMsg = new Message();
						sendMsg.obj = inputNm;
			    		handler.sendMessage(sendMsg);
			    		alert.dismiss();
					}	
		    	}
			}
		});
    	
    	//Monitor edit box
    	fileNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			// Attached before the field is filled with originName, so OK starts disabled and is
			// enabled only for non-empty text that differs from it. Every edit clears the inline
			// error, so a rejection shown on OK disappears as soon as the user types.
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					okButton.setEnabled(false);
				} else if(s.toString().equals(originName)){
		    		okButton.setEnabled(false);
		    	} else{
					okButton.setEnabled(true);
				}
				fileNameWrapper.setError(null);
			}
		});
    	
    	//Set Initial Text
    	fileNameEdit.setText(originName);
	}
	
	/**
	 * Renames an album folder on the local file system. Existence is checked synchronously with
	 * java.io.File against a sibling of galleryUrl. The dialog closes silently if the album folder
	 * itself has gone. A free name is sent as obj of what 0; this method renames nothing itself.
	 */
	public void showRenameAlbumDialog(final GalleryItem galleryItem, final Context context, final Handler handler){
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.item_dialog_edit_layout, null);
		
		final TextView errMsg = (TextView) view.findViewById(R.id.pop_input_msg);
		final TextInputLayout fileNameWrapper = (TextInputLayout) view.findViewById(R.id.pop_input_layout);
		final TextInputEditText fileNameEdit = (TextInputEditText) view.findViewById(R.id.pop_input_edit);
		
		final String originName = galleryItem.galleryName;
		errMsg.setText(R.string.caution_msg1);
		fileNameWrapper.setHint(originName);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    	dialog.setTitle(R.string.context_rename_album)
    	.setCancelable(true)
    	.setView(view)
    	.setPositiveButton(R.string.dialog_ok_msg, null)
    	.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		// Create Dialog
		final AlertDialog alert = dialog.create();
    	alert.show();
    	
    	final Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
    	okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked on every OK press, so an album removed while the dialog is open closes
				// it with no message to the handler.
				File origin = new File(galleryItem.galleryUrl);
				if(!origin.exists()){ // Album no longer exists
					alert.dismiss();
					return;
				}
				
				// Invalid character check
		    	final String inputNm = fileNameEdit.getText().toString();
				if(inputNm.startsWith(".")){
		    		fileNameWrapper.setError(context.getResources().getString(R.string.error_msg8));
		    	}else{
		    		// The new path is a sibling in the same parent: galleryUrl "/x/albums/Old"
		    		// with input "New" gives "/x/albums/New". If that already exists, error_msg25
		    		// is shown and the dialog stays open.
		    		String dest = origin.getParent() + "/" + inputNm;
		    		File destFile = new File(dest);
		    		if(destFile.exists()){
		    			String error = context.getResources().getString(R.string.error_msg25);
		    			fileNameWrapper.setError(error);
					} else{
						Message sendMsg = handler.obtainMessage(0);
						sendMsg.obj = inputNm;
			    		handler.sendMessage(sendMsg);
			    		alert.dismiss();
					}	
		    	}
			}
		});
    	
    	//Monitor edit box
    	fileNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					okButton.setEnabled(false);
				} else if(s.toString().equals(originName)){
		    		okButton.setEnabled(false);
		    	} else{
					okButton.setEnabled(true);
				}
				fileNameWrapper.setError(null);
			}
		});
    	
    	//Set Initial Text
    	fileNameEdit.setText(originName);
	}
	
	/**
	 * Confirms deleting an album; the message is the album name, a blank line, then the
	 * dialog_album_delete text. OK sends an empty what 0. Back is ignored, so only the buttons
	 * close the dialog.
	 */
	public void showDeleteAlbumDialog(GalleryItem galleryItem, Context context, final Handler handler){
		String message = galleryItem.galleryName + "\n\n";
		message += context.getResources().getString(R.string.dialog_album_delete) + "\n";
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.context_delete_album)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(0);
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog sortDialog = dialog.create(); 
		sortDialog.show();
	}
	
	/**
	 * Picks a cache size in 100 MB steps. The picker's values are 1..20 and valArr only relabels
	 * them, so arg1 carries the step, not megabytes. For example, the row shown as "700" sends 7,
	 * and the size in MB is arg1 * 100. sizeIdx must therefore be a step in 1..20, not a size.
	 */
	public void showCacheSizeDialog(int sizeIdx, Context context, final Handler handler){
		LinearLayout layout= new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		final NumberPicker np = new NumberPicker(context);
		np.setMinValue(1);
		np.setMaxValue(20);
		np.setValue(sizeIdx);
		np.setWrapSelectorWheel(false);
		
		// One label per picker value, in order from 1 to 20. NumberPicker needs at least as many
		// labels as values in its range, so changing the minimum or maximum means changing this
		// list too.
		String[] valArr = { "100", "200", "300", "400", "500"
				, "600", "700", "800", "900", "1000"
				, "1100", "1200", "1300", "1400", "1500"
				, "1600", "1700", "1800", "1900", "2000"
		  };
		
		np.setDisplayedValues(valArr);
		
		TextView unitTxt = new TextView(context);
		unitTxt.setText("   MB");
		
		layout.addView(np);
		layout.addView(unitTxt);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.set_menu_cache_thumb_size_title)
		.setView(layout)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = new Message();
				msg.arg1 = np.getValue();
				handler.sendMessage(msg);
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog sortDialog = dialog.create(); 
		sortDialog.show();
	}
	
	/**
	 * Same picker pattern without relabelling: values 1..30 are shown as plain numbers beside the
	 * set_menu_cache_bookcache_period_sum text, and OK sends the raw value in arg1. period is the
	 * value shown first.
	 */
	public void showCachePeriodDialog(int period, Context context, final Handler handler){
		LinearLayout layout= new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		final NumberPicker np = new NumberPicker(context);
		np.setMinValue(1);
		np.setMaxValue(30);
		np.setValue(period);
		np.setWrapSelectorWheel(false);

		TextView unitTxt = new TextView(context);
		unitTxt.setText(R.string.set_menu_cache_bookcache_period_sum);
		
		layout.addView(np);
		layout.addView(unitTxt);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.set_menu_cache_bookcache_period_title)
		.setView(layout)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = new Message();
				msg.arg1 = np.getValue();
				handler.sendMessage(msg);
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog sortDialog = dialog.create(); 
		sortDialog.show();
	}
	
	/**
	 * Asks for a rating and records the answer in AppPrefs. Yes stores feedback 2 and opens the
	 * app's store page through a market: URI; Later increments the later count. The No button,
	 * which stores feedback 1, is added only once getLaterCount() exceeds 2, so a count of 3 shows
	 * it and a count of 2 does not. Back still closes the dialog and records nothing, while
	 * outside taps are ignored.
	 */
	public void showAppRateDialog(final Context context){
		final AppPrefs appData = new AppPrefs(context);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setIcon(FileUtils.resolveThemeResourceId(context, R.attr.ic_smile));
		dialog.setTitle(R.string.dialog_apprate_title)
		.setMessage(R.string.dialog_apprate_msg)
		.setCancelable(true)
		.setPositiveButton(R.string.dialog_apprate_btn_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				appData.setUserFeedback(2);
				Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.veltazo.comicscreen"));
				context.startActivity(rateIntent);
			}
		})
		.setNeutralButton(R.string.dialog_apprate_btn_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				appData.incrementLaterCount();
			}
		});
		
		// Read once while the dialog is built, so this check sees the count before any Later press
		// in the current showing.
		if(appData.getLaterCount() > 2){
			dialog.setNegativeButton(R.string.dialog_apprate_btn_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					appData.setUserFeedback(1);
					dialog.cancel();
				}
			});
		}
		
		AlertDialog alert = dialog.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}
	
	/**
	 * Confirms clearing history: OK sends an empty what 0, and every other way of closing sends
	 * nothing.
	 */
	public void showDeleteHistoryDialog(final Activity activity, final Handler handler){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.dialog_delete_history_title)
		.setMessage(R.string.dialog_delete_history_msg)
		.setCancelable(true)
		.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(0);
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog delHistoryDialog = dialog.create();
		delHistoryDialog.show();
	}
	
	/**
	 * Same confirmation shape for bookmarks: only OK produces a message, an empty what 0.
	 */
	public void showDeleteBookmarkDialog(final Activity activity, final Handler handler){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.dialog_delete_bookmark_title)
		.setMessage(R.string.dialog_delete_bookmark_msg)
		.setCancelable(true)
		.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(0);
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog delBookmarkDialog = dialog.create();
		delBookmarkDialog.show();
	}
	
	/**
	 * Edits list display settings and reports them all in one Bundle without saving anything
	 * itself. listMode values 0, 1 and 2 map to the icon, image and grid radio buttons, and back
	 * again on OK. The grid options are shown only while the grid button is checked. The chosen
	 * background colour is held only in colorPickerTxt's background, which is both the picker's
	 * starting colour and the value read on OK.
	 */
	public void showListModeDialog(final Activity activity, int listMode, boolean showText, boolean squareCell
			, int column, int bgColor ,final Handler handler){
		LayoutInflater factory = activity.getLayoutInflater();
		View view = factory.inflate(R.layout.item_dialog_listmode, null);
		
		final AppSettings settings = new AppSettings(activity);
		boolean darkIcon = settings.isMenuTheme();
		
		final RadioGroup rdGroup = (RadioGroup) view.findViewById(R.id.pop_listmode_rdgup);
		final RadioButton listRadio = (RadioButton) view.findViewById(R.id.pop_listmode_rdo_icon);
		final RadioButton thumbRadio = (RadioButton) view.findViewById(R.id.pop_listmode_rdo_img);
		final RadioButton gridRadio = (RadioButton) view.findViewById(R.id.pop_listmode_rdo_grid);
		final LinearLayout gridSetting = (LinearLayout) view.findViewById(R.id.pop_listmode_grid_setting);
		final LinearLayout gridColorLayout = (LinearLayout) view.findViewById(R.id.pop_listmode_grid_color_layout);
		final CheckBox fileNameChk = (CheckBox) view.findViewById(R.id.pop_listmode_grid_txt_chk);
		final CheckBox squareCellChk = (CheckBox) view.findViewById(R.id.pop_listmode_grid_square_chk);
		final RangeSeekBar columnSeek = (RangeSeekBar) view.findViewById(R.id.pop_listmode_grid_seek);
		final TextView columnDesc = (TextView) view.findViewById(R.id.pop_listmode_grid_seek_value);
		final TextView colorPickerTxt = (TextView) view.findViewById(R.id.pop_listmode_grid_color);
		
		// The column count cannot go below 2; columnDesc only mirrors the bar's progress and is
		// rewritten on every change.
		columnSeek.setMin(2);
		
		// Registered before the initial check() below, so restoring the saved mode also sets the
		// grid section's visibility. A listMode outside 0..2 checks nothing and leaves that
		// section as the layout defines it.
		rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == gridRadio.getId()){
					gridSetting.setVisibility(View.VISIBLE);
				} else {
					gridSetting.setVisibility(View.GONE);
				}
			}
		});
		
		columnSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				columnDesc.setText(String.valueOf(progress));
			}
		});
		
		colorPickerTxt.setOnClickListener(new View.OnClickListener() {
			// The ten fixed colours the picker offers; the same array is reused on every click.
			private final int[] colorRes = new int[]{Color.parseColor("#ffffff")
					, Color.parseColor("#CCCCCC")
					, Color.parseColor("#5F5F5F")
					, Color.parseColor("#303030")
					, Color.parseColor("#000000")
					, Color.parseColor("#BBBEA4")
					, Color.parseColor("#877974")
					, Color.parseColor("#D0B6B6")
					, Color.parseColor("#A095A3")
					, Color.parseColor("#90a4ae")
			};
			@Override
			public void onClick(View v) {
				// The cast needs a ColorDrawable background, which holds because
				// setBackgroundColor is called on colorPickerTxt before the dialog is shown and
				// again after every pick.
				int bg = ((ColorDrawable) colorPickerTxt.getBackground()).getColor();
				showColorPicker(colorRes, bg, activity, new ColorPickedListener() {
					@Override
					public void onColorSelected(int val) {
						colorPickerTxt.setBackgroundColor(val);
						// Keeps the preview area in step with the picked colour, using the
						// isMenuTheme() flag read when the dialog was built.
						FileUtils.setPopupBackground(gridColorLayout, darkIcon, val);
					}
				});
			}
		});
		
		// Update UI
		if(listMode == 0){
			rdGroup.check(listRadio.getId());
		} else if(listMode == 1){
			rdGroup.check(thumbRadio.getId());
		} else if(listMode == 2){
			rdGroup.check(gridRadio.getId());
		}
		
		fileNameChk.setChecked(showText);
		squareCellChk.setChecked(squareCell);
		// The column count is restored through setRangeProgress and read back with getRangeProgress
		// on OK; columnDesc is set here as well so the label matches from the start.
		columnSeek.setRangeProgress(column);
		columnDesc.setText(String.valueOf(column));
		colorPickerTxt.setBackgroundColor(bgColor);
		FileUtils.setPopupBackground(gridColorLayout, darkIcon, bgColor);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    	dialog.setTitle(R.string.dialog_listmode_title)
    	.setCancelable(true)
    	.setView(view)
    	.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int checkedId = rdGroup.getCheckedRadioButtonId();
				// With nothing checked, getCheckedRadioButtonId returns -1, which matches no id,
				// so the mode sent stays 0.
				int sendVal = 0;
				if(checkedId == listRadio.getId()){
					sendVal = 0;
				} else if(checkedId == thumbRadio.getId()){
					sendVal = 1;
				} else if(checkedId == gridRadio.getId()){
					sendVal = 2;
				}
				
				// Set data to Message
				Message sendMsg = new Message();
				// The grid values below are sent whatever mode was chosen, so the handler always
				// finds all five keys in the Bundle.
				Bundle listData = new Bundle();
				listData.putInt("set_menu_list_mode", sendVal);
				
				boolean isFileNameVisible = fileNameChk.isChecked();
				boolean isSquareCell = squareCellChk.isChecked();
				int maxColumn = columnSeek.getRangeProgress();
				int bgColor = ((ColorDrawable) colorPickerTxt.getBackground()).getColor();
				
				listData.putBoolean("set_menu_grid_text_visible", isFileNameVisible);
				listData.putBoolean("set_menu_grid_square_cell", isSquareCell);
				listData.putInt("set_menu_grid_column", maxColumn);
				listData.putInt("set_menu_grid_background", bgColor);
				sendMsg.setData(listData);
				handler.sendMessage(sendMsg);
			}
		})
    	.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
    	
    	AlertDialog alertDialog = dialog.create();
    	alertDialog.show();
	}
	
	/**
	 * Edits the image filter flags. OK writes every value to the given AppSettings and also sends
	 * the same values in a Bundle, so the caller can apply them without rereading settings.
	 * Upscale and sharpen each have a sub-panel that is visible only while its checkbox is ticked.
	 * Cancel or back leaves settings untouched and sends nothing.
	 */
	public void showFilterDialog(final Activity activity, final boolean grayYn, final boolean contrastYn
			, final boolean ugYn, final int ugMode, final boolean sharpYn, final int sharpVal, final boolean invertYn
			, final AppSettings settings, final Handler handler){
		LayoutInflater factory = activity.getLayoutInflater();
		View view = factory.inflate(R.layout.item_dialog_filter, null);
		
		final CheckBox grayChk = (CheckBox) view.findViewById(R.id.pop_filter_chk_gray);
		final CheckBox contrastChk = (CheckBox) view.findViewById(R.id.pop_filter_chk_contrast);
		
		final CheckBox ugChk = (CheckBox) view.findViewById(R.id.pop_filter_chk_upscale);
		final LinearLayout ugSettingLayout = (LinearLayout) view.findViewById(R.id.pop_filter_layout_upscale);
		final RadioGroup ugRdGroup = (RadioGroup) view.findViewById(R.id.pop_filter_rdgup);
		final RadioButton linearRdo = (RadioButton) view.findViewById(R.id.pop_filter_rdo_linear);
		final RadioButton cubicRdo = (RadioButton) view.findViewById(R.id.pop_filter_rdo_cubic);
		final RadioButton lanczosRdo = (RadioButton) view.findViewById(R.id.pop_filter_rdo_lanczos);
		
		final CheckBox sharpChk = (CheckBox) view.findViewById(R.id.pop_filter_chk_sharp);
		final LinearLayout sharpSettingLayout = (LinearLayout) view.findViewById(R.id.pop_filter_layout_sharp);
		final SeekBar sharpSeek = (SeekBar) view.findViewById(R.id.pop_filter_seek_sharp);
		final TextView sharpText = (TextView) view.findViewById(R.id.pop_filter_txt_sharp);
		
		final CheckBox invertChk = (CheckBox) view.findViewById(R.id.pop_filter_chk_invert);
		
		grayChk.setChecked(grayYn);
		contrastChk.setChecked(contrastYn);
		ugChk.setChecked(ugYn);
		// Visibility is set by hand because setChecked above ran before the change listener was
		// attached and so did not toggle the panel.
		if(!ugYn) ugSettingLayout.setVisibility(View.GONE);
		// ugMode 0, 1 and 2 select the linear, cubic and Lanczos buttons. Any other value checks
		// nothing, and OK then saves mode 2, because the mapping there falls through to it.
		if(ugMode == 0){
			ugRdGroup.check(linearRdo.getId());
		} else if(ugMode == 1){
			ugRdGroup.check(cubicRdo.getId());
		} else if(ugMode == 2){
			ugRdGroup.check(lanczosRdo.getId());
		}
		
		ugChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					ugSettingLayout.setVisibility(View.VISIBLE);
				}else{
					ugSettingLayout.setVisibility(View.GONE);
				}
			}
		});
		
		sharpChk.setChecked(sharpYn);
		// Same manual visibility rule for the sharpen panel; the seek bar and its label both start
		// at sharpVal and stay in step through the listener.
		if(!sharpYn) sharpSettingLayout.setVisibility(View.GONE);
		sharpSeek.setProgress(sharpVal);
		sharpText.setText(String.valueOf(sharpVal));
		sharpChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					sharpSettingLayout.setVisibility(View.VISIBLE);
				}else{
					sharpSettingLayout.setVisibility(View.GONE);
				}
			}
		});
		
		sharpSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				sharpText.setText(String.valueOf(progress));
			}
		});
		
		invertChk.setChecked(invertYn);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    	dialog.setCancelable(true)
    	.setView(view)
    	.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean isGrayChk = grayChk.isChecked();
				settings.setImgFilterGrayYn(isGrayChk);
				
				boolean isContrastChk = contrastChk.isChecked();
				settings.setImgFilterContrastYn(isContrastChk);
				
				boolean isUpscale = ugChk.isChecked();
				settings.setImgFilterUpscaleYn(isUpscale);
				int selectUpscaleMode = ugRdGroup.getCheckedRadioButtonId();
				// Only linear and cubic are matched explicitly; every other id, including -1 for
				// no selection, becomes 2.
				int upscaleMode = 0;
				if(selectUpscaleMode == linearRdo.getId()){
					upscaleMode = 0;
				}else if(selectUpscaleMode == cubicRdo.getId()){
					upscaleMode = 1;
				}else{
					upscaleMode = 2;
				}
				settings.setImgFilterUpscaleMode(upscaleMode);
				
				boolean isSharp = sharpChk.isChecked();
				settings.setImgFilterSharpYn(isSharp);
				int sharpVal = sharpSeek.getProgress();
				settings.setImgFilterSharpLevel(sharpVal);
				
				boolean isInvert = invertChk.isChecked();
				settings.setImgFilterInvertYn(isInvert);
				
				// Set data to Message
				Message sendMsg = new Message();
				Bundle filterData = new Bundle();
				filterData.putBoolean("set_img_filter_gray_yn", isGrayChk);
				filterData.putBoolean("set_img_filter_contrast_yn", isContrastChk);
				filterData.putBoolean("set_img_filter_upscale_yn", isUpscale);
				filterData.putInt("set_img_filter_upscale_mode", upscaleMode);
				filterData.putBoolean("set_img_filter_sharp_yn", isSharp);
				filterData.putInt("set_img_filter_sharp_level", sharpVal);
				filterData.putBoolean("set_img_filter_invert_yn", isInvert);
				sendMsg.setData(filterData);
				
				handler.sendMessage(sendMsg);
			}
		})
    	.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
    	
    	AlertDialog alertDialog = dialog.create();
    	alertDialog.show();
	}
	
	/**
	 * Lets the user choose a character set from the JVM's available charsets. Only registered
	 * charsets whose canonical name does not contain "IBM" are listed, sorted with
	 * StringComparator. The current default from settings.getDefaultCharset() gets a marker in its
	 * visible label. The row matching settings.getMenuCharset() is preselected, falling back to
	 * row 0. OK sends the plain charset name as obj, never the labelled text.
	 */
	public void showCharsetDialog(final Context context, final AppSettings settings, final Handler handler){
		Map<String, Charset> extMap = Charset.availableCharsets();
		// Filtered entries go into a HashMap, whose key order is arbitrary, so only the sort below
		// fixes the row order.
		Map<String, Charset> retMap = new HashMap<String, Charset>();
		for(Map.Entry<String, Charset> entry : extMap.entrySet()){
			if(entry.getValue().isRegistered() 
					&& !entry.getValue().name().contains("IBM")){
				retMap.put(entry.getKey(), entry.getValue());
			}
		}
		
		final String[] charList = retMap.keySet().toArray(new String[retMap.size()]);
		Arrays.sort(charList, new StringComparator());

		// Labels are changed on a copy, so charList keeps the plain names at the same positions.
		// If the default is "UTF-8", its row reads "UTF-8   [" plus the default text plus "]", yet
		// OK still sends "UTF-8".
		String[] dialogItems = charList.clone();
		for(int i=0; i<dialogItems.length; i++){
			if(dialogItems[i].equals(settings.getDefaultCharset())){
				String defMsg = dialogItems[i] + "   [" 
						+ context.getResources().getString(R.string.dialog_default_msg)
						+ "]";
				dialogItems[i] = defMsg;
				break;
			}
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, dialogItems);
		final ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		
		// Stays 0 when the saved charset is missing from the filtered list, so the first row is
		// checked instead.
		int charsetType = 0;
		String stCharset = settings.getMenuCharset();
		for(int idx=0; idx< charList.length; idx++){
			if(charList[idx].equals(stCharset)){
				charsetType = idx;
				break;
			}
		}
		
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(charsetType, true);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.set_menu_charset_title)
		.setView(listView)
		.setCancelable(true)
		.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// obtainMessage takes a pooled Message already targeted at this handler, with what
				// 0; the checked position indexes charList, not the labelled array.
				Message msg = handler.obtainMessage();
				msg.obj = charList[listView.getCheckedItemPosition()];
				handler.sendMessage(msg);
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog chartsetDialog = dialog.create(); 
		chartsetDialog.show();
	}
	
	/**
	 * Chooses a network host type with one tap and no buttons: position 0 is "Import link", 1 is
	 * "SMB v1" and 2 is "FTP". The tap sends the position in arg1 and dismisses the dialog; back
	 * closes it without a message.
	 */
	public void showNetworkHostDialog(final Context context, final Handler handler){
		
		final String[] menuItems = new String[]{
				"Import link"
				, "SMB v1"
				, "FTP"
		};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, menuItems);
		final ListView menuView = new ListView(context);
		menuView.setAdapter(adapter);
		menuView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Network Host")
		.setIcon(FileUtils.resolveThemeResourceId(context, R.attr.ic_host_storage))
		.setView(menuView)
		.setCancelable(true);
		
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		menuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message msg = new Message();
				msg.arg1 = position;
				handler.sendMessage(msg);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Adds an SMB host of type 2 (SMB v1) or 5 (SMB v2,3) to HostConnectionDao. OK is enabled only
	 * while both the host name and address fields are non-empty; user name and password are
	 * optional. The stored SessionLink takes the host name in host, the address in address, the user
	 * name in userId and the password in password, with that type and height 1. After the insert, the
	 * handler gets an empty what 0 and the dialog closes.
	 */
	public void showSmbAddDialog(final Activity activity, final Handler handler, final int type){
		LayoutInflater factory = activity.getLayoutInflater();
		final View view = factory.inflate(R.layout.item_dialog_host_smb, null);
		
		final EditText hostNameEdit = (EditText) view.findViewById(R.id.pop_connection_hostnm_edit);
		final EditText hostAddEdit = (EditText) view.findViewById(R.id.pop_connection_hostip_edit);
		final EditText uerNameEdit = (EditText) view.findViewById(R.id.pop_connection_userid_edit);
		final EditText passwordEdit = (EditText) view.findViewById(R.id.pop_connection_passwd_edit);
		
		hostAddEdit.setPrivateImeOptions("defaultInputmode=english=true");
		uerNameEdit.setPrivateImeOptions("defaultInputmode=english=true");
		passwordEdit.setPrivateImeOptions("defaultInputmode=english=true");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(type == 5 ? "SMB v2,3 Server" : "SMB v1 Server")
		.setIcon(FileUtils.resolveThemeResourceId(activity, R.attr.ic_host_storage))
		.setCancelable(true)
		.setView(view)
		.setPositiveButton(R.string.dialog_ok_msg, null)
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		
		final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Disabled up front because the watchers only run on edits and both required fields start
		// empty.
		okButton.setEnabled(false);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionLink session = new SessionLink();
				session.host = hostNameEdit.getText().toString();
				session.type = type;
				session.address = hostAddEdit.getText().toString();
				session.userId = uerNameEdit.getText().toString();
				session.password = passwordEdit.getText().toString();
				session.height = 1;
				
				HostConnectionDao hostDao = HostConnectionDao.open(activity, true);
				hostDao.insert(session);
				hostDao.close();
				handler.sendEmptyMessage(0);
				dialog.dismiss();
			}
		});
		
		hostNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher checks its own text plus the other field, so whichever field
				// changes last decides the button state.
				if(TextUtils.isEmpty(s) || hostAddEdit.getText().toString().isEmpty()){
					okButton.setEnabled(false);
				}else{
					okButton.setEnabled(true);
				}
			}
		});
		
		hostAddEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s) || hostNameEdit.getText().toString().isEmpty()){
					okButton.setEnabled(false);
				}else{
					okButton.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * Constructing ConnectionDialog is the whole call; the instance is not kept here.
	 */
	public void showFtpAddDialog(final Activity activity, final Handler handler){
		new ConnectionDialog(activity, handler);
	}
	
	/**
	 * Shows a recent host entry read-only: host name from session, address and file name from
	 * location, with all three fields disabled. The checkbox shows or hides the file name row and
	 * saves that choice through setMenuRecentFile on each toggle, not on close. The neutral button
	 * calls settings.resetRecent() first. Both buttons then post an empty what 0 delayed by 180 ms
	 * and dismiss. session.flags is passed as the icon resource id.
	 */
	public void showRecentHostDialog(SessionLink session, RecentLocation location, boolean fileNmView, final Activity activity, final Handler handler){
		LayoutInflater factory = activity.getLayoutInflater();
		View view = factory.inflate(R.layout.item_dialog_host_recent, null);
		
		final AppSettings settings = new AppSettings(activity);
		final EditText hostNameEdit = (EditText) view.findViewById(R.id.pop_connection_hostnm_edit);
		final EditText hostAddEdit = (EditText) view.findViewById(R.id.pop_connection_hostip_edit);
		final EditText fileNameEdit = (EditText) view.findViewById(R.id.pop_connection_filenm_edit);
		final LinearLayout fileNameLayout = (LinearLayout) view.findViewById(R.id.pop_connection_filenm_layout);
		final CheckBox fileNameChk = (CheckBox) view.findViewById(R.id.pop_connection_filenm_chk);
		
		hostNameEdit.setText(session.host);
		hostAddEdit.setText(location.getHostAddress());
		fileNameEdit.setText(location.getFileName());
		
		hostNameEdit.setEnabled(false);
		hostAddEdit.setEnabled(false);
		fileNameEdit.setEnabled(false);
		
		if(fileNmView){
			fileNameLayout.setVisibility(View.VISIBLE);
		}else{
			fileNameLayout.setVisibility(View.GONE);
		}
		fileNameChk.setChecked(fileNmView);
		
		// Attached after setChecked above, so restoring fileNmView does not write the setting
		// again.
		fileNameChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					fileNameLayout.setVisibility(View.VISIBLE);
				}else{
					fileNameLayout.setVisibility(View.GONE);
				}
				settings.setMenuRecentFile(isChecked);
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(session.host)
		.setIcon(session.flags)
		.setCancelable(true)
		.setView(view)
		.setNeutralButton(R.string.dialog_default_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				settings.resetRecent();
				handler.sendEmptyMessageDelayed(0, 180);
				dialog.dismiss();
			}
		})
		.setPositiveButton(R.string.dialog_close_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessageDelayed(0, 180);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Edits a local host's name and address. OK copies session, applies the two fields and hands old
	 * and new to HostConnectionDao.update. If copy throws CloneNotSupportedException, the trace is
	 * printed and nothing is stored, but the handler still gets its delayed what 0 and the dialog
	 * still closes. When sessionId is -1, both fields and OK are disabled, so only Cancel or back
	 * can close it.
	 */
	public void showLocalHostDialog(final SessionLink session, final Activity activity, final Handler handler){
		LayoutInflater factory = activity.getLayoutInflater();
		View view = factory.inflate(R.layout.item_dialog_host_local, null);
		
		final EditText hostNameEdit = (EditText) view.findViewById(R.id.pop_connection_hostnm_edit);
		final EditText hostAddEdit = (EditText) view.findViewById(R.id.pop_connection_hostip_edit);
		
		hostNameEdit.setText(session.host);
		hostAddEdit.setText(session.address);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Local")
		.setIcon(session.flags)
		.setCancelable(true)
		.setView(view)
		.setPositiveButton(R.string.dialog_ok_msg, null)
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		
		Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionLink updatedSession = session.copy();
				updatedSession.host = hostNameEdit.getText().toString();
				updatedSession.address = hostAddEdit.getText().toString();
				HostConnectionDao sessionDao = HostConnectionDao.open(activity, true);
				sessionDao.update(session, updatedSession);
				sessionDao.close();
				handler.sendEmptyMessageDelayed(0, 180);
				dialog.dismiss();
			}
		});
		
		// Done after show(), since okButton exists only then; the disabled button stays visible.
		if(session.sessionId == -1){
			hostNameEdit.setEnabled(false);
			hostAddEdit.setEnabled(false);
			okButton.setEnabled(false);
		}
	}
	
	/**
	 * Shows a shortcut read-only, with the address field holding address and subPath joined together,
	 * and offers deletion. The positive button removes the shortcut through deleteBySeqs with a
	 * one-element array and posts what 0 after 180 ms. As a builder listener, it also closes the
	 * dialog on its own. Cancel deletes nothing and sends nothing.
	 */
	public void showShortcutDialog(final SessionLink session, final Activity activity, final Handler handler){
		LayoutInflater factory = activity.getLayoutInflater();
		View view = factory.inflate(R.layout.item_dialog_host_local, null);
		
		final EditText hostNameEdit = (EditText) view.findViewById(R.id.pop_connection_hostnm_edit);
		final EditText hostAddEdit = (EditText) view.findViewById(R.id.pop_connection_hostip_edit);
		
		hostNameEdit.setText(session.host);
		hostAddEdit.setText(session.address + session.subPath);
		
		hostNameEdit.setEnabled(false);
		hostAddEdit.setEnabled(false);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.dialog_shortcut_title)
		.setIcon(session.flags)
		.setCancelable(true)
		.setView(view)
		.setPositiveButton(R.string.dialog_del_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SessionLink[] delList = new SessionLink[] { session };
				HostConnectionDao sessionDao = HostConnectionDao.open(activity, true);
				sessionDao.deleteBySeqs(delList);
				sessionDao.close();
				handler.sendEmptyMessageDelayed(0, 180);
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Edits an existing SMB host with the same field mapping as the add dialog: host, address, userId
	 * and url. Fields are filled before the watchers are attached, so OK starts enabled for a
	 * stored entry. OK is disabled only once an edit empties the host name or address. The copy,
	 * update and CloneNotSupportedException handling match the local host dialog, including the
	 * delayed what 0 even when nothing was saved.
	 */
	public void showSmbEditDialog(final SessionLink session, final Activity activity, final Handler handler){
		LayoutInflater factory = activity.getLayoutInflater();
		final View view = factory.inflate(R.layout.item_dialog_host_smb, null);
		
		final EditText hostNameEdit = (EditText) view.findViewById(R.id.pop_connection_hostnm_edit);
		final EditText hostAddEdit = (EditText) view.findViewById(R.id.pop_connection_hostip_edit);
		final EditText uerNameEdit = (EditText) view.findViewById(R.id.pop_connection_userid_edit);
		final EditText passwordEdit = (EditText) view.findViewById(R.id.pop_connection_passwd_edit);
		
		hostAddEdit.setPrivateImeOptions("defaultInputmode=english=true");
		uerNameEdit.setPrivateImeOptions("defaultInputmode=english=true");
		passwordEdit.setPrivateImeOptions("defaultInputmode=english=true");

		hostNameEdit.setText(session.host);
		hostAddEdit.setText(session.address);
		uerNameEdit.setText(session.userId);
		passwordEdit.setText(session.password);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("SMB Server")
		.setIcon(session.flags)
		.setCancelable(true)
		.setView(view)
		.setPositiveButton(R.string.dialog_ok_msg, null)
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		
		Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionLink updatedSession = session.copy();
				updatedSession.host = hostNameEdit.getText().toString();
				// Set explicitly, so the stored type is always the entry's original type.
				updatedSession.type = session.type;
				updatedSession.address = hostAddEdit.getText().toString();
				updatedSession.userId = uerNameEdit.getText().toString();
				updatedSession.password = passwordEdit.getText().toString();
				
				HostConnectionDao sessionDao = HostConnectionDao.open(activity, true);
				sessionDao.update(session, updatedSession);
				sessionDao.close();
				
				handler.sendEmptyMessageDelayed(0, 180);
				dialog.dismiss();
			}
		});
		
		hostNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s) || hostAddEdit.getText().toString().isEmpty()){
					okButton.setEnabled(false);
				}else{
					okButton.setEnabled(true);
				}
			}
		});
		
		hostAddEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s) || hostNameEdit.getText().toString().isEmpty()){
					okButton.setEnabled(false);
				}else{
					okButton.setEnabled(true);
				}
			}
		});
	}
	
	public void showFtpEditDialog(final SessionLink session, final Activity activity, final Handler handler){
		new ConnectionDialog(activity, handler, session);
	}
	
	public void showDeleteDialog(final Activity activity, final Handler handler){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.dialog_delete_title)
		.setMessage(R.string.dialog_delete_msg)
		.setCancelable(true)
		.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(0);
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog delDialog = dialog.create(); 
		delDialog.show();
	}
	
	/**
	 * Imports a host from a pasted share link; OK stays disabled until the field has text. new
	 * SessionLink(shareLink) parses the link before the store is opened, and insertAndClose then
	 * receives the activity and the session. Any exception from either step is printed and shown
	 * as the error_msg_export toast. Either way, the handler gets an empty what 0 and the dialog
	 * closes.
	 */
	public void showImportLinkDialog(final Activity activity, final Handler handler){
		LayoutInflater factory = activity.getLayoutInflater();
		final View importView = factory.inflate(R.layout.item_dialog_host_import, null);
		
		final EditText linkEdit = (EditText) importView.findViewById(R.id.pop_connection_import_edit);
		linkEdit.setPrivateImeOptions("defaultInputmode=english=true");
		
		AlertDialog.Builder importBuilder = new AlertDialog.Builder(activity);
		importBuilder.setTitle("Import link")
		.setIcon(FileUtils.resolveThemeResourceId(activity, R.attr.ic_host_share))
		.setCancelable(true)
		.setView(importView)
		.setPositiveButton(R.string.dialog_ok_msg, null)
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		final AlertDialog dialog = importBuilder.create();
		dialog.show();
		
		final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		okButton.setEnabled(false);
		linkEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s) || linkEdit.getText().toString().isEmpty()){
					okButton.setEnabled(false);
				}else{
					okButton.setEnabled(true);
				}
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					String shareLink = linkEdit.getText().toString();
					SessionLink session = new SessionLink(shareLink);
					HostConnectionDao sessionDao = HostConnectionDao.open(activity, true);
					sessionDao.insertAndClose(activity, session);
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(activity, R.string.error_msg_export, Toast.LENGTH_SHORT).show();
				}
				handler.sendEmptyMessage(0);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Shows the reading history stored for the same file size as book, with actions sent under
	 * three message codes. what 0 carries the chosen Bookmark under "HistItem" when a row is
	 * tapped. The positive button sends what 1, and the neutral button sends what 2. The list is
	 * added to the dialog only when book.fileType is 2, so other types see the buttons alone.
	 */
	public void showHistoryDialog(final Bookmark book, final Context context, final Handler handler){
		// Queried synchronously on the calling thread, and the store is closed before the rows are
		// built. items stays final because the row listener indexes it by position.
		HistoryStore histDao = HistoryStore.open(context, false);
		final Bookmark[] items = histDao.queryBySize(book.size);
		histDao.close();
		
		String[] menuItems = new String[items.length];
		for(int i=0; i<items.length; i++){
			Bookmark item = items[i];
			// Each row shows date, percent and a one-based page. infoPage is zero-based, so page 4
			// of 20 appears as "5/20", beside FileUtils.percentProgress(4, 20).
			String date = new SimpleDateFormat("yyyy-MM-dd   HH:mm").format(item.timestamp);
			int progress = FileUtils.percentProgress(item.infoPage, item.fullPage);
			String pages = (item.infoPage+1) + "/" + item.fullPage;
			menuItems[i] = date + "    " + progress + "%    " + pages;
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, menuItems);
		final ListView menuView = new ListView(context);
		menuView.setAdapter(adapter);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true)
		.setPositiveButton(R.string.dialog_history_overflow_del, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message handlerMsg = new Message();
				handlerMsg.what = 1;
				handler.sendMessage(handlerMsg);
				dialog.dismiss();
			}
		});
		
		if(book.fileType == 2) 	builder.setView(menuView);
		
		// The move button is always offered for storage 1. For any other storage, it is offered
		// only if HostConnectionDao still holds a session for book.hostKey.
		if(book.storage == 1){
			builder.setNeutralButton(R.string.dialog_history_overflow_move, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Message handlerMsg = new Message();
					handlerMsg.what = 2;
					handler.sendMessage(handlerMsg);
					dialog.dismiss();
				}
			});
		}else{
			HostConnectionDao hostDao = HostConnectionDao.open(context, false);
			SessionLink session = hostDao.getBySeq(book.hostKey);
			hostDao.close();
			
			// A null session means no stored host matches hostKey, so the move action is left out.
			if (session != null){
				builder.setNeutralButton(R.string.dialog_history_overflow_move, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Message handlerMsg = new Message();
						handlerMsg.what = 2;
						handler.sendMessage(handlerMsg);
						dialog.dismiss();
					}
				});
			}
		}

		AlertDialog overflowDialog = builder.create();
		overflowDialog.setCanceledOnTouchOutside(true);
		overflowDialog.show();
		
		// Attached after the dialog exists because the listener dismisses overflowDialog itself
		// after sending the chosen entry.
		menuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message handlerMsg = new Message();
				handlerMsg.what = 0;
				
				Bundle bundle = new Bundle();
				bundle.putParcelable("HistItem", items[position]);   
			    handlerMsg.setData(bundle);
			    handler.sendMessage(handlerMsg);
				overflowDialog.dismiss();
			}
		});
	}
	
	/**
	 * Shows an explanatory image chosen by the activity's language: "ja" or "ko", with any other
	 * value falling back to the en image. Back is ignored, so the single button is the only way
	 * out. That button calls listener.onColorSelected(0), using ColorPickedListener as a plain
	 * callback rather than a colour result.
	 */
	public void showExtSdPermissionDialog(final Activity activity, final ColorPickedListener listener){
		final LayoutInflater factory = activity.getLayoutInflater();
		final View panel = factory.inflate(R.layout.item_dialod_permission_extsd, null);
		final ImageView image = (ImageView) panel.findViewById(R.id.pop_permission_extsd_img);
		
		String language = ScreenUtils.getLanguage(activity);
		if(language.equals("ja")){
			image.setImageResource(R.drawable.dialog_permission_saf_ja);
		}else if(language.equals("ko")){
			image.setImageResource(R.drawable.dialog_permission_saf_ko);
		}else{
			image.setImageResource(R.drawable.dialog_permission_saf_en);
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setCancelable(false)
		.setView(panel)
		.setPositiveButton(R.string.dialog_setting_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onColorSelected(0);
			}
		});
		AlertDialog permissionDialog = dialog.create();
		permissionDialog.show();
	}
	
	/**
	 * Same language-based image choice as the external storage dialog, with the ja case using the
	 * drawable ending in _jp. Back is ignored. Cancel closes without a message, and the settings
	 * button sends an empty what 0.
	 */
	public void showWritePermissionDialog(final Activity activity, final Handler handler){
		final LayoutInflater factory = activity.getLayoutInflater();
		final View panel = factory.inflate(R.layout.item_dialod_permission_write, null);
		final ImageView image = (ImageView) panel.findViewById(R.id.pop_permission_write_img);
		
		String language = ScreenUtils.getLanguage(activity);
		if(language.equals("ja")){
			image.setImageResource(R.drawable.dialog_permission_write_jp);
		}else if(language.equals("ko")){
			image.setImageResource(R.drawable.dialog_permission_write_ko);
		}else{
			image.setImageResource(R.drawable.dialog_permission_write_en);
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setCancelable(false)
		.setView(panel)
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.setPositiveButton(R.string.dialog_setting_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(0);
			}
		});
		AlertDialog permissionDialog = dialog.create();
		permissionDialog.show();
	}

	/**
	 * Single-int callback used both for colour picks and as a generic result channel in this
	 * class: 0 from the storage permission dialog, and 0 to 3 from the page direction dialog.
	 */
	public interface ColorPickedListener{
		void onColorSelected(int val);
	}
	
	/**
	 * Asks for a document password and hands the check to PasswordClickListener, which dismisses
	 * the dialog or marks the field once the result is back. Any dismissal quits the handler's
	 * Looper, so handler must belong to a looper meant to end with this prompt. Cancel runs
	 * onCancel before the dismissal, which finishes the activity.
	 */
	public void showPasswordDialog(final Activity activity, final PageSource callbacks, final Handler handler){
		LayoutInflater factory = activity.getLayoutInflater();
		View view = factory.inflate(R.layout.item_dialog_password, null);
		final EditText passwordEdit = (EditText) view.findViewById(R.id.pop_file_passwd_edit);
		final Animation animShake = AnimationUtils.loadAnimation(activity, R.anim.anim_widget_shake);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(R.string.dialog_password_msg)
		.setCancelable(false)
		.setView(view)
		.setPositiveButton(R.string.dialog_ok_msg, null)
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog passwdAlert = dialog.create();
		passwdAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.getLooper().quit();
			}
		});
		passwdAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		
		passwdAlert.show();
		
		Button okButton = passwdAlert.getButton(DialogInterface.BUTTON_POSITIVE);
		// The listener gets the dialog, field, animation and activity so the result handler can
		// dismiss the dialog or mark the field later.
		okButton.setOnClickListener(new PasswordClickListener(this
				, passwordEdit
				, callbacks
				, passwdAlert
				, animShake
				, activity));
	}
	
	/**
	 * Password prompt for a RAR entry, checked synchronously: OK sets the typed text on archive
	 * and asks canExtract(header) on the calling thread. A match sends an empty what 0, stores the
	 * password in entry.note and dismisses. A mismatch shakes the field and shows
	 * dialog_password_mismatch, leaving the dialog open for another try. Cancel closes it with no
	 * message.
	 */
	public void showRarPasswordDialog(final Activity activity, final FileEntry entry
			, final RarArchive archive, final FileHeaderN header, final Handler handler){
		LayoutInflater factory = activity.getLayoutInflater();
		View view = factory.inflate(R.layout.item_dialog_password, null);
		final EditText passwordEdit = (EditText) view.findViewById(R.id.pop_file_passwd_edit);
		final Animation animShake = AnimationUtils.loadAnimation(activity, R.anim.anim_widget_shake);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(R.string.dialog_password_msg)
		.setCancelable(false)
		.setView(view)
		.setPositiveButton(R.string.dialog_ok_msg, null)
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog passwdAlert = dialog.create();
		passwdAlert.show();
		
		Button okButton = passwdAlert.getButton(DialogInterface.BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = passwordEdit.getText().toString();
				archive.setPassword(password);
				if(archive.canExtract(header)){
					handler.sendEmptyMessage(0);
					entry.note = password;
					passwdAlert.dismiss();
				}else{
					passwordEdit.startAnimation(animShake);
					passwordEdit.setError(activity.getResources().getString(R.string.dialog_password_mismatch));
				}
			}
		});
	}
	
	/**
	 * Offers an update from url. Both buttons close the dialog, and every dismissal finishes the
	 * activity, so the activity ends whichever button is pressed. Update first starts an
	 * ACTION_VIEW intent for url. Back is ignored.
	 */
	public final void showUpdateDialog(final Activity activity, String message, final String url){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_update_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(updateIntent);
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog updateDialog = dialog.create();
		updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.finish();
			}
		});
		updateDialog.show();
	}
	
	/**
	 * Same flow for the app's store page through a market: URI. The activity is finished on
	 * dismissal only when exit is true, so a non-exiting caller stays on screen after either
	 * button.
	 */
	public final void showMarketUpdateDialog(final Activity activity, final boolean exit) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
		alt_bld.setMessage(R.string.caution_msg3)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_update_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent market_up = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.veltazo.comicscreen"));
				activity.startActivity(market_up);
			}
		})
		.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog update = alt_bld.create();
		update.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (exit) {
					activity.finish();
				}
			}
		});
		update.show();
	}

	/**
	 * Three image buttons pick the fit mode, sent as arg1: 0 off, 1 fit height, 2 fit width. Each
	 * tap also dismisses the dialog. The layout has no dialog buttons, so back or an outside tap
	 * closes it without a message.
	 */
	public void showFitScreenDialog(final Activity activity, final Handler handler){
		LayoutInflater factory = activity.getLayoutInflater();
		final View view = factory.inflate(R.layout.item_submenu_fitscreen, null);
		final ImageButton offButton = (ImageButton) view.findViewById(R.id.submenu_fitscreen_off_btn);
		final ImageButton heightButton = (ImageButton) view.findViewById(R.id.submenu_fitscreen_height_btn);
		final ImageButton widthButton = (ImageButton) view.findViewById(R.id.submenu_fitscreen_width_btn);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true).setView(view);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		offButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message handlerMsg = new Message();
				handlerMsg.arg1 = 0;
				handler.sendMessage(handlerMsg);
			    dialog.dismiss();
			}
		});
		
		heightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message handlerMsg = new Message();
				handlerMsg.arg1 = 1;
				handler.sendMessage(handlerMsg);
			    dialog.dismiss();
			}
		});
		
		widthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message handlerMsg = new Message();
				handlerMsg.arg1 = 2;
				handler.sendMessage(handlerMsg);
			    dialog.dismiss();
			}
		});
	}
	
	/**
	 * Chooses manual or sensor orientation and saves the choice itself. OK stores
	 * setImgOrientSensorYn, always clears the lock with setImgOrientSensorLock(false), then sends
	 * an empty what 0. If nothing is checked, it counts as manual.
	 */
	public void showOrientDialog(final Activity activity, final boolean sensorYn, final AppSettings settings, final Handler handler){
		LayoutInflater factory = activity.getLayoutInflater();
		View orientView = factory.inflate(R.layout.item_dialog_orientmode, null);
		
		final RadioGroup rdGroup = (RadioGroup) orientView.findViewById(R.id.pop_orient_mode_rdgup);
		final RadioButton manualRadio = (RadioButton) orientView.findViewById(R.id.pop_orient_mode_rdo_manual);
		final RadioButton sensorRadio = (RadioButton) orientView.findViewById(R.id.pop_orient_mode_rdo_sensor);
		
		if(!sensorYn){
			rdGroup.check(manualRadio.getId());
		}else{
			rdGroup.check(sensorRadio.getId());
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    	dialog.setTitle(R.string.dialog_orient_title)
    	.setCancelable(true)
    	.setView(orientView)
    	.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int checkId = rdGroup.getCheckedRadioButtonId();
				boolean isSensor;
				if(checkId == manualRadio.getId()){
					isSensor = false;
				}else if(checkId == sensorRadio.getId()){
					isSensor = true;
				}else{
					isSensor = false;
				}
				
				settings.setImgOrientSensorYn(isSensor);
				settings.setImgOrientSensorLock(false);
				handler.sendEmptyMessage(0);
			}
		})
    	.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
    	
    	AlertDialog alertDialog = dialog.create();
    	alertDialog.show();
	}

	/**
	 * Page direction picker that reports through ColorPickedListener: right 0, left 1, right
	 * vertical 2, left vertical 3. Each tap closes the dialog, and back or an outside tap closes
	 * it with no callback.
	 */
	public void showPageDirectionDialog(final Activity activity, final ColorPickedListener listener){
		LayoutInflater factory = activity.getLayoutInflater();
		final View view = factory.inflate(R.layout.item_submenu_pagedirection, null);
		final ImageButton rightBtn = (ImageButton) view.findViewById(R.id.submenu_page_direction_btn_right);
		final ImageButton leftBtn = (ImageButton) view.findViewById(R.id.submenu_page_direction_btn_left);
		final ImageButton rightVerticalBtn = (ImageButton) view.findViewById(R.id.submenu_page_direction_btn_right_vertical);
		final ImageButton leftVerticalBtn = (ImageButton) view.findViewById(R.id.submenu_page_direction_btn_left_vertical);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true).setView(view);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onColorSelected(0);
				dialog.dismiss();
			}
		});
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onColorSelected(1);
				dialog.dismiss();
			}
		});
		
		rightVerticalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onColorSelected(2);
				dialog.dismiss();
			}
		});
		
		leftVerticalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onColorSelected(3);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Edits the list and image resume types directly in AppSettings, with no callback to the
	 * caller. Each group maps popup, pages and first to 0, 1 and 2. A stored value outside that
	 * range checks nothing, and on OK a group with nothing checked keeps its stored value, since
	 * no setter runs for it.
	 */
	public void showResumeTypeDialog(final Activity activity){
		LayoutInflater factory = activity.getLayoutInflater();
		View resumeView = factory.inflate(R.layout.item_dialog_resumetype, null);
		final RadioGroup listRdGroup = (RadioGroup) resumeView.findViewById(R.id.pop_resume_list_rdgup);
		final RadioButton listPopup = (RadioButton) resumeView.findViewById(R.id.pop_resume_list_rdo_popup);
		final RadioButton listPages = (RadioButton) resumeView.findViewById(R.id.pop_resume_list_rdo_pages);
		final RadioButton listFirst = (RadioButton) resumeView.findViewById(R.id.pop_resume_list_rdo_first);
		final RadioGroup imgRdGroup = (RadioGroup) resumeView.findViewById(R.id.pop_resume_img_rdgup);
		final RadioButton imgPopup = (RadioButton) resumeView.findViewById(R.id.pop_resume_img_rdo_popup);
		final RadioButton imgPages = (RadioButton) resumeView.findViewById(R.id.pop_resume_img_rdo_pages);
		final RadioButton imgFirst = (RadioButton) resumeView.findViewById(R.id.pop_resume_img_rdo_first);
		
		final AppSettings settings = new AppSettings(activity);
		int listResumeType = settings.getMenuListResumeType();
		int imgResumeType = settings.getMenuImgResumeType();
		if(listResumeType == 0){
			listRdGroup.check(listPopup.getId());
		} else if(listResumeType == 1){
			listRdGroup.check(listPages.getId());
		} else if(listResumeType == 2){
			listRdGroup.check(listFirst.getId());
		}
		
		if(imgResumeType == 0){
			imgRdGroup.check(imgPopup.getId());
		} else if(imgResumeType == 1){
			imgRdGroup.check(imgPages.getId());
		} else if(imgResumeType == 2){
			imgRdGroup.check(imgFirst.getId());
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    	dialog.setTitle(R.string.set_menu_list_resume_title)
    	.setCancelable(true)
    	.setView(resumeView)
    	.setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int checkId = listRdGroup.getCheckedRadioButtonId();
				if(checkId == listPopup.getId()){
					settings.setMenuListResumeType(0);
				} else if(checkId == listPages.getId()){
					settings.setMenuListResumeType(1);
				} else if(checkId == listFirst.getId()){
					settings.setMenuListResumeType(2);
				}
				
				checkId = imgRdGroup.getCheckedRadioButtonId();
				if(checkId == imgPopup.getId()){
					settings.setMenuImgResumeType(0);
				} else if(checkId == imgPages.getId()){
					settings.setMenuImgResumeType(1);
				} else if(checkId == imgFirst.getId()){
					settings.setMenuImgResumeType(2);
				}
			}
		})
		.setNeutralButton(R.string.dialog_default_msg, null)
    	.setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
    	
    	AlertDialog alertDialog = dialog.create();
    	alertDialog.show();
    	
    	// The default button only resets the selection; the dialog stays open
    	Button defBtn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
    	defBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both groups return to the popup choice; nothing is written to settings until OK.
				listRdGroup.check(listPopup.getId());
				imgRdGroup.check(imgPopup.getId());
			}
		});
	}
}
