/*
 * Holds one chapter row of an archive for display and passes it between Android components as a
 * Parcelable. The table constructors read four chapter_* keys from a DataTable row; the
 * three-argument one also builds a label and picks an icon.
 */
package com.veltazo.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.veltazo.comicscreen.R;

import java.io.File;

@SuppressLint({"ParcelCreator", "DefaultLocale"})
public class ChapterInfo implements Parcelable {
	public int chapterNo;
	public String path;
	public String name;
	public int infoPage;
	public int pages;
	public String label;
	public int iconRes;
	public static final Parcelable.Creator<ChapterInfo> CREATOR = new Parcelable.Creator<ChapterInfo>() {
		@Override
		public ChapterInfo createFromParcel(Parcel parcel) {
			return new ChapterInfo(parcel);
		}

		@Override
		public ChapterInfo[] newArray(int size) {
			return new ChapterInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public ChapterInfo() {
	}

	public ChapterInfo(Parcel parcel) {
		readFromParcel(parcel);
	}

	// All four keys must be present, because casting a missing value to Integer and unboxing it
	// throws NullPointerException. label and iconRes stay null and 0.
	public ChapterInfo(DataTable<String, Object> table) {
		this.chapterNo = (Integer) table.get("chapter_no");
		this.path = (String) table.get("chapter_path");
		// The root path keeps "/" as its name, because File.getName of "/" is an empty string.
		if (this.path.equals("/")) {
			this.name = this.path;
		} else {
			this.name = new File(this.path).getName();
		}
		this.infoPage = (Integer) table.get("chapter_info_page");
		this.pages = (Integer) table.get("chapter_pages");
	}

	public ChapterInfo(DataTable<String, Object> table, boolean page, int iconRes) {
		this.chapterNo = (Integer) table.get("chapter_no");
		this.path = (String) table.get("chapter_path");
		if (this.path.equals("/")) {
			this.name = this.path;
		} else {
			this.name = new File(this.path).getName();
		}
		this.infoPage = (Integer) table.get("chapter_info_page");
		this.pages = (Integer) table.get("chapter_pages");
		// Example: with page true, pages 24 gives "[24]". Otherwise chapter 0 gets an empty label,
		// and infoPage 4 gives the one-based "5".
		if (page) {
			this.label = "[" + this.pages + "]";
		} else if (this.chapterNo == 0) {
			this.label = "";
		} else {
			this.label = String.valueOf(this.infoPage + 1);
		}
		if (this.chapterNo == 0) {
			this.iconRes = R.mipmap.ic_slide_all_green;
		} else {
			this.iconRes = iconRes;
		}
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.chapterNo);
		parcel.writeString(this.path);
		parcel.writeString(this.name);
		parcel.writeInt(this.infoPage);
		parcel.writeInt(this.pages);
		parcel.writeString(this.label);
		parcel.writeInt(this.iconRes);
	}

	// Reads the fields in exactly the order writeToParcel wrote them; changing the order on either
	// side corrupts every later field.
	public void readFromParcel(Parcel parcel) {
		this.chapterNo = parcel.readInt();
		this.path = parcel.readString();
		this.name = parcel.readString();
		this.infoPage = parcel.readInt();
		this.pages = parcel.readInt();
		this.label = parcel.readString();
		this.iconRes = parcel.readInt();
	}
}
