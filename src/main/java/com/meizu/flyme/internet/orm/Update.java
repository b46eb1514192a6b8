/*
 * Overwrites rows of a model's mapped table with the field values of one model object. selection
 * sets the WHERE clause and value sets the object. Then execute copies every annotated field into
 * ContentValues by reflection and passes them to SQLiteDatabase.update.
 */
package com.meizu.flyme.internet.orm;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.flyme.internet.log.Logger;

import java.lang.reflect.Field;
import java.util.Map;

public class Update<T> {

	private static final String tag = "Query";

	private SQLiteDatabase mDB;
	private String mSelection;
	private String[] mSelectionArgs;
	private T mValue;
	
	public Update(SQLiteDatabase db) {
		mDB = db;
	}
	
	public Update<T> selection(String selection , String... selectionArgs) {
		mSelection = selection;
		mSelectionArgs = selectionArgs;
		return this;
	}
	
	public Update<T> value(T value) {
		mValue = value;
		return this;
	}
	
	public int execute() {
		// Stays -1 when no value was set or the update throws; otherwise it holds the number of
		// rows changed.
		int count = -1;
		if (mValue == null) {
			return count;
		}
		
		try {
			ContentValues cv = new ContentValues();
			Class<?> modelClass = mValue.getClass();
			Map<Field, ColumnValue> fieldMap = Util.fieldMap(modelClass);
			// Every mapped field is written, primary key included, so all matched rows receive the
			// same values in every column.
			for (Map.Entry<Field, ColumnValue> entry : fieldMap.entrySet()) {
				String name = entry.getValue().name;
				Class<?> fieldType = entry.getKey().getType();
				if (fieldType == byte.class || fieldType == Byte.class) {
					cv.put(name, (Byte) entry.getKey().get(mValue));
				} else if (fieldType == short.class || fieldType == Short.class) {
                    cv.put(name, (Short) entry.getKey().get(mValue));
                } else if (fieldType == int.class || fieldType == Integer.class) {
					cv.put(name, (Integer) entry.getKey().get(mValue));
				} else if (fieldType == long.class || fieldType == Long.class) {
					cv.put(name, (Long) entry.getKey().get(mValue));
				} else if (fieldType == float.class || fieldType == Float.class) {
					cv.put(name, (Float) entry.getKey().get(mValue));
				} else if (fieldType == double.class || fieldType == Double.class) {
					cv.put(name, (Double) entry.getKey().get(mValue));
				} else if (fieldType == String.class) {
					cv.put(name, (String) entry.getKey().get(mValue));
				} else {
					// Other field types go in as byte[], as for a BLOB column.
					cv.put(name, (byte[]) entry.getKey().get(mValue));
				}
			}
			// A null selection applies the update to every row of the table.
			count = mDB.update(Util.tableName(modelClass), cv, mSelection, mSelectionArgs);
		} catch (Exception e) {
			Logger.e(tag, "" , e);
		}
		return count;
	}

}
