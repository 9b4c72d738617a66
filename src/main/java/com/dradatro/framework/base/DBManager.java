/*
 * Opens the app's SQLite database through a nested SQLiteOpenHelper, whose schema version comes
 * from sys_db_version in the application.properties asset and defaults to 1. Schema SQL is kept in
 * XML resources as sql elements with a version attribute. DBHelper applies sys_database on create
 * and upgrade. getDB also applies the database resource whenever the version row stored for the
 * current package is missing or older than Session.localVersion. The properties are loaded once
 * into a static field shared by all instances.
 */
package com.dradatro.framework.base;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dradatro.framework.log.Logger;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.version.bo.VersionBO;
import com.dradatro.framework.version.vo.VersionVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 数据库
 */
public class DBManager{
	
	private DBHelper dbHelper;
	private static Properties properties;
	
	/**
	 * 功能简述：创建一个DBHelper对象，并传入application.properties中
	 *  配置的数据库版本号。
	 */
	public DBManager(){
		loadProperties();
		int version = 1;
		String dbVersion =properties.getProperty("sys_db_version");
		if(!TextUtils.isEmpty(dbVersion)){
			// A non-numeric value makes parseInt throw NumberFormatException out of the
			// constructor.
			version = Integer.parseInt(dbVersion);
		}
		
		Context context = Session.getSession();
        // Outside the main package, the helper is built on whatever getMainContext returns: the
        // main package's context when integrated, otherwise the current one.
        if (!context.getPackageName().equals(GlobalInfo.MAIN_PAGENAME)) {
        	context = GlobalInfo.getMainContext();
        }

		dbHelper =new DBHelper(context, version);
	}
	
	/**
	 *功能简述：获得一个SQLiteDatabase对象
	 *返回:SQLiteDatabase
	 */
	public SQLiteDatabase getDB(){
		// getWritableDatabase runs DBHelper's onCreate or onUpgrade first, so sys_database
		// statements always come before the database statements below.
		SQLiteDatabase db =dbHelper.getWritableDatabase();
		
		VersionBO versionBO =new VersionBO(db);
		String packageName =Session.getSession().getPackageName();
		VersionVO versionVO =versionBO.get(packageName);
		
		// Example: stored version 3 and localVersion 5 run the statements marked 4 and 5, then
		// store 5; with no row, every statement runs and a row with user 01 is inserted.
		if(versionVO ==null){
			upgrade(db, "database", 0);
			
			versionVO =new VersionVO();
			versionVO.recordId =packageName;
			versionVO.itemId =packageName;
			versionVO.version =Session.localVersion;
			versionVO.userId ="01";	// 公有数据的用户默认是 01
			versionBO.add(versionVO);
		}else if(versionVO.version < Session.localVersion){
			upgrade(db, "database", versionVO.version);
			
			versionVO.version =Session.localVersion;
			versionBO.update(versionVO);
		}
		
		if(db.isDbLockedByCurrentThread()){
			// 当前线程尝试获取写数据的锁被锁的时候为true
			Logger.debug("数据库被主线程锁了");
		}
		if(db.isDbLockedByOtherThreads()){
			// 其他线程尝试获取写数据的锁被锁的时候为true
			Logger.debug("数据库被子线程锁了");
			// 暂停一秒让子线程执行完毕
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return db;
	}
	
	/**
	 * 读取application.properties配置文件
	 * @return void
	 */
	private void loadProperties(){
		// The field stays non-null even when loading failed, so the load is never retried and
		// getProperty returns null, leaving the version at 1.
		if(properties != null) return;
		
		properties = new Properties();

		try (InputStream is =Session.getSession().getAssets().open("application.properties")) {
			properties.load(is);
		} catch (IOException e) {
			Logger.error("sys_error", e, "load application.properties error");
		}
	}
	
	/**
	 * 功能简述：表更新 
	 * @param db 数据库连接
	 * @param xmlName xml名字
	 * @param dbVersion 旧版本号
	 */
	private void upgrade(SQLiteDatabase db, String xmlName, int dbVersion){
		List<String> updateList =readXML(xmlName, dbVersion);
		if(updateList == null || updateList.size() <= 0) return;

		// Statements run one by one with no transaction; a failing one is logged and skipped, and
		// the later ones still run.
		for (String sqlStr : updateList) {
			try {
				db.execSQL(sqlStr);
			} catch (Exception e) {
				Logger.error("sys_error", e, "DBManager.execSQL"+sqlStr);
			}
		}
	}
	
	/**
	 *读取xml中高于指定版本的sql语句
	 *@param xmlName
	 *@param dbVersion
	 *@return
	 *返回:List<String>
	 */
	private List<String> readXML(String xmlName, int dbVersion){
		
		List<String> updateList =new ArrayList<String>();
		// A missing resource or a parse error is logged, and the statements collected before it
		// are still returned.
		try (XmlResourceParser xrp = Session.getSession().getResources().getXml(GlobalInfo.getResourceId(xmlName, "xml"))) {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG
						&& "sql".equals(xrp.getName())) {
					// A sql element without a version attribute counts as version 1; nextText
					// moves the parser to the element's end tag before next() is called.
					int version = xrp.getAttributeIntValue(null, "version", 1);
					if (dbVersion < version) {
						updateList.add(xrp.nextText());
					}
				}
				xrp.next();
			}
			
		} catch (Exception e) {
			Logger.error("sys_error", e, "DBManager.readXML");
		}
		return updateList;
	}

	
	private class DBHelper extends SQLiteOpenHelper{

		public DBHelper(Context context, int version) {
			super(context, GlobalInfo.DATABASE_NAME, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Marks the system as not initialised in preferences, then runs every sys_database
			// statement.
			GlobalInfo.setStringSharedPre(GlobalInfo.SYS_IS_INIT, "0");
			upgrade(db, "sys_database", 0);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// When newVersion is below oldVersion, every statement is selected from version 0;
			// otherwise only newer ones are, e.g. going from 2 to 4 runs versions 3 and 4.
			if (newVersion < oldVersion) {
				upgrade(db, "sys_database", 0);
			} else {
				upgrade(db, "sys_database", oldVersion);
			}
		}

	}
	
}
