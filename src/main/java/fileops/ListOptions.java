/*
 * The list settings ListActivity starts with, from the "system" preferences. viewMode is how a
 * tap opens a book (the settings screen's resume choice): 0 preview dialog, 1 direct, 2 on a copy.
 */
package fileops;

import android.content.Context;

import com.veltazo.data.AppSettings;

public class ListOptions {
    public String sortOrder;
    public boolean optFlag4 = true;
    public boolean optFlag5 = true;
    public boolean optFlag6 = true;
    public boolean optFlag7 = false;
    public int viewMode = 1;
    /** Sort mode: 0/1 name, 2/3 size, 4/5 date, even ascending. */
    public int optFlag1;
    public int layoutMode;
    /** Grid cells show their text. */
    public boolean optFlag2;
    public int gridColumns;
    public boolean optFlag3 = false;
    public boolean squareThumbs;
    public int highlightColor;

    public ListOptions(Context context, Object unused, int kind) {
        AppSettings settings = new AppSettings(context);
        optFlag1 = settings.getMenuListSort();
        sortOrder = String.valueOf(optFlag1);
        layoutMode = settings.getMenuListMode();
        optFlag2 = settings.isMenuGridTextVisible();
        gridColumns = settings.getMenuGridColumn();
        squareThumbs = settings.isMenuGridSquareCell();
        highlightColor = settings.getMenuGridBackground();
        optFlag4 = settings.isMenuListQuickfab();
        optFlag5 = settings.isMenuListPathview();
        viewMode = settings.getMenuListResumeType();
    }
}
