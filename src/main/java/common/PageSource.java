package common;

import android.os.Handler;

import com.veltazo.data.DataTable;

import java.util.Set;

/**
 * A book's page source for the reader (the former archive.ReaderCallbacks), implemented by the
 * archive/ loaders. open returns 0 or an R.string error id; getPages lists the page rows
 * model.PageList reads. A load's done handler gets arg1 = the entry, page a Bundle {tagNo, imgUrl}.
 */
public interface PageSource {
  /** Measures the page shape (0 unknown, 1 portrait, 2 wide) of rows around a position. */
  void measurePages(DataTable<Integer, Object> pages, int position, int range, boolean oneMore);

  int open(int id, String name, long size, String path, String label, int index, boolean flag, Set items);

  /** Sets the password the next reads use. */
  void setPassword(String password);

  /** Loads an entry synchronously; done gets arg1 = the entry. */
  void loadLocal(int entry, Handler done);

  /** Shuts the loading executor down. */
  void close();

  DataTable<Integer, Object> getPages(String key);

  /** Waits for pending loads and returns that row's shape flag. */
  int measurePage(DataTable<Integer, Object> pages, int position);

  /** Loads an entry first, on a priority thread. */
  void loadFirst(int entry, Handler done, Handler page, int tagNo, String path);

  /** Queues the load of an entry; tick, when given, gets an empty message when it ends. */
  void load(int entry, Handler done, Handler page, int tagNo, String path, Handler tick);

  int getCount();

  /** True when the password set works (reads the first entries). */
  boolean isPasswordCorrect();

  /** True when the source is encrypted. */
  boolean isEncrypted();

  /** True for a RAR5 archive. */
  boolean isRar5();

  /** Cancels all pending loads and waits; true when none was running. */
  boolean cancelAll();

  /** True when the archive holds nested archives. */
  boolean hasNestedArchives();

  /** True for a valid zip file. */
  boolean isValidZip();

  /** True for a solid archive. */
  boolean isSolid();
}
