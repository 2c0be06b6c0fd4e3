/*
 * Builds one list row for a folder or file, with its icon, saved reading progress, thumbnail and
 * cache paths and visibility flags, and passes it between components as a Parcelable. Four
 * constructors fill the same fields from a DataTable row, an ItemSource, a Bookmark or a
 * GalleryItem, and each assigns name and fileType before detectDocType reads them. For type-2
 * entries, progress comes from a SharedPreferences file named after the file size, or from the
 * Bookmark, and is summarised in infoText. updateFrom later merges Bookmark progress, and the two
 * parcel methods must share one field order.
 */
package com.veltazo.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.R;
import com.veltazo.file.PageState;
import com.veltazo.model.Bookmark;
import com.veltazo.model.ItemSource;
import com.veltazo.model.PathInfo;

import java.io.File;
import java.text.SimpleDateFormat;

@SuppressLint({"ParcelCreator", "DefaultLocale"})
public class FileEntry implements Parcelable, Cloneable {
	public String url;
	public String name;
	public String parent;
	public boolean isFile;
	// Also the key for this file's progress preferences, its extract and cache folders and its
	// thumbnail names, and the match key in updateFrom.
	public long fileSize;
	// The constructors branch on these codes: 0 takes the folder icon, 2 is an archive with
	// progress, and 4 takes the picture icon. 6 and unlisted codes are not openable, and 1 and 5
	// are marked unavailable.
	public int fileType;
	public int storage;
	public int seq;
	public int bookmarkId;
	public int iconRes;
	public boolean openable;
	public boolean isArchive;
	public int docType;
	public int chapterNo;
	public String chapterName;
	public int viewPage;
	public int fullPage;
	public int infoPage;
	public float pageOffset;
	public String viewDay;
	public String pageArrays;
	public String infoText;
	public String extractPath;
	public String cacheDir;
	public String thumbPath;
	public int typeVisibility;
	public int selectVisibility;
	public int historyVisibility;
	public boolean available;
	public int listIndex;
	public boolean checked;
	public String note;
	public int backgroundRes;
	public static final Parcelable.Creator<FileEntry> CREATOR = new Parcelable.Creator<FileEntry>() {
		@Override
		public FileEntry createFromParcel(Parcel parcel) {
			return new FileEntry(parcel);
		}

		@Override
		public FileEntry[] newArray(int size) {
			return new FileEntry[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	// Object.clone copies every field shallowly. The class implements Cloneable, and the catch
	// only rethrows through sneakyThrow, which passes the exception on without wrapping it.
	public FileEntry copy() {
		try {
			return (FileEntry) super.clone();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public Object clone() {
		return copy();
	}

	public FileEntry() {
	}

	public FileEntry(Parcel parcel) {
		readFromParcel(parcel);
	}

	// Fills the entry from a file-list row. The casts unbox isFile, fileSize, filetype, storage
	// and seq, so any missing key throws NullPointerException. readPages decides whether an
	// archive's saved progress is read, and state supplies listIndex, the thumbnail folder index
	// and the selection mode.
	public FileEntry(DataTable<String, ?> table, boolean readPages, Context context, PageState state, PathInfo paths) {
		SharedPreferences prefs;
		String thumbRoot = paths.thumbDir;
		String archiveDir = paths.archiveDir;
		String zipDir = paths.zipDir;
		String absDir = paths.imageDir;
		this.name = (String) table.get("name");
		this.url = (String) table.get("url");
		this.isFile = (Boolean) table.get("isFile");
		this.parent = (String) table.get("getParent");
		this.fileSize = (Long) table.get("fileSize");
		this.fileType = (Integer) table.get("filetype");
		this.storage = (Integer) table.get("storage");
		this.seq = (Integer) table.get("seq");
		this.listIndex = state.index;
		this.openable = true;
		this.isArchive = false;
		// Sets the icon and openable flag by type: 0 takes the folder icon from a theme attribute,
		// 2 is marked isArchive, and 6 and any unlisted type are not openable.
		if (this.fileType == 0) {
			this.iconRes = FileUtils.resolveThemeResourceId(context, R.attr.ic_list_folder);
		} else if (this.fileType == 2) {
			this.iconRes = R.mipmap.ic_list_compressed_pink;
			this.isArchive = true;
		} else if (this.fileType == 4) {
			this.iconRes = R.mipmap.ic_list_picture_teal;
		} else if (this.fileType == 6) {
			this.iconRes = R.mipmap.ic_list_etc_grey;
			this.openable = false;
		} else {
			this.iconRes = R.mipmap.ic_list_empty;
			this.openable = false;
		}
		detectDocType();
		// The progress branch runs only for a file that is an archive when readPages is true.
		// Every other case resets progress to -1 or null.
		if (!this.isFile || !this.isArchive || !readPages) {
			if (this.isFile) {
				this.chapterNo = -1;
				this.chapterName = null;
				this.viewPage = -1;
				this.fullPage = -1;
				this.infoPage = -1;
				this.pageOffset = -1.0f;
				this.viewDay = null;
				this.pageArrays = null;
				this.infoText = FileUtils.formatFileSize(this.fileSize);
				this.extractPath = null;
				// With storage 1 the thumbnail is the cached copy under thumbRoot if it exists,
				// else the file's own url. Other storage builds a cache folder from imageDir and
				// parent, e.g. "<cacheDir>2048_a.jpg" for size 2048 and name a.jpg.
				if (this.storage == 1) {
					this.cacheDir = null;
					this.thumbPath = pickCachedPath(this.fileSize, this.name, thumbRoot, state.position, this.url);
				} else {
					this.cacheDir = FileUtils.buildCachePath(absDir, this.parent);
					this.thumbPath = this.cacheDir + this.fileSize + "_" + this.name;
				}
			} else {
				// Folders get no info text and no paths.
				this.chapterNo = -1;
				this.chapterName = null;
				this.viewPage = -1;
				this.fullPage = -1;
				this.infoPage = -1;
				this.pageOffset = -1.0f;
				this.viewDay = null;
				this.pageArrays = null;
				this.infoText = null;
				this.extractPath = null;
				this.cacheDir = null;
				this.thumbPath = null;
			}
		} else {
			// reading progress is kept in a preferences file named after the file size
			File chapterPrefs = new File(context.getFilesDir(), "../shared_prefs/" + String.valueOf(this.fileSize) + ".xml");
			// The existence check sends an archive with no saved preferences file to the -1
			// defaults instead of reading an empty preferences object. Mode 0 is
			// Context.MODE_PRIVATE.
			if (chapterPrefs.exists()) {
				prefs = context.getSharedPreferences(String.valueOf(this.fileSize), 0);
				this.chapterNo = prefs.getInt("chapter_no", -1);
				this.chapterName = prefs.getString("chapter_nm", null);
				this.viewPage = prefs.getInt("viewpage", -1);
				this.fullPage = prefs.getInt("fullpage", -1);
				this.infoPage = prefs.getInt("info_page", -1);
				this.pageOffset = prefs.getFloat("pageoffset", -1.0f);
				this.viewDay = prefs.getString("viewday", null);
				this.pageArrays = prefs.getString("page_arrys10", null);
				// Example: chapterNo 3, viewPage 5, infoPage 41 and fullPage 120 give
				// "[3-5]\n42/120", followed by the percentage and size lines. A chapterNo of 0 or
				// below gives just "5/120" before them.
				if (this.chapterNo <= 0) {
					this.infoText = this.viewPage + "/" + this.fullPage;
				} else {
					this.infoText = "[" + this.chapterNo + "-" + this.viewPage + "]\n" + (this.infoPage + 1) + "/" + this.fullPage;
				}
				this.infoText += "\n" + FileUtils.percentProgress(this.infoPage, this.fullPage) + "%";
				this.infoText += "\n" + FileUtils.formatFileSize(this.fileSize);
			} else {
				this.chapterNo = -1;
				this.chapterName = null;
				this.viewPage = -1;
				this.fullPage = -1;
				this.infoPage = -1;
				this.pageOffset = -1.0f;
				this.viewDay = null;
				this.pageArrays = null;
				this.infoText = FileUtils.formatFileSize(this.fileSize);
			}
			// Both paths are keyed by file size: archiveDir "/x/" and size 900 give "/x/900", and
			// cacheDir adds the name as a subfolder, "<zipDir>900/<name>/".
			this.extractPath = archiveDir + this.fileSize;
			this.cacheDir = zipDir + this.fileSize + "/" + this.name + "/";
			this.thumbPath = pickThumbPath(context, this.fileSize, thumbRoot, state.position);
		}
		// Types 1 and 5 get typeVisibility 4 and are marked unavailable; every other type gets 0
		// and is available.
		if (this.fileType == 0) {
			this.typeVisibility = 0;
			this.available = true;
		} else if (this.fileType == 1) {
			this.typeVisibility = 4;
			this.available = false;
		} else if (this.fileType == 2) {
			this.typeVisibility = 0;
			this.available = true;
		} else if (this.fileType == 4) {
			this.typeVisibility = 0;
			this.available = true;
		} else if (this.fileType == 5) {
			this.typeVisibility = 4;
			this.available = false;
		} else {
			this.typeVisibility = 0;
			this.available = true;
		}
		this.selectVisibility = 0;
		// The history line gets 0 only for a type-2 entry whose preferences held a viewday; all
		// others get 8.
		if (this.fileType == 2 && this.viewDay != null) {
			this.historyVisibility = 0;
		} else {
			this.historyVisibility = 8;
		}
		// When state.scrollY is 2, types 2, 4 and 5 hide the select control (8) unless
		// state.enabled. backgroundRes is set only in the other case and otherwise stays 0.
		if (state.scrollY == 2) {
			if (this.fileType == 2 || this.fileType == 4 || this.fileType == 5) {
				if (!state.enabled) {
					this.selectVisibility = 8;
				}
			}
		} else {
			this.backgroundRes = R.drawable.selected_effect;
		}
	}

	// Follows the same steps as the DataTable constructor but reads ItemSource's typed getters. It
	// ends by always setting historyVisibility to 0, without the scrollY check, so backgroundRes
	// stays 0.
	public FileEntry(ItemSource table, boolean readPages, Context context, PageState state, PathInfo paths) {
		SharedPreferences prefs;
		String thumbRoot = paths.thumbDir;
		String archiveDir = paths.archiveDir;
		String zipDir = paths.zipDir;
		String absDir = paths.imageDir;
		this.name = table.getName();
		this.url = table.getUrl();
		this.isFile = table.isFile();
		this.parent = table.getParent();
		this.fileSize = table.getFileSize();
		this.fileType = table.getFileType();
		this.storage = table.getStorage();
		this.seq = table.getSeq();
		this.listIndex = state.index;
		this.openable = true;
		this.isArchive = false;
		if (this.fileType == 0) {
			this.iconRes = FileUtils.resolveThemeResourceId(context, R.attr.ic_list_folder);
		} else if (this.fileType == 2) {
			this.iconRes = R.mipmap.ic_list_compressed_pink;
			this.isArchive = true;
		} else if (this.fileType == 4) {
			this.iconRes = R.mipmap.ic_list_picture_teal;
		} else if (this.fileType == 6) {
			this.iconRes = R.mipmap.ic_list_etc_grey;
			this.openable = false;
		} else {
			this.iconRes = R.mipmap.ic_list_empty;
			this.openable = false;
		}
		detectDocType();
		if (!this.isFile || !this.isArchive || !readPages) {
			if (this.isFile) {
				this.chapterNo = -1;
				this.chapterName = null;
				this.viewPage = -1;
				this.fullPage = -1;
				this.infoPage = -1;
				this.pageOffset = -1.0f;
				this.viewDay = null;
				this.pageArrays = null;
				this.infoText = FileUtils.formatFileSize(this.fileSize);
				this.extractPath = null;
				if (this.storage == 1) {
					this.cacheDir = null;
					this.thumbPath = pickCachedPath(this.fileSize, this.name, thumbRoot, state.position, this.url);
				} else {
					this.cacheDir = FileUtils.buildCachePath(absDir, this.parent);
					this.thumbPath = this.cacheDir + this.fileSize + "_" + this.name;
				}
			} else {
				this.chapterNo = -1;
				this.chapterName = null;
				this.viewPage = -1;
				this.fullPage = -1;
				this.infoPage = -1;
				this.pageOffset = -1.0f;
				this.viewDay = null;
				this.pageArrays = null;
				this.infoText = null;
				this.extractPath = null;
				this.cacheDir = null;
				this.thumbPath = null;
			}
		} else {
			File chapterPrefs = new File(context.getFilesDir(), "../shared_prefs/" + String.valueOf(this.fileSize) + ".xml");
			if (chapterPrefs.exists()) {
				prefs = context.getSharedPreferences(String.valueOf(this.fileSize), 0);
				this.chapterNo = prefs.getInt("chapter_no", -1);
				this.chapterName = prefs.getString("chapter_nm", null);
				this.viewPage = prefs.getInt("viewpage", -1);
				this.fullPage = prefs.getInt("fullpage", -1);
				this.infoPage = prefs.getInt("info_page", -1);
				this.pageOffset = prefs.getFloat("pageoffset", -1.0f);
				this.viewDay = prefs.getString("viewday", null);
				this.pageArrays = prefs.getString("page_arrys10", null);
				if (this.chapterNo <= 0) {
					this.infoText = this.viewPage + "/" + this.fullPage;
				} else {
					this.infoText = "[" + this.chapterNo + "-" + this.viewPage + "]\n" + (this.infoPage + 1) + "/" + this.fullPage;
				}
				this.infoText += "\n" + FileUtils.percentProgress(this.infoPage, this.fullPage) + "%";
				this.infoText += "\n" + FileUtils.formatFileSize(this.fileSize);
			} else {
				this.chapterNo = -1;
				this.chapterName = null;
				this.viewPage = -1;
				this.fullPage = -1;
				this.infoPage = -1;
				this.pageOffset = -1.0f;
				this.viewDay = null;
				this.pageArrays = null;
				this.infoText = FileUtils.formatFileSize(this.fileSize);
			}
			this.extractPath = archiveDir + this.fileSize;
			this.cacheDir = zipDir + this.fileSize + "/" + this.name + "/";
			this.thumbPath = pickThumbPath(context, this.fileSize, thumbRoot, state.position);
		}
		if (this.fileType == 0) {
			this.typeVisibility = 0;
			this.available = true;
		} else if (this.fileType == 1) {
			this.typeVisibility = 4;
			this.available = false;
		} else if (this.fileType == 2) {
			this.typeVisibility = 0;
			this.available = true;
		} else if (this.fileType == 4) {
			this.typeVisibility = 0;
			this.available = true;
		} else if (this.fileType == 5) {
			this.typeVisibility = 4;
			this.available = false;
		} else {
			this.typeVisibility = 0;
			this.available = true;
		}
		this.selectVisibility = 0;
		this.historyVisibility = 0;
	}

	// Builds a bookmark row whose progress comes from the Bookmark rather than from preferences;
	// isFile is always true and seq is 0.
	public FileEntry(Bookmark file, PageState state, PathInfo paths, Context context) {
		String thumbRoot = paths.thumbDir;
		String zipDir = paths.zipDir;
		String absDir = paths.imageDir;
		this.name = file.name;
		this.url = file.path;
		this.isFile = true;
		this.parent = file.parentPath;
		this.fileSize = file.size;
		this.fileType = file.fileType;
		this.storage = file.storage;
		this.seq = 0;
		this.listIndex = file.listIndex;
		detectDocType();
		if (this.fileType != 2) {
			this.openable = true;
			this.isArchive = false;
			this.chapterNo = -1;
			this.chapterName = null;
			this.viewPage = -1;
			this.fullPage = -1;
			this.infoPage = -1;
			this.pageOffset = file.pageOffset;
			// The pattern puts three spaces between the date and time parts, and SimpleDateFormat
			// uses the default locale.
			this.viewDay = new SimpleDateFormat("yyyy-MM-dd   HH:mm").format(file.timestamp);
			this.pageArrays = null;
			this.infoText = FileUtils.formatFileSize(this.fileSize);
			this.extractPath = null;
			if (this.storage == 1) {
				this.cacheDir = null;
				this.thumbPath = pickCachedPath(this.fileSize, this.name, thumbRoot, state.position, this.url);
			} else {
				this.cacheDir = FileUtils.buildCachePath(absDir, this.parent);
				this.thumbPath = this.cacheDir + this.fileSize + "_" + this.name;
			}
		} else {
			this.openable = true;
			this.isArchive = true;
			this.chapterNo = file.chapterNo;
			this.chapterName = file.chapterName;
			this.viewPage = file.viewPage;
			this.fullPage = file.fullPage;
			this.infoPage = file.infoPage;
			this.pageOffset = file.pageOffset;
			this.viewDay = new SimpleDateFormat("yyyy-MM-dd   HH:mm").format(file.timestamp);
			// Only pageArrays is still taken from the size-named preferences file; the other
			// progress fields reflect the bookmark.
			File chapterPrefs = new File(context.getFilesDir(), "../shared_prefs/" + String.valueOf(this.fileSize) + ".xml");
			if (chapterPrefs.exists()) {
				SharedPreferences prefs = context.getSharedPreferences(String.valueOf(this.fileSize), 0);
				this.pageArrays = prefs.getString("page_arrys10", null);
			} else {
				this.pageArrays = null;
			}
			if (this.chapterNo <= 0) {
				this.infoText = this.viewPage + "/" + this.fullPage;
			} else {
				this.infoText = "[" + this.chapterNo + "-" + this.viewPage + "]\n" + (this.infoPage + 1) + "/" + this.fullPage;
			}
			this.infoText += "\n" + FileUtils.percentProgress(this.infoPage, this.fullPage) + "%";
			this.infoText += "\n" + FileUtils.formatFileSize(this.fileSize);
			this.extractPath = file.extractPath;
			this.cacheDir = zipDir + this.fileSize + "/" + this.name + "/";
			this.thumbPath = pickThumbPath(context, this.fileSize, thumbRoot, state.position);
		}
		this.typeVisibility = 0;
		if (this.fileType == 2) {
			this.historyVisibility = 0;
		} else {
			this.historyVisibility = 4;
		}
		this.selectVisibility = 0;
		// With storage 1 the entry is available only while a file still exists at url; other
		// storage is marked available without a check.
		if (this.storage == 1) {
			this.available = new File(this.url).exists();
		} else {
			this.available = true;
		}
		this.backgroundRes = R.drawable.selected_effect;
		this.bookmarkId = file.id;
	}

	// Builds a gallery row in which fileSize takes indexKey, so the preferences, extract and cache
	// names below use that key. infoText stays null even when progress is read. typeVisibility,
	// selectVisibility, historyVisibility, available and backgroundRes keep their field defaults
	// of 0 or false.
	public FileEntry(GalleryItem file, PageState state, PathInfo paths, Context context) {
		SharedPreferences prefs;
		String thumbRoot = paths.thumbDir;
		String archiveDir = paths.archiveDir;
		String zipDir = paths.zipDir;
		String absDir = paths.imageDir;
		this.name = file.itemName;
		this.url = file.itemPath;
		this.isFile = true;
		this.parent = file.parentPath;
		this.fileSize = file.indexKey;
		// Only favourites (type 11) carry fileType, storage and hostKey; the headers (10, 20) and albums
		// (21) leave them null and are taken as local folders.
		this.fileType = file.fileType != null ? file.fileType : 0;
		this.storage = file.storage != null ? file.storage : 1;
		this.seq = -1;
		this.listIndex = file.hostKey != null ? file.hostKey : 0;
		detectDocType();
		if (this.fileType == 2) {
			this.openable = true;
			this.isArchive = true;
			File chapterPrefs = new File(context.getFilesDir(), "../shared_prefs/" + String.valueOf(this.fileSize) + ".xml");
			if (chapterPrefs.exists()) {
				prefs = context.getSharedPreferences(String.valueOf(this.fileSize), 0);
				this.chapterNo = prefs.getInt("chapter_no", -1);
				this.chapterName = prefs.getString("chapter_nm", null);
				this.viewPage = prefs.getInt("viewpage", -1);
				this.fullPage = prefs.getInt("fullpage", -1);
				this.infoPage = prefs.getInt("info_page", -1);
				this.pageOffset = prefs.getFloat("pageoffset", -1.0f);
				this.viewDay = prefs.getString("viewday", null);
				this.pageArrays = prefs.getString("page_arrys10", null);
				this.infoText = null;
			} else {
				this.chapterNo = -1;
				this.chapterName = null;
				this.viewPage = -1;
				this.fullPage = -1;
				this.infoPage = -1;
				this.pageOffset = -1.0f;
				this.viewDay = null;
				this.pageArrays = null;
				this.infoText = null;
			}
			this.extractPath = archiveDir + this.fileSize;
			this.cacheDir = zipDir + this.fileSize + "/" + this.name + "/";
			this.thumbPath = pickThumbPath(context, this.fileSize, thumbRoot, state.position);
		} else if (this.fileType == 4) {
			this.openable = true;
			this.isArchive = false;
			this.chapterNo = -1;
			this.chapterName = null;
			this.viewPage = -1;
			this.fullPage = -1;
			this.infoPage = -1;
			this.pageOffset = -1.0f;
			this.viewDay = null;
			this.pageArrays = null;
			this.infoText = null;
			this.extractPath = null;
			if (this.storage == 1) {
				this.cacheDir = null;
				this.thumbPath = pickCachedPath(this.fileSize, this.name, thumbRoot, state.position, this.url);
			} else {
				this.cacheDir = FileUtils.buildCachePath(absDir, this.parent);
				this.thumbPath = this.cacheDir + this.fileSize + "_" + this.name;
			}
		} else {
			this.openable = false;
			this.isArchive = false;
			this.chapterNo = -1;
			this.chapterName = null;
			this.viewPage = -1;
			this.fullPage = -1;
			this.infoPage = -1;
			this.pageOffset = -1.0f;
			this.viewDay = null;
			this.pageArrays = null;
			this.infoText = null;
			this.extractPath = null;
			this.cacheDir = null;
			this.thumbPath = null;
		}
	}

	// Classifies only type-2 names, by case-insensitive suffix: .zip/.cbz give 1, .rar/.cbr give
	// 2, .pdf gives 3. Other suffixes and types leave docType unchanged, which is 0 on a new
	// entry. name must be non-null.
	private void detectDocType() {
		String lower = this.name.toLowerCase();
		if (this.fileType == 2) {
			if (lower.endsWith(".zip") || lower.endsWith(".cbz")) {
				this.docType = 1;
			} else if (lower.endsWith(".rar") || lower.endsWith(".cbr")) {
				this.docType = 2;
			} else if (lower.endsWith(".pdf")) {
				this.docType = 3;
			}
		}
	}

	// Uses the small "_s" thumbnail only when page is at most the cache_thumb_height dimension,
	// truncated to whole pixels, and that file exists. Example: thumbRoot "/t/" and size 900 give
	// "/t/zip/900_s", else "/t/zip/900", which is returned without checking that it exists.
	public static String pickThumbPath(Context context, long fileSize, String thumbRoot, int page) {
		int thresh = (int) context.getResources().getDimension(R.dimen.cache_thumb_height);
		String origPath = thumbRoot + "zip/" + fileSize;
		String thumbPath = thumbRoot + "zip/" + fileSize + "_s";
		File thumbFile = new File(thumbPath);
		if (page <= thresh && thumbFile.exists()) {
			return thumbPath;
		}
		return origPath;
	}

	// Returns "<thumbRoot><page>/<size>_<name>" when that file exists, e.g. "/t/2/500_a.jpg" for
	// page 2, size 500 and name a.jpg; otherwise it returns defaultPath unchanged.
	public static String pickCachedPath(long fileSize, String name, String thumbRoot, int page, String defaultPath) {
		String cachedPath = thumbRoot + page + "/" + fileSize + "_" + name;
		File cachedFile = new File(cachedPath);
		if (cachedFile.exists()) {
			return cachedPath;
		}
		return defaultPath;
	}

	// Writes booleans as single bytes and must keep exactly the order readFromParcel reads; a
	// field added here needs the same position there.
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.url);
		dest.writeByte((byte) (this.isFile ? 1 : 0));
		dest.writeString(this.parent);
		dest.writeLong(this.fileSize);
		dest.writeInt(this.fileType);
		dest.writeInt(this.docType);
		dest.writeInt(this.storage);
		dest.writeInt(this.seq);
		dest.writeInt(this.listIndex);
		dest.writeByte((byte) (this.openable ? 1 : 0));
		dest.writeByte((byte) (this.isArchive ? 1 : 0));
		dest.writeInt(this.iconRes);
		dest.writeInt(this.chapterNo);
		dest.writeString(this.chapterName);
		dest.writeInt(this.viewPage);
		dest.writeInt(this.fullPage);
		dest.writeInt(this.infoPage);
		dest.writeFloat(this.pageOffset);
		dest.writeString(this.viewDay);
		dest.writeString(this.pageArrays);
		dest.writeString(this.infoText);
		dest.writeString(this.extractPath);
		dest.writeString(this.cacheDir);
		dest.writeString(this.thumbPath);
		dest.writeInt(this.selectVisibility);
		dest.writeInt(this.historyVisibility);
		dest.writeInt(this.typeVisibility);
		dest.writeByte((byte) (this.available ? 1 : 0));
		dest.writeInt(this.backgroundRes);
		dest.writeByte((byte) (this.checked ? 1 : 0));
		dest.writeString(this.note);
		dest.writeInt(this.bookmarkId);
	}

	// Mirrors writeToParcel's order, and any mismatch shifts every following field.
	public void readFromParcel(Parcel source) {
		this.name = source.readString();
		this.url = source.readString();
		this.isFile = source.readByte() != 0;
		this.parent = source.readString();
		this.fileSize = source.readLong();
		this.fileType = source.readInt();
		this.docType = source.readInt();
		this.storage = source.readInt();
		this.seq = source.readInt();
		this.listIndex = source.readInt();
		this.openable = source.readByte() != 0;
		this.isArchive = source.readByte() != 0;
		this.iconRes = source.readInt();
		this.chapterNo = source.readInt();
		this.chapterName = source.readString();
		this.viewPage = source.readInt();
		this.fullPage = source.readInt();
		this.infoPage = source.readInt();
		this.pageOffset = source.readFloat();
		this.viewDay = source.readString();
		this.pageArrays = source.readString();
		this.infoText = source.readString();
		this.extractPath = source.readString();
		this.cacheDir = source.readString();
		this.thumbPath = source.readString();
		this.selectVisibility = source.readInt();
		this.historyVisibility = source.readInt();
		this.typeVisibility = source.readInt();
		this.available = source.readByte() != 0;
		this.backgroundRes = source.readInt();
		this.checked = source.readByte() != 0;
		this.note = source.readString();
		this.bookmarkId = source.readInt();
	}

	// Merges a Bookmark's progress only when its size equals this fileSize, the same key used for
	// the preferences file; otherwise nothing changes. An existing pageArrays is kept. infoText is
	// rebuilt as in the constructors, but with a space after the second line break, and the
	// history line is shown.
	public void updateFrom(Bookmark bookInfo) {
		if (this.fileSize != bookInfo.size) {
			return;
		}
		this.chapterNo = bookInfo.chapterNo;
		this.chapterName = bookInfo.chapterName;
		this.viewPage = bookInfo.viewPage;
		this.fullPage = bookInfo.fullPage;
		this.infoPage = bookInfo.infoPage;
		this.pageOffset = bookInfo.pageOffset;
		this.viewDay = bookInfo.viewDay;
		if (this.pageArrays == null) {
			this.pageArrays = bookInfo.pageArrays;
		}
		if (this.chapterNo <= 0) {
			this.infoText = this.viewPage + "/" + this.fullPage;
		} else {
			this.infoText = "[" + this.chapterNo + "-" + this.viewPage + "]\n" + (this.infoPage + 1) + "/" + this.fullPage;
		}
		this.infoText += "\n " + FileUtils.percentProgress(this.infoPage, this.fullPage) + "%";
		this.infoText += "\n" + FileUtils.formatFileSize(this.fileSize);
		this.historyVisibility = 0;
	}

	// Casting to the inferred type parameter lets a checked throwable leave a method that declares
	// none. The return type only lets callers write throw sneakyThrow(...).
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
