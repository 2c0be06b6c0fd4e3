/*
 * Holds one reading record that Android components pass to each other as a Parcelable. Every
 * stored field is public and written to and read from the parcel by position. groupHead is not
 * written, so it comes back false after a parcel round trip.
 */
package com.veltazo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reading record, a row of TB_HISTORY or TB_BOOKMARK. HistoryStore puts the row's SEQ into
 * id, BookmarkDao into seq.
 */
public class Bookmark implements Parcelable {
    public int seq;
    public int id;
    public String name;
    public String path;
    public String parentPath;
    public String contentUri;
    public long size;
    public int fileType;
    public int storage;
    public int hostKey;
    public int chapterNo;
    public String chapterName;
    public int viewPage;
    public int fullPage;
    public int infoPage;
    public int spread;
    public float pageOffset;
    public String viewDay;
    public String viewUrl;
    public String remark;
    public long timestamp;
    public int listIndex;
    public String pageArrays;
    public String extractPath;
    /** Recent grid only, not stored: the newest row of a folder that stands for the others. */
    public boolean groupHead;

    /**
     * Parcelable needs this static CREATOR to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<Bookmark> CREATOR = new Parcelable.Creator<Bookmark>() {
        @Override
        public Bookmark createFromParcel(Parcel parcel) {
            return new Bookmark(parcel);
        }

        @Override
        public Bookmark[] newArray(int size) {
            // newArray returns an array of the given size whose slots are all null.
            return new Bookmark[size];
        }
    };

    /**
     * Leaves every number 0 and every string null until the caller fills them in.
     */
    public Bookmark() {
    }

    /**
     * Reads must follow writeToParcel field by field. A field added in one place only shifts every
     * later value and misreads it.
     */
    public Bookmark(Parcel in) {
        seq = in.readInt();
        id = in.readInt();
        // writeString accepts null, so any string field read here may be null.
        name = in.readString();
        path = in.readString();
        parentPath = in.readString();
        contentUri = in.readString();
        size = in.readLong();
        fileType = in.readInt();
        storage = in.readInt();
        hostKey = in.readInt();
        chapterNo = in.readInt();
        chapterName = in.readString();
        viewPage = in.readInt();
        fullPage = in.readInt();
        infoPage = in.readInt();
        spread = in.readInt();
        pageOffset = in.readFloat();
        viewDay = in.readString();
        viewUrl = in.readString();
        remark = in.readString();
        timestamp = in.readLong();
        listIndex = in.readInt();
        pageArrays = in.readString();
        extractPath = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    // Same order as the Parcel constructor.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seq);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(parentPath);
        dest.writeString(contentUri);
        dest.writeLong(size);
        dest.writeInt(fileType);
        dest.writeInt(storage);
        dest.writeInt(hostKey);
        dest.writeInt(chapterNo);
        dest.writeString(chapterName);
        dest.writeInt(viewPage);
        dest.writeInt(fullPage);
        dest.writeInt(infoPage);
        dest.writeInt(spread);
        dest.writeFloat(pageOffset);
        dest.writeString(viewDay);
        dest.writeString(viewUrl);
        dest.writeString(remark);
        dest.writeLong(timestamp);
        dest.writeInt(listIndex);
        dest.writeString(pageArrays);
        // extractPath is the last field written, and the constructor reads it last as well.
        dest.writeString(extractPath);
    }
}
