/*
 * Reads rows of a model's mapped table back into new model objects. The builder methods store the
 * arguments for SQLiteDatabase.query, and get runs that query. For each row it creates an instance
 * and sets every annotated field from the column with its mapped name, choosing the cursor getter
 * by the field's type.
 */
package com.meizu.flyme.internet.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.flyme.internet.log.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query<T> {
	
	private static final String tag = "Query";

	private Class<T> mModel;
	private SQLiteDatabase mDB;
	
	private String[] mColumns;
	private String mSelection;
	private String[] mSelectionArgs;
	private String mGroupBy;
	private String mHaving;
	private String mOrderBy;
	private String mLimit;
	
	public Query(Class<T> model , SQLiteDatabase db) {
		mModel = model;
		mDB = db;
	}
	
	public Query<T> columns(String[] columns) {
		mColumns = columns;
		return this;
	}
	
	public Query<T> selection(String selection , String... selectionArgs) {
		mSelection = selection;
		mSelectionArgs = selectionArgs;
		return this;
	}
	
	public Query<T> groupBy(String groupBy) {
		mGroupBy = groupBy;
		return this;
	}
	
	public Query<T> having(String having) {
		mHaving = having;
		return this;
	}
	
	public Query<T> orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}
	
	public Query<T> limit(String limit) {
		mLimit = limit;
		return this;
	}
	
	/**
	 * Looks up the column by name on every call. A byte field is read as an int and narrowed, so
	 * values outside -128..127 wrap; for example, 200 becomes -56.
	 */
	private Object getCursorValue(Cursor cursor , String name , Class<?> fieldType) {
		if (fieldType == byte.class || fieldType == Byte.class) {
			return (byte) cursor.getInt(cursor.getColumnIndex(name));
		} else if (fieldType == int.class || fieldType == Integer.class) {
			return cursor.getInt(cursor.getColumnIndex(name));
		} else if (fieldType == long.class || fieldType == Long.class) {
			return cursor.getLong(cursor.getColumnIndex(name));
		} else if (fieldType == float.class || fieldType == Float.class) {
			return cursor.getFloat(cursor.getColumnIndex(name));
		} else if (fieldType == double.class || fieldType == Double.class) {
			return cursor.getDouble(cursor.getColumnIndex(name));
		} else if (fieldType == short.class || fieldType == Short.class) {
            return cursor.getShort(cursor.getColumnIndex(name));
        } else if (fieldType == String.class) {
			return cursor.getString(cursor.getColumnIndex(name));
		} else {
			return cursor.getBlob(cursor.getColumnIndex(name));
		}
	}
	
	/**
	 * Needs a no-argument constructor reachable by newInstance. Fields without a Column annotation
	 * keep whatever value the constructor gave them.
	 */
	private T cursor2Model(Cursor cursor) throws IllegalAccessException, InstantiationException {
		T model = mModel.newInstance();
		
		Map<Field, ColumnValue> fieldMap = Util.fieldMap(mModel);
		for (Map.Entry<Field, ColumnValue> entry : fieldMap.entrySet()) {
			entry.getKey().set(model, getCursorValue(cursor, entry.getValue().name, entry.getKey().getType()));
		}
		
		return model;
	}
	
	/**
	 * Returns an empty list, never null, when the query yields no rows or the cursor is null.
	 */
	public List<T> get() {
		List<T> list = new ArrayList<T>();
		Cursor cursor = mDB.query(Util.tableName(mModel), mColumns, mSelection, mSelectionArgs, mGroupBy, mHaving, mOrderBy, mLimit);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							// A failure on any row is logged and stops the loop. Rows converted
							// before it stay in the returned list, and the cursor is closed in
							// either case.
							T model = cursor2Model(cursor);
							list.add(model);
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				Logger.e(tag, "" , e);
			} finally {
				cursor.close();
			}
		}
		return list;
	}

}
