/*
 * Shows a folder picker in a right-side drawer for choosing a destination, listing local, SMB or
 * FTP folders in a ListView whose first row picks the shown folder and whose second row goes up
 * one level. openByType dispatches on the storage code: local listings are built on the calling
 * thread, while SMB and FTP listings are built on a worker thread and installed on the main thread
 * through a Handler post. Every show method sets items, currentPath and a new FileListAdapter
 * together, and the click listener reads them to decide what to open next or which path to send to
 * the host. The host must be a ListActivity, since its sortMode, messageHandler and dirPanelLayout
 * are read through a cast of context.
 */
package com.veltazo.comicscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import listui.DirLister;

import com.veltazo.data.DataTable;
import com.veltazo.data.FileEntry;
import com.veltazo.model.PathHandle;
import com.veltazo.model.PathInfo;
import com.veltazo.file.PageState;
import com.veltazo.archive.FileUtils;
import com.veltazo.init.AppConfig;
import com.veltazo.init.AppStorage;

import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class DirectoryFragment extends Fragment {
    //現在位置を保持する
    String currentPath;

	/* トップアクティビティ */
    Context context;

    /**
     * Rows in display order: index 0 is the move-here row, index 1 the parent row, then one row
     * per storage root or folder entry. Local listings clear and refill this same list, while SMB
     * and FTP listings replace it with a new one.
     */
    ArrayList<FileEntry> items = new ArrayList<FileEntry>();
    FileListAdapter adapter;

    /** フラグメント用view */
    private DrawerLayout drawerLayout;
    private ListView listView;

    /**
     * Drawable resource IDs resolved from theme attributes in loadIconResources; each is 0 when
     * the theme does not define the attribute.
     */
    int upIconRes;
    int moveHereIconRes;

    /**
     * Both onAttach overloads store the context and load the icons, so the fields are set
     * whichever one the framework calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        loadIconResources();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        loadIconResources();
    }

    /** ?icon?のリソースIDを取り出す */
    public void loadIconResources() {
        // The order of attrs fixes the indices read below: index 0 is the up icon and index 1 the
        // move-here icon.
        final int[] attrs = new int[]{R.attr.ic_up, R.attr.ic_movehere};
        final TypedArray ta = context.obtainStyledAttributes(attrs);
        upIconRes = ta.getResourceId(0, 0);
        moveHereIconRes = ta.getResourceId(1, 0);
        // The TypedArray is recycled only after both IDs are read, and must not be used
        // afterwards.
        ta.recycle();
    }

    /**
     * フラグメントのviewを作成する
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_slide_dir, container, false);
        //DrawerLayoutを取得する
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.frag_dir_drawer_layout);

        //listview取得
        listView = (ListView) rootView.findViewById(R.id.frag_dir_listview);
        // adapter is still null until a show method has run, so the list starts empty; each show
        // method later sets a fresh adapter.
        listView.setAdapter(adapter);
        //選択状態は保持しない
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        // Both listener setups need the drawerLayout and listView found above, so they must run
        // after the lookups.
        setupDrawerListener();
        setItemClickListener();

        return rootView;
    }

    /**
     * Storage code 1 lists a local folder on this thread, 2 an SMB URL and 3 an FTP path in the
     * background; any other code does nothing.
     */
    public void openByType(int listStyle, String path) {
        //表示する
        if (listStyle == 1) {
            showLocalDirectory(listStyle, path);
        } else if (listStyle == 2) {
            openSmbInBackground(listStyle, path);
        } else if (listStyle == 3) {
            openFtpInBackground(listStyle, path);
        }
    }

    /**
     * Builds the top-level list of storage roots instead of a folder listing: after the two fixed
     * rows it adds one row per path, the external storage directory first and then the roots from
     * FileUtils.getStorageRoots. currentPath becomes path, so the move-here row targets it.
     */
    public void showRootList(final int listStyle, final String path) {

		//リストを作成
        final PageState pageState = new PageState(((ListActivity)context).sortMode, 0, 3, false, -1, -1);
        // pathInfo決定
        final PathInfo pathInfo = new PathInfo(AppStorage.getBasePath(context), AppStorage.getCachePath(context), AppStorage.getThumbnailPath(context), AppStorage.getWorkPath(context));

        items.clear();

        //カレントパスを保持
        currentPath = path;

        final FileEntry moveRowListItem = new FileEntry();
        moveRowListItem.name = getResources().getString(R.string.list_file_move);
        moveRowListItem.storage = listStyle;
        moveRowListItem.url = path;
        moveRowListItem.iconRes = moveHereIconRes;
        items.add(moveRowListItem);

		//.. で上の階層に移動する
        final File f = new File(path);
        final FileEntry listItem = new FileEntry();
        listItem.name = f.getPath();
        listItem.storage = listStyle;
        // File.getParent returns null when path has no parent component, and the up row's url is
        // then null.
        listItem.url = f.getParent();
        listItem.iconRes = upIconRes;
        items.add(listItem);

        //外部ストレージの一覧を取得する
        final String[] paths = FileUtils.concatStrings(
                new String[]{Environment.getExternalStorageDirectory().getPath()},
                FileUtils.getStorageRoots(context));

        //リストに追加
        for(int i = 0; i < paths.length; i++){
            final File f1 = new File(paths[i]);
            final DataTable<String, Object> itemFileInfo = DirLister.getFileInfo(context, f1);
            // Each root becomes a row from the file info table DirLister builds for it, using the
            // same pageState and pathInfo as folder entries.
            items.add(new FileEntry(itemFileInfo, false, context, pageState, pathInfo));
        }

        //adapterを作成
        adapter = new FileListAdapter(context, items.size(), items);
        //adapterを設定
        listView.setAdapter(adapter);

    }

    /**
     * Lists a local folder synchronously; when checkLocalFolder rejects the path the method
     * returns before touching items or currentPath, so the previous listing stays on screen.
     */
    public void showLocalDirectory(final int listStyle, final String path) {

        //アクセス可能チェック
        if (!FileUtils.checkLocalFolder(path, context)) {
            return;
        }

		//リストを作成
        final PageState pageState = new PageState(((ListActivity)context).sortMode, 0, 3, false, -1, -1);
        // pathInfo決定
        final PathInfo pathInfo = new PathInfo(AppStorage.getBasePath(context), AppStorage.getCachePath(context), AppStorage.getThumbnailPath(context), AppStorage.getWorkPath(context));

        items.clear();

        //カレントパスを保持
        currentPath = path;

        //見出しの項目
        final FileEntry moveRowListItem = new FileEntry();
        moveRowListItem.name = getResources().getString(R.string.list_file_move);
        moveRowListItem.storage = listStyle;
        moveRowListItem.url = path;
        moveRowListItem.iconRes = moveHereIconRes;
        items.add(moveRowListItem);

		//.. で上の階層に移動する
        final File f = new File(path);
        final FileEntry listItem = new FileEntry();
        listItem.name = f.getPath();
        listItem.storage = listStyle;
        listItem.url = f.getParent();
        listItem.iconRes = upIconRes;
        items.add(listItem);

        //リストに追加
        final DataTable<Integer, Object> fileList = DirLister.getFileList(context, path, pageState);

        for (int i = 0; i < fileList.size(); i++) {
            // Each element is a raw DataTable turned into a row; these rows start at index 2,
            // after the two fixed rows.
            items.add(new FileEntry((DataTable) fileList.get(i), false, context, pageState, pathInfo));
        }

        //adapterを作成
        adapter = new FileListAdapter(context, items.size(), items);
        //adapterを設定
        listView.setAdapter(adapter);

    }

    /**
     * Runs showUrlDirectory on a new thread and waits up to 3000 ms for it. If the wait times out
     * the worker keeps running and still installs its rows through its main-thread post; an
     * interrupt during the wait is only printed.
     */
    public void openSmbInBackground(final int listStyle, final String path){
        final Thread th = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    showUrlDirectory(listStyle, path);
                } catch (MalformedURLException | SmbException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.error_msg2, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        th.start();

        try {
            th.join(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by openSmbInBackground. Returns with nothing changed when
     * checkSmbFolder rejects the path; otherwise it lists the folder using the SMB credentials
     * from AppConfig.
     */
    public void showUrlDirectory(final int listStyle, final String path) throws MalformedURLException, SmbException {
        final AppConfig config = AppConfig.getInstance();
        if (!FileUtils.checkSmbFolder(path, config, context)) {
            return;
        }
		//リストを作成
        final PageState pageState = new PageState(((ListActivity)context).sortMode, 0, 3, false, -1, -1);
        // pathInfo決定
        final PathInfo pathInfo = new PathInfo(AppStorage.getBasePath(context), AppStorage.getCachePath(context), AppStorage.getThumbnailPath(context), AppStorage.getWorkPath(context));

        // The rows are built in a list of their own on the worker thread; items, currentPath and
        // the adapter, which the UI thread reads, change only in the main-thread post below.
        final ArrayList<FileEntry> rows = new ArrayList<FileEntry>();

        //見出しの項目
        final FileEntry moveRowListItem = new FileEntry();
        moveRowListItem.name = getResources().getString(R.string.list_file_move);
        moveRowListItem.storage = listStyle;
        moveRowListItem.url = path;
        moveRowListItem.iconRes = moveHereIconRes;
        rows.add(moveRowListItem);

		//.. で上の階層に移動する
        SmbFile smbFolder = null;
        try {
            // A malformed URL here is only printed and ends the call without a toast, unlike one
            // thrown by the second SmbFile below, which reaches the caller.
            smbFolder = new SmbFile(path, config.getSmbAuth());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        final FileEntry listItem = new FileEntry();
        listItem.name = smbFolder.getPath();
        listItem.storage = listStyle;
        // The up row keeps the SMB storage code, so clicking it lists the parent URL through
        // openByType on a new worker thread.
        listItem.url = smbFolder.getParent();
        listItem.iconRes = upIconRes;
        rows.add(listItem);

        //リストに追加
        SmbFile folder = new SmbFile(path, config.getSmbAuth());
        final DataTable<Integer, Object> fileList = DirLister.getFileList(context, folder, pageState);

        for (int i = 0; i < fileList.size(); i++) {
            rows.add(new FileEntry((DataTable) fileList.get(i), false, context, pageState, pathInfo));
        }

        //adapterを設定（要求先のスレッド指定）
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                items = rows;
                //カレントパスを保持
                currentPath = path;
                //adapterを作成
                adapter = new FileListAdapter(context, rows.size(), rows);
                listView.setAdapter(adapter);
            }
        });

    }

    /**
     * Same wait pattern as openSmbInBackground, but an IOException from showFtpDirectory is only
     * printed and no toast is shown.
     */
    public void openFtpInBackground(final int listStyle, final String path){
        final Thread th = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    showFtpDirectory(listStyle, path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();

        try {
            th.join(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists an FTP folder with the primary client from AppConfig; PathHandle wraps the client and
     * path and supplies the folder check, the up row's path and parent, and the listing.
     */
    public void showFtpDirectory(final int listStyle, final String path) throws IOException {
        final FTPClient ftpClient = AppConfig.getInstance().getPrimaryClient();
        final PathHandle pathHandle = new PathHandle(ftpClient, path);
        if (!FileUtils.checkFtpFolder(path, context, pathHandle)) {
            return;
        }
		//リストを作成
        final PageState pageState = new PageState(((ListActivity)context).sortMode, 0, 3, false, -1, -1);
        // pathInfo決定
        final PathInfo pathInfo = new PathInfo(AppStorage.getBasePath(context), AppStorage.getCachePath(context), AppStorage.getThumbnailPath(context), AppStorage.getWorkPath(context));

        // As for SMB, the rows are built apart and installed on the main thread.
        final ArrayList<FileEntry> rows = new ArrayList<FileEntry>();

        //見出しの項目
        final FileEntry moveRowListItem = new FileEntry();
        moveRowListItem.name = getResources().getString(R.string.list_file_move);
        moveRowListItem.storage = listStyle;
        moveRowListItem.url = path;
        moveRowListItem.iconRes = moveHereIconRes;
        rows.add(moveRowListItem);

		//.. で上の階層に移動する
        final FileEntry listItem = new FileEntry();
        listItem.name = pathHandle.getPath();
        listItem.storage = listStyle;
        listItem.url = pathHandle.getParent();
        listItem.iconRes = upIconRes;
        rows.add(listItem);

        //リストに追加
        final DataTable<Integer, Object> fileList = DirLister.getFileList(context, ftpClient, pathHandle, pageState);

        for (int i = 0; i < fileList.size(); i++) {
            rows.add(new FileEntry((DataTable) fileList.get(i), false, context, pageState, pathInfo));
        }

        //adapterを設定（要求先のスレッド指定）
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                items = rows;
                //カレントパスを保持
                currentPath = path;
                //adapterを作成
                adapter = new FileListAdapter(context, rows.size(), rows);
                listView.setAdapter(adapter);
            }
        });

    }

    /** DrawerListnerの設定 */
    public void setupDrawerListener() {
        // Only closing matters here: the host's dirPanelLayout is made invisible once the drawer
        // has closed, and the other callbacks are empty.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                ((ListActivity)context).dirPanelLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /** Drawerがすでに開いているかを確認する */
    public Boolean isDrawerOpen() {
        // All three drawer methods act on the drawer at the right edge.
        return drawerLayout.isDrawerOpen(Gravity.RIGHT);  //右->RIGHT 左->LEFT
    }

    /** Drawerを開く */
    public void openDrawer(int gravity) {
        drawerLayout.openDrawer(Gravity.RIGHT);  //右->RIGHT 左->LEFT
    }

    /** Drawerを閉じる */
    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.RIGHT);  //右->RIGHT 左->LEFT
    }

    /**
     * Renders each row as an icon and a name; it keeps its own reference to the list it was built
     * with, which the click listener reads by position.
     */
    private class FileListAdapter extends ArrayAdapter<FileEntry> {
        ArrayList<FileEntry> items;

        public FileListAdapter(Context context, int textViewResourceId, ArrayList<FileEntry> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and a new one is inflated only when the ListView
            // offers none.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_dir_row, null);
            }
            final FileEntry item = items.get(position);
            // A null entry leaves a recycled view's previous icon and text in place.
            if (item!= null) {
                // ImageView を取得
                final ImageView image = (ImageView)v.findViewById(R.id.slide_item_icon);
                // テキストビューを取得
                final TextView text = (TextView)v.findViewById(R.id.slide_item_txt);
                // アイコン画像を設定
                image.setImageResource(item.iconRes);
                // 表示する名前を設定
                text.setText(item.name);
            }
            return v;
        }
    }

    /**
     * Row position decides the action: 0 sends the current folder to the host, 1 goes up, and any
     * later row opens that entry if it is a folder.
     */
    public void setItemClickListener() {

        //アイテムクリック時のリスナー
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // adapter is the one bound to the list, so the positions match what is on screen.
                final FileEntry fileListItem = adapter.items.get(position);

                //位置で分岐する
                if (position == 0) {
                    //このリストを移動先にする
                    final Handler pasteHandler = ((ListActivity)context).messageHandler;
                    final Message msgFileBundle = new Message();
                    // The host's handler receives what = 3 with the current folder path as obj.
                    msgFileBundle.what = 3;
                    msgFileBundle.obj = currentPath;
                    pasteHandler.sendMessage(msgFileBundle);
                } else if (position == 1) {
                    //戻る場合の処理
                    if (fileListItem.storage == 1) {
                        //外部メモリのRootに戻るための処理
                        if (FileUtils.isRootStoragePath(currentPath)) {
                            //ストレージ一覧作成
                            showRootList(fileListItem.storage, FileUtils.getRootStorageDir().getPath());
                            return;
                        }
                    }
                    openByType(fileListItem.storage, fileListItem.url);
                } else {
                    // File rows are not opened: a toast is shown and the listing stays as it is.
                    if (fileListItem.isFile){
                        Toast.makeText(context, R.string.caution_msg2, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openByType(fileListItem.storage, fileListItem.url);
                }
            }
        });
    }

}
