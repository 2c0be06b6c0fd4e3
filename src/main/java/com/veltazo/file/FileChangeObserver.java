/*
 * Watches one path with Android's FileObserver and sets the public changed flag when an entry is
 * created, deleted or moved in or out, or when the watched item itself is deleted or moved.
 * Nothing here sets it back to false, and events arrive only after startWatching().
 */
package com.veltazo.file;

import android.os.FileObserver;

public class FileChangeObserver extends FileObserver {
    public boolean changed=false;
    public FileChangeObserver(String path ) {
        super(path);
    }

    @Override
    public void onEvent(int event, String path) {
        // Events on the watched item itself may come with a null path; only its delete and move
        // are taken.
        if (path == null && (event & (FileObserver.DELETE_SELF | FileObserver.MOVE_SELF)) == 0) {
            return;
        }
        // 检测到事件文件被改变了
        int etype= event & FileObserver.ALL_EVENTS;
        if (FileObserver.CREATE == etype) {
            this.changed=true;
        }
        if (FileObserver.DELETE == etype) {
            this.changed=true;
        }
        if (FileObserver.DELETE_SELF == etype) {
            this.changed=true;
        }
        if (FileObserver.MOVED_TO == etype) {
            this.changed=true;
        }
        if (FileObserver.MOVED_FROM == etype) {
            this.changed=true;
        }
        if (FileObserver.MOVE_SELF == etype) {
            this.changed=true;
        }
    }

}
