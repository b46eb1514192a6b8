/*
 * Derives table names, column names and column constraints from the Table and Column annotations
 * of model classes. It keeps field mappings per class in a static map that Insert, Query, Update
 * and TableHelper all read through fieldMap.
 */
package com.meizu.flyme.internet.orm;

import android.text.TextUtils;

import com.meizu.flyme.internet.orm.annotation.Column;
import com.meizu.flyme.internet.orm.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

class Util {

	private static Map<Class<?>, Map<Field, ColumnValue>> sFieldCacheMap = new HashMap<Class<?>, Map<Field, ColumnValue>>();
	private static Map<Class<?>, String> sTableNameCacheMap = new HashMap<Class<?>, String>();
	
	/**
	 * Inserts an underscore before each uppercase letter except the first, then lowercases the
	 * result: userName gives user_name, Id gives id, and URL gives u_r_l. Null or empty input
	 * gives an empty string.
	 */
	private static String underscoreName(String text) {
		StringBuilder builder = new StringBuilder();
		if (text != null && text.length() > 0) {
			for (int i = 0; i < text.length(); i++) {
				if (Character.isUpperCase(text.charAt(i)) && i != 0) {
					builder.append("_");
				}
				builder.append(text.charAt(i));
			}
		}
		return builder.toString().toLowerCase();
	}
	
	static String mappingName(Field field, Column column) {
		String name = column.name();
		// The annotation's name wins; an empty one falls back to the underscored field name.
		return TextUtils.isEmpty(name) ? underscoreName(field.getName()) : name;
	}
	
	static Map<Field, ColumnValue> fieldMap(Class<?> model) {
		Map<Field, ColumnValue> fieldMap = sFieldCacheMap.get(model);
		
		if (fieldMap == null) {
			fieldMap = new HashMap<Field, ColumnValue>();
			// The map is cached before it is filled. Only fields declared on this class itself
			// with a Column annotation are mapped; inherited fields are not.
			sFieldCacheMap.put(model, fieldMap);
			
			Field[] fields = model.getDeclaredFields();
			for (Field field : fields) {
				Column column = field.getAnnotation(Column.class);
				if (column == null) {
					continue;
				}
				field.setAccessible(true);
				
				ColumnValue value = new ColumnValue();
				fieldMap.put(field, value);
				
				value.name = mappingName(field, column);
				value.notNull = column.notNull();
				value.primaryKey = column.primaryKey();
				value.foreignKey = column.foreignKey();
				value.unique = column.unique();
				value.check = column.check();
				value.defaultValue = column.defaultValue();
			}
		}
		
		return fieldMap;
	}

	static String tableName(Class<?> model) {
		String tableName = sTableNameCacheMap.get(model);

		if (tableName == null) {
			Table table = model.getAnnotation(Table.class);
			tableName = table.name();
			// An empty Table name falls back to the class's simple name.
			if (TextUtils.isEmpty(tableName)) {
				tableName = model.getSimpleName();
			}
		}

		return tableName;
	}

}
