// Stand-in for LitePal's model base (org.litepal.crud.DataSupport): one table per model class, one column per field.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
    private static final Set<Class<?>> TABLES = new HashSet<>();
    private static SQLiteDatabase sTablesOf;

    protected long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the model, or updates its row once saved. */
    public synchronized boolean save() {
        SQLiteDatabase db = db(getClass());
        ContentValues values = values(this);
        if (isSaved()) {
            return db.update(table(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        baseObjId = db.insert(table(getClass()), null, values);
        return baseObjId > 0;
    }

    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int n = db(getClass()).delete(table(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return n;
    }

    public static <T extends DataSupport> void saveAll(Collection<T> models) {
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (T model : models) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** conditions: a where clause with ? followed by its values, as in LitePal. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db(modelClass).delete(table(modelClass), clause(conditions), args(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return db(modelClass).update(table(modelClass), values, clause(conditions), args(conditions));
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new Query().find(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return new Query().count(modelClass);
    }

    public static Query where(String... conditions) {
        return new Query().where(conditions);
    }

    public static Query order(String column) {
        return new Query().order(column);
    }

    /** A query built up by where/order/limit and run by find. */
    public static class Query {
        private String[] mConditions;
        private String mOrder;
        private String mLimit;

        public Query where(String... conditions) {
            mConditions = conditions;
            return this;
        }

        public Query order(String column) {
            mOrder = column;
            return this;
        }

        public Query limit(int limit) {
            mLimit = String.valueOf(limit);
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> list = new ArrayList<>();
            try (Cursor cursor = db(modelClass).query(table(modelClass), null, clause(mConditions), args(mConditions), null, null, mOrder, mLimit)) {
                while (cursor.moveToNext()) {
                    list.add(read(modelClass, cursor));
                }
            }
            return list;
        }

        public <T> T findFirst(Class<T> modelClass) {
            mLimit = "1";
            List<T> list = find(modelClass);
            return list.isEmpty() ? null : list.get(0);
        }

        public int count(Class<?> modelClass) {
            try (Cursor cursor = db(modelClass).query(table(modelClass), new String[]{"count(*)"}, clause(mConditions), args(mConditions), null, null, null)) {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        }
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // No annotation is read here, so LitePal's @Column settings such as ignore, unique
                // or default have no effect; only static and transient fields are left out.
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && type(f) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String type(Field f) {
        Class<?> t = f.getType();
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return null;
    }

    private static synchronized SQLiteDatabase db(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != sTablesOf) {
            TABLES.clear();
            sTablesOf = db;
        }
        // Tables are made on first use with CREATE TABLE IF NOT EXISTS, so an existing table never
        // gains a column for a new field; LitePal creates and upgrades tables from the classes
        // listed in litepal.xml when its version is raised.
        if (TABLES.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(modelClass)) {
                sql.append(", ").append(f.getName()).append(' ').append(type(f));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                Object v = f.get(model);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Number) {
                    if (v instanceof Double || v instanceof Float) {
                        values.put(f.getName(), ((Number) v).doubleValue());
                    } else {
                        values.put(f.getName(), ((Number) v).longValue());
                    }
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T read(Class<T> modelClass, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field f : fields(modelClass)) {
                int i = cursor.getColumnIndex(f.getName());
                if (i < 0 || cursor.isNull(i)) continue;
                Class<?> t = f.getType();
                if (t == String.class) f.set(model, cursor.getString(i));
                else if (t == int.class || t == Integer.class) f.set(model, cursor.getInt(i));
                else if (t == long.class || t == Long.class) f.set(model, cursor.getLong(i));
                else if (t == boolean.class || t == Boolean.class) f.set(model, cursor.getInt(i) != 0);
                else if (t == double.class || t == Double.class) f.set(model, cursor.getDouble(i));
                else if (t == float.class || t == Float.class) f.set(model, cursor.getFloat(i));
            }
            if (model instanceof DataSupport) {
                ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
