package com.lanrera.android.hybrid.data.crossprocess;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;

import com.mason.meizu.reflect.RClass;
import com.lanrera.android.utils.IOUtil;

public class ValueProvider extends ContentProvider {

    /**
     * 从 packageName 指定的包内获取 className 类的 fieldName 域的值。
     *
     * @param context     context
     * @param packageName 包
     * @param className   类
     * @param fieldName   域
     * @return 域的值
     */
    public static String fetchValue(Context context, String packageName, String className, String fieldName) {
        // The authority must match the one onCreate builds from the target's package name, or the
        // query reaches no provider.
        Uri uri = new Uri.Builder().scheme("content")
                .authority(packageName + ".compaignsdk.provider")
                .appendPath("get_value")
                .appendPath(className)
                .appendPath(fieldName)
                .build();
        // ContentResolver.query can return null, for example when no provider serves the
        // authority, so the null check below covers a missing target as well as a rejected field.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is the single "value" column that ValueCursor exposes.
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            IOUtil.close(cursor);
        }
    }

    private UriMatcher uriMatcher;
    private String authority;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // The authority comes from the host package name, so each app that includes this provider
        // answers only for its own package.
        authority = getContext().getPackageName() + ".compaignsdk.provider";
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only paths shaped get_value/<class>/<field> map to code 1. Anything else is NO_MATCH,
        // and query returns null.
        uriMatcher.addURI(authority, "get_value/*/*",1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)){
            case 1:
                // Segment 0 is "get_value", so indices 1 and 2 hold the class and field. For
                // example, .../get_value/com.x.Foo/BAR gives className "com.x.Foo" and fieldName
                // "BAR".
                String className = uri.getPathSegments().get(1);
                String fieldName = uri.getPathSegments().get(2);
                try {
                    RClass clazz = new RClass(className);
                    // Only annotated fields are served. An unannotated field, or any exception
                    // during lookup, leaves the switch and query returns null.
                    if (clazz.getField(fieldName).isAnnotationPresent(CrossProcessField.class)) {
                        Object value = clazz.getValue(fieldName);
                        // The value crosses as its toString text. A null field still yields a row,
                        // whose getString returns null.
                        return new ValueCursor(value == null ? null : value.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case UriMatcher.NO_MATCH:
            default:
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * A fixed cursor with one row and one column holding a single string. The numeric getters
     * parse that string on each call.
     */
    static class ValueCursor extends AbstractCursor {

        private String value;


        public ValueCursor(String value) {
            this.value = null;
            this.value = value;
        }

        @Override
        public String[] getColumnNames() {
            return new String[]{ "value" };
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public double getDouble(int column) {
            try {
                // A parse failure, including a null value, returns 0 instead of throwing. The
                // float, int, long and short getters follow the same rule.
                return Double.parseDouble(value);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public float getFloat(int column) {
            try {
                return Float.parseFloat(value);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public int getInt(int column) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public long getLong(int column) {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public short getShort(int column) {
            try {
                return Short.parseShort(value);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public String getString(int column) {
            return value;
        }

        @Override
        public boolean isNull(int column) {
            // This always reports false, so a null value shows up only as null from getString.
            return false;
        }
    }
}
