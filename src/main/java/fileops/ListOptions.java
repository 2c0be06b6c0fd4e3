/*
 * The list settings ListActivity starts with, from the "system" preferences. viewMode is how a
 * tap opens a book (the settings screen's resume choice): 0 preview dialog, 1 direct, 2 on a copy.
 */
package fileops;

import android.content.Context;

import com.veltazo.data.AppSettings;

public class ListOptions {
    public String sortOrder;
    public boolean quickFabVisible = true;
    public boolean pathViewVisible = true;
    public boolean optFlag6 = true;
    public boolean optFlag7 = false;
    public int viewMode = 1;
    /** Sort mode: 0/1 name, 2/3 size, 4/5 date, even ascending. */
    public int sortMode;
    public int layoutMode;
    /** Grid cells show their text. */
    public boolean gridTextVisible;
    public int gridColumns;
    public boolean optFlag3 = false;
    public boolean squareThumbs;
    public int highlightColor;

    public ListOptions(Context context, Object unused, int kind) {
        AppSettings settings = new AppSettings(context);
        sortMode = settings.getMenuListSort();
        sortOrder = String.valueOf(sortMode);
        layoutMode = settings.getMenuListMode();
        gridTextVisible = settings.isMenuGridTextVisible();
        gridColumns = settings.getMenuGridColumn();
        squareThumbs = settings.isMenuGridSquareCell();
        highlightColor = settings.getMenuGridBackground();
        quickFabVisible = settings.isMenuListQuickfab();
        pathViewVisible = settings.isMenuListPathview();
        viewMode = settings.getMenuListResumeType();
    }
}
