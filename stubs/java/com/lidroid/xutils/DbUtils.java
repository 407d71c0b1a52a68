// Stand-in for xUtils 2 (com.lidroid.xutils) DbUtils: keeps entity objects in an android.database.sqlite
// database. An entity class maps to the table named by @Table (else its class name); each non-static
// field of a plain type (String, numbers, boolean) that is not @Transient maps to a column, named by
// @Column or after the field; a field named "id" (int or long, inherited ones included) is the
// INTEGER PRIMARY KEY AUTOINCREMENT, 0 meaning "not stored yet". Tables are created on the first write.
// Values always go in as bound parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final String TAG = "DbUtils";
    private static final String ID = "id";

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> DAO_MAP = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** One instance per database file; when the stored version differs, the listener upgrades it. */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener dbUpgradeListener) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils dao = DAO_MAP.get(path);
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            DAO_MAP.put(path, dao);
        }
        int oldVersion = dao.database.getVersion();
        if (oldVersion != dbVersion) {
            // With no listener, this stub leaves the stored tables as they are; xUtils 2 drops the
            // whole database (dropDb) on a version change when no listener is set.
            if (oldVersion != 0 && dbUpgradeListener != null) {
                dbUpgradeListener.onUpgrade(dao, oldVersion, dbVersion);
            }
            dao.database.setVersion(dbVersion);
        }
        return dao;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    // ---- writes ----

    public synchronized void save(Object entity) throws DbException {
        insert(entity, false);
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        begin();
        try {
            for (Object entity : entities) {
                insert(entity, false);
            }
            success();
        } finally {
            end();
        }
    }

    /** Inserts and writes the new row id back into the entity's id field. */
    public synchronized void saveBindingId(Object entity) throws DbException {
        insert(entity, true);
    }

    public synchronized void saveBindingIdAll(List<?> entities) throws DbException {
        begin();
        try {
            for (Object entity : entities) {
                insert(entity, true);
            }
            success();
        } finally {
            end();
        }
    }

    /** Replaces the row with the entity's id (or inserts a new row); the row id is bound back. */
    public synchronized void replace(Object entity) throws DbException {
        write(entity, true, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void replaceAll(List<?> entities) throws DbException {
        begin();
        try {
            for (Object entity : entities) {
                write(entity, true, SQLiteDatabase.CONFLICT_REPLACE);
            }
            success();
        } finally {
            end();
        }
    }

    /** An entity that has no id yet is inserted (id bound back); one with an id replaces its row. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        write(entity, true, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        replaceAll(entities);
    }

    // ---- reads ----

    /** Null when the table or the row does not exist. */
    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo table = tableOf(entityType);
        if (!tableExists(table)) {
            return null;
        }
        List<T> found = query(entityType, table, "SELECT * FROM \"" + table.name + "\" WHERE \"" + ID + "\" = ?",
                new String[]{String.valueOf(idValue)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** Null when the table does not exist yet (nothing was ever saved). */
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        TableInfo table = tableOf(entityType);
        if (!tableExists(table)) {
            return null;
        }
        return query(entityType, table, "SELECT * FROM \"" + table.name + "\"", null);
    }

    // ---- deletes ----

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        TableInfo table = tableOf(entityType);
        if (!tableExists(table)) {
            return;
        }
        try {
            log("DELETE FROM " + table.name);
            database.delete("\"" + table.name + "\"", null, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        execute("DROP TABLE IF EXISTS \"" + tableOf(entityType).name + "\"");
    }

    /** Drops every table of this database. */
    public synchronized void dropDb() throws DbException {
        List<String> names = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name <> ? AND name <> ?",
                    new String[]{"table", "sqlite_sequence", "android_metadata"});
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (String name : names) {
            execute("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + "\"");
        }
    }

    // ---- internals ----

    private void insert(Object entity, boolean bindId) throws DbException {
        write(entity, bindId, SQLiteDatabase.CONFLICT_ABORT);
    }

    private void write(Object entity, boolean bindId, int conflict) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        createTableIfNotExists(table);
        try {
            ContentValues values = new ContentValues();
            if (table.id != null) {
                long id = ((Number) table.id.get(entity)).longValue();
                if (id != 0) {
                    values.put(ID, id);
                }
            }
            for (int i = 0; i < table.fields.size(); i++) {
                putValue(values, table.columns.get(i), table.fields.get(i).get(entity));
            }
            log((conflict == SQLiteDatabase.CONFLICT_REPLACE ? "REPLACE INTO " : "INSERT INTO ") + table.name + " " + values);
            long rowId = database.insertWithOnConflict("\"" + table.name + "\"", null, values, conflict);
            if (rowId == -1) {
                throw new DbException("insert into " + table.name + " failed");
            }
            if (bindId && table.id != null) {
                if (table.id.getType() == long.class || table.id.getType() == Long.class) {
                    table.id.set(entity, rowId);
                } else {
                    table.id.set(entity, (int) rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    private <T> List<T> query(Class<T> entityType, TableInfo table, String sql, String[] args) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            log(sql);
            cursor = database.rawQuery(sql, args);
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                if (table.id != null) {
                    readValue(cursor, cursor.getColumnIndex(ID), table.id, entity);
                }
                for (int i = 0; i < table.fields.size(); i++) {
                    readValue(cursor, cursor.getColumnIndex(table.columns.get(i)), table.fields.get(i), entity);
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static void readValue(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
        if (index < 0) {
            return;
        }
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(entity, null);
            }
        } else if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(entity, cursor.getShort(index));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        }
    }

    private boolean tableExists(TableInfo table) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                    new String[]{"table", table.name});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void createTableIfNotExists(TableInfo table) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (\"")
                .append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < table.fields.size(); i++) {
            sql.append(", \"").append(table.columns.get(i)).append("\" ").append(sqlType(table.fields.get(i).getType()));
        }
        execute(sql.append(")").toString());
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private void execute(String sql) throws DbException {
        try {
            log(sql);
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void begin() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void success() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    private static synchronized TableInfo tableOf(Class<?> type) {
        TableInfo table = TABLES.get(type);
        if (table == null) {
            table = new TableInfo(type);
            TABLES.put(type, table);
        }
        return table;
    }

    /**
     * Fields of any other type, such as java.util.Date or byte[], are skipped without notice here;
     * xUtils 2 stores them through its column converters.
     */
    private static boolean isColumnType(Class<?> type) {
        return type == String.class || type == boolean.class || type == Boolean.class
                || type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == double.class || type == Double.class
                || type == float.class || type == Float.class;
    }

    private static class TableInfo {
        final String name;
        Field id;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();

        TableInfo(Class<?> type) {
            Table table = type.getAnnotation(Table.class);
            name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.getAnnotation(Transient.class) != null || !isColumnType(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    // Only a field named exactly id becomes the key in this stub; xUtils 2 also
                    // accepts an @Id field or one named _id.
                    if (ID.equals(field.getName())) {
                        if (id == null) {
                            id = field;
                        }
                        continue;
                    }
                    Column column = field.getAnnotation(Column.class);
                    fields.add(field);
                    columns.add(column != null && column.column().length() > 0 ? column.column() : field.getName());
                }
            }
        }
    }
}
