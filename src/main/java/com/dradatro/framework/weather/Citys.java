package com.dradatro.framework.weather;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.dradatro.framework.base.BaseException;
import com.dradatro.framework.base.GlobalInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 城市天气代码库：由 res/raw/citys.txt(每行"城市名,天气代码")建立 city 表，按城市名查天气代码
 */
public class Citys {

	// 城市表
	private static final String TABLE_CITY = "city";
	// 城市数据文件(res/raw)
	private static final String RAW_CITYS = "citys";

	/**
	 * 建立数据库 dirPath/dbName.db 及城市表，并导入城市数据
	 * 
	 * @param context
	 * @param dirPath 数据库所在目录
	 * @param dbName 数据库名(不含 .db)
	 */
	public void initDatabase(Context context, String dirPath, String dbName) {
		// The directory is created first because openOrCreateDatabase does not create missing
		// parent directories.
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dbFile = new File(dir, dbName + ".db");

		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);
			// CREATE IF NOT EXISTS plus INSERT OR REPLACE keyed on name make repeated calls safe
			// to rerun without duplicate rows. A later line for the same city overwrites the
			// earlier code.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CITY
					+ " (name TEXT PRIMARY KEY, code TEXT NOT NULL)");
			// All rows go in one transaction. An exception part-way through skips
			// setTransactionSuccessful, so endTransaction rolls back every row of this run.
			db.beginTransaction();
			try {
				importCitys(context, db);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (IOException e) {
			// Only IOException is wrapped in BaseException; SQLite errors pass through as they
			// are.
			throw new BaseException("城市数据导入失败", e);
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 读取 res/raw/citys.txt 导入城市表，空行跳过
	 */
	private void importCitys(Context context, SQLiteDatabase db) throws IOException {
		int resId = GlobalInfo.getResourceId(context, RAW_CITYS, "raw");
		// A result of 0 is taken to mean there is no such raw resource.
		if (resId == 0) {
			throw new IOException("缺少城市数据文件 res/raw/" + RAW_CITYS);
		}
		InputStream in = context.getResources().openRawResource(resId);
		// The file must be UTF-8 encoded.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO " + TABLE_CITY
				+ " (name, code) VALUES (?, ?)");
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				int comma = line.indexOf(',');
				// Lines with no comma, or that start with a comma, are skipped. Only the first
				// comma splits the line: "A,b,c" gives name "A" and code "b,c".
				if (comma <= 0) {
					continue;
				}
				String name = line.substring(0, comma).trim();
				String code = line.substring(comma + 1).trim();
				if (name.length() == 0 || code.length() == 0) {
					continue;
				}
				// The compiled statement is reused for every row, so the bindings from the
				// previous row are cleared first.
				insert.clearBindings();
				insert.bindString(1, name);
				insert.bindString(2, code);
				insert.executeInsert();
			}
		} finally {
			// The statement and the reader are closed even on failure. The database itself is
			// closed by initDatabase.
			insert.close();
			reader.close();
		}
	}

	/**
	 * 根据城市名称获取天气代码，找不到时返回 null
	 * 
	 * @param db 城市数据库
	 * @param cityName 城市名称
	 * @return 天气代码或 null
	 */
	public String getCityCode(SQLiteDatabase db, String cityName) {
		// A null database or an empty name returns null without querying.
		if (db == null || TextUtils.isEmpty(cityName)) {
			return null;
		}
		Cursor cursor = null;
		try {
			// The name is trimmed to match the trimmed stored names. Matching is exact and
			// case-sensitive, and at most one row is read.
			cursor = db.query(TABLE_CITY, new String[] { "code" }, "name = ?", new String[] { cityName.trim() }, null,
					null, null, "1");
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
