/*
 * Deletes rows from the table mapped to a model class: selection sets an optional WHERE clause
 * with ? arguments, and execute returns the number of rows removed.
 */
package com.meizu.flyme.internet.orm;

import android.database.sqlite.SQLiteDatabase;

public class Delete {
	private Class<?> mModel;
	private SQLiteDatabase mDB;
	private String mSelection;
	private String[] mSelectionArgs;
	
	public Delete(Class<?> model , SQLiteDatabase db) {
		mModel = model;
		mDB = db;
	}
	
	public Delete selection(String selection , String... selectionArgs) {
		mSelection = selection;
		mSelectionArgs = selectionArgs;
		return this;
	}
	
	public int execute() {
		return mDB.delete(Util.tableName(mModel) , mSelection , mSelectionArgs);
	}

}
