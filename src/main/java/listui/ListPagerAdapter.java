/*
 * The four pages of the list pager: 0 hosts and volumes, 1 a folder's files, 2 the recent grid,
 * 3 the bookmarks. Each page is inflated once, into the activity's fields, and wired here.
 */
package listui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.PagerAdapter;

import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.DirectoryFragment;
import com.veltazo.comicscreen.ListActivity;
import com.veltazo.comicscreen.R;
import com.veltazo.init.AppConfig;
import com.veltazo.model.Bookmark;
import com.veltazo.widget.ImageFAButton;

import common.LoadOptions;

import core.ListItem;

import java.io.File;
import java.util.ArrayList;

import model.FileEntry;
import model.HostItem;

import style.ItemColors;

import theme.ThemeUtils;

public class ListPagerAdapter extends PagerAdapter {
    public final ListActivity activity;
    public final View[] pages = new View[4];

    public ListPagerAdapter(ListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int[] titles = {R.string.list_tab_host, R.string.list_tab_file, R.string.list_tab_recent, R.string.list_tab_mark};
        return activity.getString(titles[position]);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages[position];
        if (page == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            if (position == 0) {
                page = inflater.inflate(R.layout.item_list_page_host, container, false);
                bindHostPage(page);
            } else if (position == 1) {
                page = inflater.inflate(R.layout.item_list_page_file, container, false);
                bindFilePage(page);
            } else if (position == 2) {
                page = inflater.inflate(R.layout.item_list_page_recent, container, false);
                bindRecentPage(page);
            } else {
                page = inflater.inflate(R.layout.item_list_page_mark, container, false);
                bindMarkPage(page);
            }
            pages[position] = page;
        }
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void bindHostPage(View page) {
        final ListView view = activity.hostListView = (ListView) page.findViewById(R.id.list_host_listview);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (activity.selectionMode) {
                    SelectionActionCallback.updateTitle(activity, view);
                    return;
                }
                HostItem host = (HostItem) activity.hostItems.get(position);
                ListActivity.clearNavigation(activity);
                activity.itemPager.setCurrentItem(1);
                activity.hostKey = host.hostKey;
                ListActivity.reloadByType(activity, host.storage, host.path, host.hostKey, null);
            }
        });
        view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                if (activity.selectionMode || ((HostItem) activity.hostItems.get(position)).hostKey < 0) {
                    return false;
                }
                activity.enterSelectionMode();
                view.setItemChecked(position, true);
                SelectionActionCallback.updateTitle(activity, view);
                return true;
            }
        });
    }

    public void bindFilePage(View page) {
        final AbsListView view = activity.fileListView = (AbsListView) page.findViewById(R.id.list_file_gridview);
        activity.listCautionText = (TextView) page.findViewById(R.id.list_caution_txt);
        activity.listFrame = (FrameLayout) page.findViewById(R.id.list_frame);
        activity.gridFrame = (FrameLayout) page.findViewById(R.id.list_grid_frame);
        activity.toolbarLayout = (LinearLayout) page.findViewById(R.id.list_toolbar_layout);
        activity.pathText = (TextView) page.findViewById(R.id.list_path_txt);
        activity.navButton = (ImageButton) page.findViewById(R.id.list_nav_btn);
        activity.recentIconView = (ImageButton) page.findViewById(R.id.list_recent_btn);
        activity.selectAllButton = (ImageButton) page.findViewById(R.id.list_btn_selectall);
        activity.moveButton = (ImageButton) page.findViewById(R.id.list_btn_move);
        activity.copyButton = (ImageButton) page.findViewById(R.id.list_btn_copy);
        activity.deleteButton = (ImageButton) page.findViewById(R.id.list_btn_delete);
        activity.renameButton = (ImageButton) page.findViewById(R.id.list_btn_rename);
        activity.bookmarkButton = (ImageButton) page.findViewById(R.id.list_btn_bookmark);
        activity.shareButton = (ImageButton) page.findViewById(R.id.list_btn_share);
        activity.fabButton = (ImageFAButton) page.findViewById(R.id.list_fab);
        activity.gridFrame.setVisibility(View.GONE);
        activity.pathText.setVisibility(activity.pathViewVisible ? View.VISIBLE : View.GONE);
        activity.fabButton.setVisibility(activity.quickFabVisible ? View.VISIBLE : View.GONE);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (activity.selectionMode) {
                    SelectionActionCallback.updateTitle(activity, view);
                    return;
                }
                ListItem item = (ListItem) activity.fileItems.get(position);
                if (!item.isFile) {
                    activity.scrollStack.push(Integer.valueOf(view.getFirstVisiblePosition()));
                    if (activity.searchState != null) {
                        activity.restoreFromHistory(item.path, activity.storageType, true, false);
                    } else {
                        activity.navigateTo(item.path, 1, true, false);
                    }
                    return;
                }
                if (item.fileType == 2 || item.fileType == 4) {
                    activity.openItem(position, item, 1);
                } else {
                    Toast.makeText(activity, R.string.caution_msg2, Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                if (activity.selectionMode) {
                    return false;
                }
                activity.enterSelectionMode();
                view.setItemChecked(position, true);
                SelectionActionCallback.updateTitle(activity, view);
                return true;
            }
        });
        activity.navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        activity.recentIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < activity.fileItems.size(); i++) {
                    ListItem item = (ListItem) activity.fileItems.get(i);
                    if (item.lastRead) {
                        activity.openItem(i, item, 1);
                        return;
                    }
                }
            }
        });
        activity.fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.smoothScrollToPosition(0);
            }
        });
        activity.selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean all = view.getCheckedItemCount() < activity.fileItems.size();
                for (int i = 0; i < activity.fileItems.size(); i++) {
                    view.setItemChecked(i, all);
                }
                SelectionActionCallback.updateTitle(activity, view);
            }
        });
        View.OnClickListener movePanel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view.getCheckedItemCount() == 0) {
                    return;
                }
                showDirPanel();
            }
        };
        activity.moveButton.setOnClickListener(movePanel);
        // The program has no copy of local files: the copy button stays out of sight.
        activity.copyButton.setVisibility(View.GONE);
        activity.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(view.getCheckedItemPositions().clone());
            }
        });
        activity.renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = firstChecked(view.getCheckedItemPositions());
                if (position >= 0 && view.getCheckedItemCount() == 1) {
                    rename((ListItem) activity.fileItems.get(position));
                }
            }
        });
        activity.bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray checked = view.getCheckedItemPositions();
                activity.showListFragment();
                for (int i = 0; checked != null && i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        ListItem item = (ListItem) activity.fileItems.get(checked.keyAt(i));
                        activity.saveBookmark(item.name, item);
                    }
                }
                activity.finishActionMode();
            }
        });
        activity.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(view.getCheckedItemPositions());
            }
        });
    }

    public void bindRecentPage(View page) {
        final GridView view = activity.gridView = (GridView) page.findViewById(R.id.list_recent_gridview);
        activity.gridCautionText = (TextView) page.findViewById(R.id.list_recent_caution_txt);
        view.setNumColumns(activity.gridColumns);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (activity.selectionMode) {
                    SelectionActionCallback.updateTitle(activity, view);
                    return;
                }
                openHistory(position, (Bookmark) activity.recentItems.get(position), 11);
            }
        });
        view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                if (activity.selectionMode) {
                    return false;
                }
                activity.enterSelectionMode();
                view.setItemChecked(position, true);
                SelectionActionCallback.updateTitle(activity, view);
                return true;
            }
        });
    }

    public void bindMarkPage(View page) {
        final ListView view = activity.markListView = (ListView) page.findViewById(R.id.list_mark_listview);
        activity.markCautionText = (TextView) page.findViewById(R.id.list_mark_caution_txt);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (activity.selectionMode) {
                    SelectionActionCallback.updateTitle(activity, view);
                    return;
                }
                Bookmark entry = (Bookmark) activity.historyItems.get(position);
                if (entry.seq != -1) {
                    openHistory(position, entry, 12);
                }
            }
        });
        view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                if (activity.selectionMode || ((Bookmark) activity.historyItems.get(position)).seq == -1) {
                    return false;
                }
                activity.enterSelectionMode();
                view.setItemChecked(position, true);
                SelectionActionCallback.updateTitle(activity, view);
                return true;
            }
        });
    }

    /** Opens a recent or bookmarked book through a ListItem made from its history row. */
    public void openHistory(int position, Bookmark entry, int mode) {
        FileEntry file = new FileEntry();
        file.name = entry.name;
        file.path = entry.path;
        file.parentPath = entry.parentPath;
        file.contentUri = entry.contentUri != null ? entry.contentUri : "";
        file.size = entry.size;
        file.isFile = true;
        file.fileType = entry.fileType;
        file.storage = entry.storage;
        file.hostKey = entry.hostKey;
        file.lastModified = 0L;
        LoadOptions options = new LoadOptions(activity.sortMode, activity.layoutMode, activity.gridTextVisible,
                activity.gridColumns, activity.optFlag3, activity.thumbSize, entry.hostKey);
        ItemColors colors = new ItemColors(ThemeUtils.primaryTextColor(activity), ThemeUtils.secondaryTextColor(activity),
                ThemeUtils.accentColor(activity), ThemeUtils.dividerColor(activity), 9);
        ListItem item = new ListItem(file, true, activity, options, colors);
        item.chapterNo = entry.chapterNo;
        item.chapterName = entry.chapterName;
        item.viewPage = entry.viewPage;
        item.fullPage = entry.fullPage;
        item.infoPage = entry.infoPage;
        item.spread = entry.spread;
        item.pageOffset = entry.pageOffset;
        item.viewDay = entry.viewDay;
        activity.openBook(position, item, mode, true, null);
    }

    /** Opens the move-target panel (DirectoryFragment) at the current folder. */
    public void showDirPanel() {
        if (activity.dirPanel == null) {
            activity.dirPanel = new DirectoryFragment();
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.list_layout3, activity.dirPanel, "SlideDirFragment").commitAllowingStateLoss();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        int storage = activity.storageType == 4 ? 1 : activity.storageType == 5 ? 2 : activity.storageType;
        activity.dirPanelLayout.setVisibility(View.VISIBLE);
        activity.dirPanel.openByType(storage, activity.currentDir);
        activity.dirPanel.openDrawer(0);
    }

    public static int firstChecked(SparseBooleanArray checked) {
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                return checked.keyAt(i);
            }
        }
        return -1;
    }

    /** Asks, then deletes the checked local or document rows and reloads the folder. */
    public void confirmDelete(final SparseBooleanArray checked) {
        final int count = ListHandler.countChecked(checked);
        if (count == 0) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(R.string.dialog_delete_title)
                .setMessage(activity.getString(R.string.dialog_delete_msg) + " (" + count + ")")
                .setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < checked.size(); i++) {
                            if (checked.valueAt(i)) {
                                delete((ListItem) activity.fileItems.get(checked.keyAt(i)));
                            }
                        }
                        activity.finishActionMode();
                        activity.refreshList();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_msg, null).create().show();
    }

    public void delete(ListItem item) {
        if (item.storage == 4 && item.contentUri != null && !item.contentUri.isEmpty()) {
            DocumentFile file = DocumentFile.fromSingleUri(activity, Uri.parse(item.contentUri));
            if (file != null) {
                file.delete();
            }
        } else if (item.storage == 1) {
            deleteTree(new File(item.path));
        }
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public void rename(final ListItem item) {
        if (item.storage != 1) {
            Toast.makeText(activity, R.string.caution_msg2, Toast.LENGTH_SHORT).show();
            return;
        }
        final com.veltazo.data.FileEntry entry = new com.veltazo.data.FileEntry();
        entry.name = item.name;
        entry.isFile = item.isFile;
        entry.parent = item.parentPath;
        entry.storage = 1;
        activity.dialogBuilder.showRenameFileDialog(activity, entry, AppConfig.getInstance(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                FileUtils.moveFile(activity, item.parentPath, item.name, String.valueOf(msg.obj));
                activity.finishActionMode();
                activity.refreshList();
            }
        });
    }

    /** Sends the checked local or document files to another app. */
    public void share(SparseBooleanArray checked) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                ListItem item = (ListItem) activity.fileItems.get(checked.keyAt(i));
                if (!item.isFile) {
                    continue;
                }
                if (item.contentUri != null && !item.contentUri.isEmpty()) {
                    uris.add(Uri.parse(item.contentUri));
                } else if (item.storage == 1) {
                    uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", new File(item.path)));
                }
            }
        }
        if (uris.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
