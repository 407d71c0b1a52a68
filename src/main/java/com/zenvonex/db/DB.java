/*
 * Keeps one xUtils DbUtils handle in a process-wide singleton, so the rest of the app can save,
 * replace, query and delete entity rows through a single object. init must run before any data
 * method, because each of them calls mDbUtils and the field stays null until then. Most methods
 * catch DbException, print its stack trace and return normally, so a failed write returns just as
 * a successful one does.
 */
package com.zenvonex.db;

import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DB {
    private DbUtils mDbUtils;

    private DbUtils.DbUpgradeListener mUpgradeListener;

    private static class DBHolder
    {
        /**
         * The instance is created when DBHolder is first loaded, which happens on the first getIns
         * call, and class initialization guarantees that creation runs once.
         */
        private static DB dbIns = new DB();
    }

    private DB()
    {

    }

    public static DB getIns()
    {
        return DBHolder.dbIns;
    }

    public DbUtils getDbUtils()
    {
        return mDbUtils;
    }

    /**
     * Each userid gets its own database, named from the package and the id: package "a.b" with
     * userid "7" gives "a.b_7", and a null userid gives "a.b_null". Calling init again points
     * mDbUtils at the database for the new id; version and uplistener go straight to
     * DbUtils.create.
     */
    public void init(Context context, String userid, int version, DbUtils.DbUpgradeListener uplistener)
    {
        String dbName = context.getPackageName() + "_" + userid;

        Environment.getExternalStorageDirectory().getAbsolutePath();

        mDbUtils = DbUtils.create(context, dbName, version, uplistener);
        mDbUtils.configAllowTransaction(true);
        mDbUtils.configDebug(true);
    }

    public void setDbUpgradeListener(DbUtils.DbUpgradeListener uplistener)
    {
        mUpgradeListener = uplistener;
    }

    public void saveOrUpdateOneItem(Object entity)
    {
        try {
            mDbUtils.saveOrUpdate(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveOrUpdateListItem(List<?> entities)
    {
        try {
            mDbUtils.saveOrUpdateAll(entities);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void replaceItem(Object entity)
    {
        try {
            mDbUtils.replace(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void replaceListItem(List<?> entities)
    {
        try {
            mDbUtils.replaceAll(entities);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void insertItem(Object entity)
    {
        try {
            mDbUtils.save(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void insertListItem(List<?> entities)
    {
        try {
            mDbUtils.saveAll(entities);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void insertItemBindID(Object entity)
    {
        try {
            mDbUtils.saveBindingId(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void insertListItemBindID(List<?> entities)
    {
        try {
            mDbUtils.saveBindingIdAll(entities);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the only method that lets DbException reach the caller instead of printing and
     * swallowing it.
     */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException
    {
        return mDbUtils.findById(entityType, idValue);
    }

    /**
     * Returns null, not an empty list, when the query throws, so callers must null-check the
     * result before iterating.
     */
    public <T> List<T> findAll(Class<T> entityType)
    {
        List<T> items = null;

        try {
            items = mDbUtils.findAll(entityType);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return items;
    }

    public void deleteAll(Class<?> entityType)
    {
        try {
            mDbUtils.deleteAll(entityType);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void dropTable(Class<?> entityType)
    {
        try {
            mDbUtils.dropTable(entityType);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
