/*
 * Writes one or more model objects as rows of their mapped table. Objects are queued with add.
 * Then execute reads every annotated field by reflection into ContentValues and inserts one row
 * per object, wrapping batches of two or more in one transaction. The table and column mapping
 * come from Util and are taken from the first queued object's class.
 */
package com.meizu.flyme.internet.orm;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.flyme.internet.log.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Insert<T> {

	private static final String tag = "Insert";

	private SQLiteDatabase mDB;
	/**
	 * Rows queued by add are inserted in this order, and all of them are treated as instances of
	 * the first element's class.
	 */
	private List<T> mValueList = new ArrayList<T>();
	
	public Insert(SQLiteDatabase db) {
		mDB = db;
	}
	
	public Insert<T> add(T value) {
		mValueList.add(value);
		return this;
	}
	
	public Insert<T> add(List<T> values) {
		mValueList.addAll(values);
		return this;
	}
	
	public long execute() {
		// Stays -1 for an empty queue; otherwise it ends as the row id of the last insert made.
		long id = -1;
		if (mValueList.size() == 0) {
			return id;
		}
		
		Class<?> modelClass = mValueList.get(0).getClass();
		boolean inTransaction = false;
		
		try {
			Map<Field, ColumnValue> fieldMap = Util.fieldMap(modelClass);
			
			if (mValueList.size() > 1) {
				// If any insert throws, setTransactionSuccessful is skipped, so endTransaction
				// rolls back every row of the batch.
				mDB.beginTransaction();
				inTransaction = true;
			}
			for (T value : mValueList) {
				ContentValues cv = new ContentValues();
				for (Map.Entry<Field, ColumnValue> entry : fieldMap.entrySet()) {
					Class<?> fieldType = entry.getKey().getType();
					String name = entry.getValue().name;
					// Primitive and boxed fields are both read through get, which boxes primitive values.
					if (fieldType == byte.class || fieldType == Byte.class) {
						cv.put(name, (Byte) entry.getKey().get(value));
					} else if (fieldType == short.class || fieldType == Short.class) {
                        cv.put(name, (Short) entry.getKey().get(value));
                    } else if (fieldType == int.class || fieldType == Integer.class) {
						cv.put(name, (Integer) entry.getKey().get(value));
					} else if (fieldType == long.class || fieldType == Long.class) {
						cv.put(name, (Long) entry.getKey().get(value));
					} else if (fieldType == float.class || fieldType == Float.class) {
						cv.put(name, (Float) entry.getKey().get(value));
					} else if (fieldType == double.class || fieldType == Double.class) {
						cv.put(name, (Double) entry.getKey().get(value));
					} else if (fieldType == String.class) {
						cv.put(name, (String) entry.getKey().get(value));
					} else {
						// Any other field type is cast to byte[], matching the BLOB column that
						// TableHelper declares for it.
						cv.put(name, (byte[]) entry.getKey().get(value));
					}
				}
				id = mDB.insert(Util.tableName(modelClass), null, cv);
			}
			if (mValueList.size() > 1) {
				mDB.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger.e(tag, "" , e);
		} finally {
			if (inTransaction) {
				mDB.endTransaction();
			}
		}

		return id;
	}

}
