/*
 * Stores a table as a map from row numbers to row maps keyed by column name, with sorting, lookup,
 * copying and per-cell access. Every method reads rows with get(i) for i below size(), so rows
 * must be keyed by consecutive Integers starting at 0.
 */
package com.veltazo.data;

import com.veltazo.file.MapKeyComparator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class DataTable<K, V> extends HashMap<Object, Object> implements Serializable {
	public DataTable() {
		super();
	}

	/**
	 * Sorts with MapKeyComparator on columnKey, then renumbers rows from 0 by inserting each at
	 * sorted.size(). "desc" walks the sorted array backwards, and any other order string keeps it
	 * ascending. The result shares its row objects with this table.
	 */
	public DataTable<Integer, Object> sortRows(String columnKey, String order) {
		int rowCount = size();
		DataTable[] rows = new DataTable[rowCount];
		for (int i = 0; i < rowCount; i++) {
			rows[i] = (DataTable) get(i);
		}
		MapKeyComparator comparator = new MapKeyComparator(columnKey);
		Arrays.sort(rows, comparator);
		DataTable<Integer, Object> sorted = new DataTable<>();
		if (order.equals("desc")) {
			for (int i = rows.length - 1; i >= 0; i--) {
				sorted.put(sorted.size(), rows[i]);
			}
		} else {
			for (int i = 0; i < rows.length; i++) {
				sorted.put(sorted.size(), rows[i]);
			}
		}
		return sorted;
	}

	public Object getValue(int row, String columnKey) {
		DataTable rowData = (DataTable) get(row);
		return rowData.get(columnKey);
	}

	public String[] getColumnValues(String columnKey) {
		int rowCount = size();
		String[] values = new String[rowCount];
		for (int i = 0; i < rowCount; i++) {
			DataTable row = (DataTable) get(i);
			values[i] = String.valueOf(row.get(columnKey));
		}
		return values;
	}

	public void setValue(int row, String columnKey, Object value) {
		DataTable table = new DataTable();
		DataTable rowData = (DataTable) get(row);
		rowData.put(columnKey, value);
	}

	/**
	 * HashMap.clone is shallow: the returned row is a new map, but its values are the same
	 * objects.
	 */
	public DataTable<Integer, Object> getRowCopy(int row) {
		DataTable rowData = (DataTable) get(row);
		return (DataTable) rowData.clone();
	}

	/**
	 * Each row map is cloned, so rows can be changed independently, while the cell values
	 * themselves stay shared.
	 */
	public DataTable<Integer, Object> copy() {
		int rowCount = size();
		DataTable<Integer, Object> copy = new DataTable<>();
		for (int i = 0; i < rowCount; i++) {
			DataTable rowData = (DataTable) ((DataTable) get(i)).clone();
			copy.put(copy.size(), rowData);
		}
		return copy;
	}

	/**
	 * Returns the first matching row, or 0 when none matches, so a result of 0 does not prove that
	 * row 0 matched. value must not be null.
	 */
	public int findIndex(String columnKey, Object value) {
		int index = 0;
		int rowCount = size();
		for (int i = 0; i < rowCount; i++) {
			if (value.equals(getValue(i, columnKey))) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Searches columnKey first and only then the column "sub" + columnKey, e.g. "path" then
	 * "subpath". With no match in either column it falls back to 0.
	 */
	public int findIndexOrSub(String columnKey, Object value) {
		int index = -1;
		int rowCount = size();
		for (int i = 0; i < rowCount; i++) {
			if (value.equals(getValue(i, columnKey))) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			String subKey = "sub" + columnKey;
			for (int i = 0; i < rowCount; i++) {
				if (value.equals(getValue(i, subKey))) {
					index = i;
					break;
				}
			}
		}
		if (index == -1) {
			index = 0;
		}
		return index;
	}

	public int findIndexByTwoKeys(String columnKey1, Object value1, String columnKey2, Object value2) {
		int index = 0;
		int rowCount = size();
		for (int i = 0; i < rowCount; i++) {
			if (value1.equals(getValue(i, columnKey1)) && value2.equals(getValue(i, columnKey2))) {
				index = i;
				break;
			}
		}
		return index;
	}
}
