/*
 * The share root of the network host being browsed: the folder its shortcuts are stored relative
 * to ("/" keeps the whole address). ui.ShortcutDialog reads it when it renames a shortcut.
 */
package com.veltazo.model;

public class ShareSettings {
    public String rootPath = "/";

    public String getRootPath() {
        return rootPath;
    }
}
