/*
 * Carries one book from the list to the reader as a Parcelable. The list builds it from an
 * item.FileEntry, taking the host key and cache folders from the options and the password for its
 * archive type. An archive's resume fields are read from the per-book preferences when asked for
 * and present; everything else keeps its -1 or 0 default. writeToParcel and the Parcel constructor
 * must keep the same field order, or every field after a mismatch is read wrong.
 */
package model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * The book the reader opens, handed over under "ListDirItem": its place, type, resume position,
 * cache paths and password. The newer form of com.veltazo.data.FileEntry.
 */
public class ListDirItem implements Parcelable {
    public int storage;
    public int hostKey;
    public long size;
    public String parentUrl;
    public String url;
    public String name;
    public String contentUri;
    public String coverPath;
    public String cacheDir;
    public String password;
    public int fileType;
    public int seq;
    public int chapterNo;
    public String chapterName;
    public int viewPage;
    public int infoPage;
    public int spread;
    public float pageOffset;
    public boolean archive;
    public int compType;

    public static final Parcelable.Creator<ListDirItem> CREATOR = new Parcelable.Creator<ListDirItem>() {
        @Override
        public ListDirItem createFromParcel(Parcel parcel) {
            return new ListDirItem(parcel);
        }

        @Override
        public ListDirItem[] newArray(int size) {
            return new ListDirItem[size];
        }
    };

    /**
     * Leaves every field at its Java default: 0, false or null.
     */
    public ListDirItem() {
    }

    /** With readPages, an archive's saved position comes from the preferences named by its size. */
    public ListDirItem(item.FileEntry entry, boolean readPages, Context context, file.FileInfoOptions options, secure.PasswordSet passwords) {
        this.storage = entry.storage;
        // The host key comes from the options, not from the entry.
        this.hostKey = options.hostKey;
        this.size = entry.length;
        this.url = entry.path;
        this.name = entry.name;
        this.parentUrl = entry.parent;
        // A null uri becomes "" so the parcel and its readers never see null here.
        this.contentUri = entry.contentUri == null ? "" : entry.contentUri;
        this.fileType = entry.fileType;
        this.seq = entry.position;
        // Only a file of type 2 counts as an archive; a folder of that type does not.
        this.archive = entry.isFile && entry.fileType == 2;
        // For example "Vol1.CBZ" is lowered to "vol1.cbz" and gives 1; a non-archive always keeps
        // 0.
        this.compType = this.archive ? compTypeOf(entry.name) : 0;
        // With no password set the password is null.
        this.password = passwords == null ? null : passwords.forType(this.compType);
        this.chapterNo = -1;
        this.chapterName = null;
        // -1 in viewPage, chapterNo and infoPage, and -1.0F in pageOffset, mean no saved position.
        this.viewPage = -1;
        // A picture opens its folder at its own place; an archive at its saved page, if any
        this.infoPage = this.archive ? -1 : this.seq;
        this.spread = 0;
        this.pageOffset = -1.0F;
        if (this.archive) {
            // For example size 123456 gives thumbDir + "zip/123456", one cover per archive size.
            this.coverPath = options.paths.thumbDir + "zip/" + this.size;
            // The cache folder is keyed by size and name and ends in "/".
            this.cacheDir = options.paths.zipDir + this.size + "/" + this.name + "/";
            // The saved values are read only when readPages is set and the size-named XML file
            // exists; otherwise the defaults above stay.
            if (readPages && new File(context.getFilesDir(), "../shared_prefs/" + this.size + ".xml").exists()) {
                SharedPreferences prefs = context.getSharedPreferences(String.valueOf(this.size), 0);
                this.chapterNo = prefs.getInt("chapter_no", -1);
                this.chapterName = prefs.getString("chapter_nm", null);
                this.viewPage = prefs.getInt("viewpage", -1);
                this.infoPage = prefs.getInt("info_page", -1);
                this.spread = prefs.getInt("spread", 0);
                this.pageOffset = prefs.getFloat("pageoffset", -1.0F);
            }
        } else {
            // A non-archive's cover is keyed by size and name, and it shares the image cache
            // folder.
            this.coverPath = options.paths.thumbDir + this.size + "_" + this.name;
            this.cacheDir = options.paths.imageDir;
        }
    }

    /** 1 zip/cbz, 2 rar/cbr, 3 pdf, 4 7z/cb7, 0 anything else. */
    public static int compTypeOf(String name) {
        // A null name is treated as "" and gives 0; the match ignores case.
        String lower = name == null ? "" : name.toLowerCase();
        if (lower.endsWith(".zip") || lower.endsWith(".cbz")) {
            return 1;
        }
        if (lower.endsWith(".rar") || lower.endsWith(".cbr")) {
            return 2;
        }
        if (lower.endsWith(".pdf")) {
            return 3;
        }
        if (lower.endsWith(".7z") || lower.endsWith(".cb7")) {
            return 4;
        }
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    public ListDirItem(Parcel in) {
        storage = in.readInt();
        hostKey = in.readInt();
        size = in.readLong();
        parentUrl = in.readString();
        url = in.readString();
        name = in.readString();
        contentUri = in.readString();
        coverPath = in.readString();
        cacheDir = in.readString();
        password = in.readString();
        fileType = in.readInt();
        seq = in.readInt();
        chapterNo = in.readInt();
        chapterName = in.readString();
        viewPage = in.readInt();
        infoPage = in.readInt();
        spread = in.readInt();
        pageOffset = in.readFloat();
        // The boolean travels as one byte: 1 true, 0 false.
        archive = in.readByte() != 0;
        compType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Same order as the Parcel constructor.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(storage);
        dest.writeInt(hostKey);
        dest.writeLong(size);
        dest.writeString(parentUrl);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(contentUri);
        dest.writeString(coverPath);
        dest.writeString(cacheDir);
        dest.writeString(password);
        dest.writeInt(fileType);
        dest.writeInt(seq);
        dest.writeInt(chapterNo);
        dest.writeString(chapterName);
        dest.writeInt(viewPage);
        dest.writeInt(infoPage);
        dest.writeInt(spread);
        dest.writeFloat(pageOffset);
        dest.writeByte((byte) (archive ? 1 : 0));
        dest.writeInt(compType);
    }
}
