/*
 * Builds and runs a CREATE TABLE IF NOT EXISTS statement for a model class, with one column per
 * annotated field as mapped by Util. Returns false only when running the SQL throws, and that
 * error is logged.
 */
package com.meizu.flyme.internet.orm;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.meizu.flyme.internet.log.Logger;

import java.lang.reflect.Field;
import java.util.Map;

public class TableHelper {

	private static final String tag = "TableHelper";

	public static boolean create(Class<?> model , SQLiteDatabase db) {
		boolean success = true;
		
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(Util.tableName(model));
		sql.append("(");
		
		boolean first = true;
		Map<Field, ColumnValue> fieldMap = Util.fieldMap(model);
		// Columns follow the HashMap's iteration order, not the order in which the fields are
		// declared.
		for (Map.Entry<Field, ColumnValue> entry : fieldMap.entrySet()) {
			if (first) {
				first = false;
			} else {
				sql.append(", ");
			}
			
			ColumnValue columnvalue = entry.getValue();
			
			sql.append(columnvalue.name);
			
			Class<?> fieldClass = entry.getKey().getType();
			// Integral types become INTEGER, floating types become REAL, String becomes TEXT, and
			// anything else becomes BLOB. Insert, Update and Query use the same grouping when
			// moving values.
			if (fieldClass == byte.class || fieldClass == Byte.class || fieldClass == short.class || fieldClass == Short.class || 
					fieldClass == int.class || fieldClass == Integer.class || fieldClass == long.class || fieldClass == Long.class) {
				sql.append(" INTEGER");
			} else if (fieldClass == float.class || fieldClass == Float.class || fieldClass == double.class || fieldClass == Double.class) {
				sql.append(" REAL");
			} else if (fieldClass == String.class) {
				sql.append(" TEXT");
			} else {
				sql.append(" BLOB");
			}
			
			// Constraints are appended in a fixed order. For example, a long field userId with an
			// empty column name, marked notNull and primaryKey, yields user_id INTEGER NOT NULL
			// PRIMARY KEY.
			if (columnvalue.notNull) {
				sql.append(" NOT NULL");
			}
			
			if (columnvalue.primaryKey) {
				sql.append(" PRIMARY KEY");
			}
			
			if (columnvalue.unique) {
				sql.append(" UNIQUE");
			}
			
			if (!TextUtils.isEmpty(columnvalue.foreignKey)) {
				sql.append(" REFERENCES ");
				sql.append(columnvalue.foreignKey);
			}
			
			if (!TextUtils.isEmpty(columnvalue.check)) {
				sql.append(" CHECK(");
				sql.append(columnvalue.check);
				sql.append(")");
			}
			
			if (!TextUtils.isEmpty(columnvalue.defaultValue)) {
				sql.append(" DEFAULT ");
				sql.append(columnvalue.defaultValue);
			}
		}
		
		sql.append(")");
		
		try {
			String sqlstr = sql.toString();
			Logger.i(tag, sqlstr);
			db.execSQL(sqlstr);
		} catch (Exception e) {
			Logger.e(tag, "" , e);
			success = false;
		}

		return success;
	}

}
