/*
 * Shows a drawer list of gallery index rows for the current index and passes taps, drops and
 * context-menu actions on those rows to the host ListActivity as messages on its handler. Each
 * load calls FileListLoader.listGalleries on the shared single-thread executor. The result is
 * posted back to a Handler created on the calling thread, which refills the shared items list and
 * then either builds the adapter and starts a folder watcher (first launch) or notifies the
 * adapter. Opening and closing the drawer sets thumbWidth and asks the activity to shrink or
 * expand its main layout. When the fragment is destroyed, a background thread writes scaled
 * thumbnails that are missing for rows of index types 11 and 21.
 */
package com.veltazo.comicscreen;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import dialogs.DialogHelper;
import com.veltazo.archive.FavoriteStore;
import com.veltazo.archive.FileListLoader;
import com.veltazo.archive.FileUtils;
import com.veltazo.data.DataTable;
import com.veltazo.data.GalleryItem;
import com.veltazo.file.MediaImagesObserver;
import com.veltazo.init.AppStorage;
import com.veltazo.widget.ImageLoaderHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ListFragment extends Fragment
{
	Context          context;
	ImageLoaderHolder      imageHelper;
	/**
	 * The adapter holds this same list object, so loads clear and refill it in place rather than
	 * replacing it; it is changed only on the thread that called loadItems.
	 */
	ArrayList<GalleryItem> items   = new ArrayList<GalleryItem>();
	IndexAdapter     adapter;
	/**
	 * Index passed to listGalleries; watcher reloads and context-menu reloads reuse it.
	 */
	int              currentIndex  = 0;
	DrawerLayout     drawerLayout;
	ListView         listView;
	Handler          activityHandler;
	MediaImagesObserver       autoPlayer;
	/**
	 * Zero while the drawer is closed; the thumb-width dimension while it is open.
	 */
	public int       thumbWidth;
	// Loads run one at a time and report in order, so an earlier load's rows never replace a later one's
	static final ExecutorService loader = Executors.newSingleThreadExecutor();

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		this.context = context;
		imageHelper  = new ImageLoaderHolder(getActivity());
		// The cast requires the host to be a ListActivity; any other host throws
		// ClassCastException here.
		activityHandler = ((ListActivity) context).messageHandler;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.context = activity;
		imageHelper  = new ImageLoaderHolder(activity);
		activityHandler = ((ListActivity) activity).messageHandler;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// Stops the watcher first so it can no longer post reloads into a fragment being torn
		// down.
		if (autoPlayer != null) autoPlayer.unregister();
		// The thread snapshots items when it is constructed, so it sees the rows as they are at
		// this point.
		generateThumbnails();
		if (listView != null) listView.setAdapter(null);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Layout inflation
		View view    = inflater.inflate(R.layout.fragment_slide_index, container, false);
		drawerLayout = (DrawerLayout) view.findViewById(R.id.frag_index_drawer_layout);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		drawerLayout.setScrimColor(Color.TRANSPARENT);
	
		// Listview    inflation
		listView = (ListView) view.findViewById(R.id.frag_index_listview);

		// Set contents
		loadItems(currentIndex, true);

		// Drawer events
		setupDrawer();

		// List item events
		setupListeners();

		return view;
	}

	private class ThumbnailThread extends Thread
	{
		// The thread works on a snapshot, taken on the starting thread, so the UI thread can
		// clear and refill items while thumbnails are being written.
		final ArrayList<GalleryItem> list = (ArrayList<GalleryItem>) items.clone();

		public void run()
		{
			// Create image container directory if not exists.
			File imageContainerFile = new File(AppStorage.getStoragePath(context) + "/index");
			if (!imageContainerFile.exists()) imageContainerFile.mkdirs();
			
			FileListLoader pfl = new FileListLoader();
			for (int k=0, size=list.size(); k<size; k++)
			{
				GalleryItem p = list.get(k);
				if (p.thumbUrl == null) continue;
				// Only rows of index types 11 and 21 get a stored thumbnail; a row whose indexPath
				// file already exists is skipped, so repeated runs write only the missing files.
				if (p.indexType != 11 && p.indexType != 21) continue;
				if (p.indexUrl == null || p.indexPath == null) continue;
				if (new File(p.indexPath).exists()) continue;
				int w = (int) context.getResources().getDimension(R.dimen.gallery_thumb_width_size);
				pfl.saveScaledBitmap(p.indexUrl, p.indexPath, w, ImageLoader.getInstance(), imageHelper.displayOptions);
			}
		}
	}
	
	// Generate bitmaps
	public void generateThumbnails()
	{
		// Each call starts a new unjoined thread; nothing waits for it to finish.
		ThumbnailThread htl = new ThumbnailThread();
		htl.start();
	}
	
	private class ReloadHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// If another message with what 0 is still queued on this handler, this one is dropped,
			// so a burst of such messages leads to a single reload.
			if (!hasMessages(0)) loadItems(currentIndex, false);
		}
	}

	public void loadItems(int newIndex, final boolean isNewLaunch)
	{
		// Stored before queueing. The task reads currentIndex only when it runs, so two quick
		// calls can both load the later index.
		currentIndex = newIndex;

		loader.execute(new Runnable()
		{
			// Built when the Runnable is constructed, i.e. on the thread calling loadItems, so
			// handleMessage, and with it every change to items, runs on that thread's looper.
			final Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message mMsg)
				{
					int  size = table.size();

					items.clear();
					for (int i = 0; i < size; i++)
					{
						// Each DataTable row becomes one GalleryItem, in table order, built with
						// the app storage path.
						items.add(new GalleryItem((DataTable) table.get(i), AppStorage.getStoragePath(context)));
					}

					// What equal to 0 marks a first launch: the adapter is created once and the
					// folder watcher is started. A later reload only notifies the adapter; one that
					// arrives before the first launch's (ListActivity.saveBookmark right after the
					// fragment is added) leaves the refilled list to it.
					if (mMsg.what == 0)
					{
						adapter = new IndexAdapter();
						listView.setAdapter(adapter);

						// The watcher posts to a ReloadHandler, so changes it reports lead to a
						// reload of the current index with isNewLaunch false. A watcher from an
						// earlier view of this fragment is stopped first.
						if (autoPlayer != null) autoPlayer.unregister();
						autoPlayer = new MediaImagesObserver(context, new ReloadHandler());
						autoPlayer.register();
					}
					else if (adapter != null) adapter.notifyDataSetChanged();
				}
			};

			DataTable<Integer, Object> table;

			@Override
			public void run()
			{
				// Runs on the executor thread; the table reaches the handler through sendMessage,
				// which orders the write before the read.
				table = new FileListLoader().listGalleries(context, currentIndex);

				Message msg = handler.obtainMessage();
				// what 0 marks the first launch and what 1 a reload; the handler branches on this.
				if (isNewLaunch == true)
				{
					msg.what = 0;
				}
				else msg.what = 1;
				handler.sendMessage(msg);
			}
		});
	}

	private class IndexAdapter extends BaseAdapter
	{
		ArrayList<GalleryItem> items = ListFragment.this.items;

		@Override
		public int getViewTypeCount()
		{
			// The two types are header rows (builtIn) and element rows. ListView only hands back a
			// recycled view of the same type, so the holder always matches its layout.
			return 2;
		}

		@Override
		public int getItemViewType(int i)
		{
			// Header rows
			if (items.get(i).builtIn == true) return 0;
			
			return 1;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent)
		{
			ViewHolder vH;
			if (v == null)
			{
				vH     = new ViewHolder();
				int t  = getItemViewType(position);
				if (t == 0) v = getActivity().getLayoutInflater().inflate(R.layout.item_index_header_row, null, false);
				else if (t == 1) v = getActivity().getLayoutInflater().inflate(R.layout.item_index_element_row, null, false);
				vH.thumb = (ImageView) v.findViewById(R.id.index_item_thumb);
				vH.title = (TextView) v.findViewById(R.id.index_item_txt);
				
				v.setTag(R.id.tag_gallery_holder, vH);
			}
			else vH = (ViewHolder) v.getTag(R.id.tag_gallery_holder);

			GalleryItem p = items.get(position);
			if (p != null)
			{
				vH.title.setText(p.title);
				
				if (p.thumbUrl != null) imageHelper.imageLoader.displayImage(p.thumbUrl, vH.thumb, imageHelper.displayOptions, imageHelper.imageCache);
			}
			
			// Set again on every bind because recycled views change position; the drag listener
			// and animateDrop read this tag.
			v.setTag(R.id.tag_gallery_position, Integer.valueOf(position));
			setDragListener(v);
			
			return v;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the GalleryItem.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

	}

	//	Drawer events
	public void setupDrawer()
	{
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
		{
			@Override
			public void onDrawerStateChanged(int arg0)
			{
			}

			@Override
			public void onDrawerClosed(View arg0)
			{
				((ListActivity) context).sideMenuLayout.setVisibility(View.INVISIBLE);
				((ListActivity) context).expandMainLayout(ListFragment.this);
				thumbWidth = 0;
			}

			@Override
			public void onDrawerOpened(View arg0)
			{
				thumbWidth = (int) context.getResources().getDimension(R.dimen.gallery_thumb_width_size);
				((ListActivity) context).shrinkMainLayout(ListFragment.this);
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1)
			{
			}

		});

		ActionBarDrawerToggle mD = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.empty_string, R.string.empty_string)
		{
			@Override
			public void onDrawerClosed(View p1)
			{
				((ListActivity) context).sideMenuLayout.setVisibility(View.INVISIBLE);
				((ListActivity) context).expandMainLayout(ListFragment.this);
				thumbWidth = 0;
			}

			@Override
			public void onDrawerOpened(View p1)
			{
				thumbWidth = (int) context.getResources().getDimension(R.dimen.gallery_thumb_width_size);
				((ListActivity) context).shrinkMainLayout(ListFragment.this);
			}
		};

		drawerLayout.addDrawerListener(mD);
		// Aligns the toggle with the drawer's current open or closed state.
		mD.syncState();
	}

	public Boolean isDrawerOpen()
	{
		return drawerLayout.isDrawerOpen(Gravity.LEFT);
	}

	public void openDrawer()
	{
		drawerLayout.openDrawer(Gravity.LEFT);
	}

	public void closeDrawer()
	{
		drawerLayout.closeDrawer(Gravity.LEFT);
	}
	
	// List item events
	public void setupListeners()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> p1, View p2, int position, long p4)
				{
					GalleryItem           gf = adapter.items.get(position);

					// what 2 with arg1 0 marks a tap; a drop sends the same what with arg1 1. Here
					// obj is the GalleryItem itself, while a drop sends its galleryUrl string.
					Message msg = activityHandler.obtainMessage(2);
					msg.arg1 = 0;
					msg.arg2 = gf.indexType;
					msg.obj = items.get(position);
					activityHandler.sendMessage(msg);
				}
			});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> p1, View p2, int i, long p4)
				{
					// Returning false leaves the long press unhandled, so the ListView goes on to
					// show the context menu registered below.
					return false;
				}
			});
		
		listView.setOnCreateContextMenuListener(this);
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		GalleryItem        gf       = items.get(info.position);

		// Rows of index type 11 get the rename and dismiss favourite items (1101, 1102); rows of
		// type 21 get the album items (2101, 2102). Other rows add nothing here.
		if (gf.indexType == 11)
		{
			menu.setHeaderIcon(FileUtils.resolveThemeResourceId(context, R.attr.ic_file_edit));
			menu.setHeaderTitle(gf.galleryName);

			menu.add(0, 1101, 0, R.string.context_rename_favorites);
			menu.add(0, 1102, 0, R.string.context_dismiss_favorites);
		}

		if (gf.indexType == 21)
		{
			menu.setHeaderIcon(FileUtils.resolveThemeResourceId(context, R.attr.ic_file_edit));
			menu.setHeaderTitle(gf.galleryName);

			menu.add(0, 2101, 0, R.string.context_rename_album);
			menu.add(0, 2102, 0, R.string.context_delete_album);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public boolean onContextItemSelected(final MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final GalleryItem      gf   = items.get(info.position);

		switch (item.getItemId())
		{
			case 1101: // Rename
				// The dialog reports the new name in msg.obj. Only after that are the store rename
				// and the reload done.
				new DialogHelper().showRenameFavoriteDialog(context, gf, new Handler() {
						@Override
						public void handleMessage(Message msg)
						{
							FavoriteStore fs = FavoriteStore.open(context, true);
							fs.rename(gf.favoriteId.intValue(), String.valueOf(msg.obj));
							fs.close();

							loadItems(currentIndex, false);
						}
					});
				break;
			case 1102: // Dismiss
				// Dismiss has no dialog: the favourite is deleted and the list reloaded at once.
				FavoriteStore fs = FavoriteStore.open(context, true);
				fs.deleteByIds(gf.favoriteId.intValue());
				fs.close();

				loadItems(currentIndex, false);
				break;
			case 2101:
				new DialogHelper().showRenameAlbumDialog(gf, context, new Handler() {
						@Override
						public void handleMessage(Message msg)
						{
							File   ep  = new File(gf.galleryUrl);
							String op  = ep.getName();
							String np  = String.valueOf(msg.obj);
							// Renames inside the same parent folder. For galleryUrl "/x/Trip" and
							// new name "Hike", the activity gets what 9 with {"/x/Trip",
							// "/x/Hike"}.
							FileUtils.moveFile(context, ep.getParent(), op, np);

							Message mM = new Message();
							mM.what = 9;
							String[] strs = new String[2];
							strs[0] = ep.getParent() + "/" + op;
							strs[1] = ep.getParent() + "/" + np;
							mM.obj = strs;
							activityHandler.sendMessage(mM);
						}
					});
				break;
			case 2102:
				new DialogHelper().showDeleteAlbumDialog(gf, context, new Handler() {
						@Override
						public void handleMessage(Message msg)
						{
							String up = gf.galleryUrl;
							FileUtils.deleteFilteredFiles(up, context);

							Message mM = new Message();
							mM.what = 9;
							String[] strs = new String[2];
							// For a delete both entries are the same path, which tells the
							// receiver no new path exists.
							strs[0] = up;
							strs[1] = up;
							mM.obj = strs;
							activityHandler.sendMessage(mM);
						}
					});
				break;
			default:
				return super.onContextItemSelected(item);
		}
		// Any id handled above consumes the selection; unknown ids go to the superclass.
		return true;
	}

	// Handles items dragged onto index rows.
	private class DragListener implements View.OnDragListener
	{
		@Override
		public boolean onDrag(View p1, android.view.DragEvent event)
		{
			int action = event.getAction();
			
			// Position tag written in getView; it indexes the adapter's list, which is the
			// fragment's items.
			int p = (int) p1.getTag(R.id.tag_gallery_position);
			final GalleryItem item = adapter.items.get(p);
			
			switch (action)
			{
				case DragEvent.ACTION_DRAG_STARTED:
					// checks if description has text
					if (event.getClipDescription().hasMimeType(
							ClipDescription.MIMETYPE_TEXT_PLAIN))
					{
						// invalidate view so it can redraw itself
						p1.invalidate();
						return true;   // indicates to incoming items it should be accepted
					}
					else
					{
						return false;
					}

				case DragEvent.ACTION_DRAG_ENTERED:
					// Rows whose enabled flag is false still accept the event but show no feedback
					// and, at ACTION_DROP, send nothing.
					if (item.enabled == false) return true;

					animateDrop(p1);
					p1.invalidate();
					return true;

				case DragEvent.ACTION_DRAG_LOCATION:
					return true;

				case DragEvent.ACTION_DRAG_EXITED:
					// Clears the fill-after animation that animateDrop left on the row.
					p1.clearAnimation();
					p1.invalidate();
					return true;
					
				case DragEvent.ACTION_DROP:
					if (item.enabled == false) return true;

					ClipData            cD = event.getClipData();
					ClipData.Item client   = cD.getItemAt(0);
					Message pM = new Message();
					pM.what = 2;
					pM.arg1 = 1;
					pM.arg2 = item.indexType;
					pM.obj =item.galleryUrl;
					Bundle b = new Bundle();
					// The first clip item's text must parse as an int; it is passed on as the
					// dragged item's list position, and any other text throws
					// NumberFormatException.
					b.putInt("listPosition", Integer.parseInt(String.valueOf(client.getText())));
					pM.setData(b);
					
					activityHandler.sendMessage(pM);
					
					p1.clearAnimation();
					p1.invalidate();
					return true;

				case DragEvent.ACTION_DRAG_ENDED:
					p1.invalidate();
					return true;
				default:
					break;
			}
			
			return false;
		}
	}
	public void setDragListener(View item)
	{
		item.setOnDragListener(new DragListener());
	}
	
	public void animateDrop(View item)
	{
		// Rows at positions 0 and 1 move up by 0.2 of their own height, later rows by 1.1; a 100
		// px row at position 5 rises 110 px.
		float position = ((int) item.getTag(R.id.tag_gallery_position) < 2 ? -0.2f : -1.1f);
		
		AnimationSet set = new AnimationSet(false);
		Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, position);
		translate.setDuration(300);
		set.addAnimation(translate);
		
		// Grows from zero to 1.5 times size, pivoting on the horizontal centre of the row's top
		// edge.
		Animation scale = new ScaleAnimation(0, 1.5f, 0, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		scale.setDuration(300);
		set.addAnimation(scale);
		
		// Keeps the end state after the 300 ms run until the drag exits or drops and the animation
		// is cleared.
		set.setFillAfter(true);
		
		item.startAnimation(set);
	}

	// thumb view holder
	private static class ViewHolder
	{
		ImageView thumb;
		TextView title;
	}
	
	// set items clickable flag
	public void setItemFlag(int b)
	{
		// Passes b to every item's updateEnabled; the drag listener reads the enabled flag that
		// results.
		for (int i = 0; i < items.size(); i++)
		{
			items.get(i).updateEnabled(b);
		}
	}

}
