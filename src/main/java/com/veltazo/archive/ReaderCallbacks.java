package com.veltazo.archive;

import android.os.Handler;

import com.veltazo.data.DataTable;

import java.util.Set;

/**
 * Callbacks a reader component uses to store values, manage entries and tasks, and report its
 * state. Each Handler passed in receives that task's messages.
 */
public interface ReaderCallbacks {
  void storeValue(DataTable<Integer, Object> table, int index, int value, boolean flag);

  int addEntry(int id, String name, long size, String path, String label, int index, boolean flag, Set items);

  void removeEntry(String key);

  void registerHandler(int id, Handler handler);

  void flush();

  DataTable<Integer, Object> getBucket(String key);

  int findIndex(DataTable<Integer, Object> table, int value);

  void restartTask(int id, Handler handler, Handler progressHandler, int index, String name, Handler doneHandler);

  void startTask(int id, Handler handler, Handler progressHandler, int index, String name, Handler doneHandler);

  int getCount();

  boolean isOpen();

  boolean isReady();

  boolean isDirty();

  boolean isClosed();

  boolean isActive();

  boolean isEmpty();

  boolean isLoading();
}
