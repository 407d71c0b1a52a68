/*
 * Singleton wrapper over the greenDAO FileInfoVoDao for file records: load by id, raw WHERE
 * queries, existence checks by file name, single and batch inserts and updates, and deletes.
 * getInstance(Context) must run first. It fetches the DaoSession from ProxyApplication and stores
 * the application context; until then the no-argument getInstance returns null. Inserts can queue
 * a thumbnail task on AsyncDataLoader, which writes the generated path back through updateFile.
 */
package com.lanravik.imhereobdsmartbox.record.db;

import android.content.Context;
import android.util.Log;

import com.lanravik.imhereobdsmartbox.DaoSession;
import com.lanravik.imhereobdsmartbox.FileInfoVo;
import com.lanravik.imhereobdsmartbox.FileInfoVoDao;
import com.lanravik.smartboxhost.ProxyApplication;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DBService {

	private static final String TAG = DBService.class.getSimpleName();
	private DaoSession mDaoSession;

	private FileInfoVoDao fileInfoDao;
	private static Context appContext;
	private static DBService instance;

	private DBService() {
	}

	/**
	 * Returns null until getInstance(Context) has created the instance.
	 */
	public static DBService getInstance() {
		return instance != null ? instance : null;
	}

	/**
	 * Only the first call sets up the session and DAO; the context passed on later calls is
	 * ignored.
	 */
	public static DBService getInstance(Context context) {
		if (instance == null) {
			instance = new DBService();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = ProxyApplication.getDaoSession(context);
			instance.fileInfoDao = instance.mDaoSession.getFileInfoVoDao();
		}
		return instance;
	}

	/**
	 * Rebuilds the session and DAO from the stored application context if either is null, so most
	 * methods work as long as the instance exists.
	 */
	private FileInfoVoDao getDao() {
		if (mDaoSession == null) {
			mDaoSession = ProxyApplication.getDaoSession(appContext);
		}
		if (fileInfoDao == null) {
			fileInfoDao = instance.mDaoSession.getFileInfoVoDao();
		}
		return fileInfoDao;
	}
	

	/**
	 * 根据id加载文件信息
	 * 
	 * @param id
	 * @return
	 */
	public FileInfoVo loadFile(long id) {
		return getDao().load(id);
	}

	/* 加载所有 */
	public List<FileInfoVo> loadAllFile() {
		return getDao().loadAll();
	}

	/**
	 * arg is raw SQL appended after the select, such as "WHERE ... ORDER BY ..." from
	 * AsyncDataLoader. selectionArg values fill any "?" placeholders in order.
	 */
	public List<FileInfoVo> queryFile(String arg, String... selectionArg) {
		return getDao().queryRaw(arg, selectionArg);
	}
	
	/**
	 * Matches on file name only. One or more rows with that name gives true, even if their other
	 * fields differ.
	 */
	public boolean queryExistFile(FileInfoVo fileInfo) {
		boolean isExist = false;
		QueryBuilder<FileInfoVo> qb = getDao().queryBuilder();
		qb.where(FileInfoVoDao.Properties.FileName.eq(fileInfo.getFileName()));
		List<FileInfoVo> existList = qb.list();
		if (existList != null && !existList.isEmpty()) {
			isExist = true;
		}
		return isExist;
	}
	
	public boolean queryExistFileByName(String fileName) {
		boolean isExist = false;
		QueryBuilder<FileInfoVo> qb = getDao().queryBuilder();
		qb.where(FileInfoVoDao.Properties.FileName.eq(fileName));
		List<FileInfoVo> existList = qb.list();
		if (existList != null && !existList.isEmpty()) {
			isExist = true;
		}
		return isExist;
	}

	public void updateFile(FileInfoVo fileInfo) {
		getDao().update(fileInfo);
	}

	/**
	 * If the insert throws, the thumbnail request is skipped and -1 is returned. Otherwise the
	 * generated row id is returned.
	 */
	public long saveFile(FileInfoVo fileInfo,boolean isCreateThumbail) {
		long id = -1;
		try {
			id = getDao().insert(fileInfo);
			if (isCreateThumbail) {// 入库后创建缩略图，并把缩略图地址保存到数据库里面去
				AsyncDataLoader.getInstance(appContext).createFileThumbnailAndSaveToDB(fileInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;// 插入失败时返回-1
	}
	
	/**
	 * 保存文件信息列表
	 * 
	 * @param list
	 */
	public void saveFileLists(final List<FileInfoVo> list) {
		if (list == null || list.isEmpty())
			return;
		// All inserts run in one transaction, so they commit together or roll back together. Each
		// inserted record also gets a thumbnail task queued on the loader's pool.
		getDao().getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					FileInfoVo fileInfo = list.get(i);
					getDao().insert(fileInfo);
					AsyncDataLoader.getInstance(appContext).createFileThumbnailAndSaveToDB(fileInfo);
				}
			}
		});
	}
	
	public void updateFileLists(final List<FileInfoVo> list) {
		if (list == null || list.isEmpty())
			return;
		// Updates run in one transaction, each row matched by its primary key.
		getDao().getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					FileInfoVo fileInfo = list.get(i);
					getDao().update(fileInfo);
				}
			}
		});
	}

	/**
	 * The delete methods use the fileInfoDao field directly rather than getDao(), so they depend
	 * on getInstance(Context) having set it.
	 */
	public void deleteAllFile() {
		fileInfoDao.deleteAll();
	}

	/**
	 * Deletes by primary key; an id that matches no row deletes nothing.
	 */
	public void deleteFile(long rowId) {
		fileInfoDao.deleteByKey(rowId);
		Log.i(TAG, "delete");
	}

	public void deleteFile(FileInfoVo fileInfo) {
		fileInfoDao.delete(fileInfo);
	}

}
