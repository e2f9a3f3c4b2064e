/*
 * Keeps a local SQLite index of document files in a table named files. Callers can replace its
 * rows in bulk, clear it, and list rows filtered by a numeric type code. Each method opens a
 * writable database and wraps its work in a transaction. In its finally block it ends the
 * transaction and closes the database.
 */
package com.ixvivik.qihua.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBContactHelper extends SQLiteOpenHelper {

	// 数据库版本号
	private static final int DATABASE_VERSION = 2;
	// 数据库名称
	private static final String DB_NAME = "contact_db";

	public DBContactHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only the files table is created, even though the upgrade below also drops contacts and
		// numbers.
		db.execSQL("Create table files(fileName varchar(20),filePath varchar(20),fileType varchar(20),"
				+ "fileSize integer,lastmodified integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// Any version change drops the tables and rebuilds them empty, discarding stored rows.
		db.execSQL("DROP TABLE IF EXISTS contacts");
		db.execSQL("DROP TABLE IF EXISTS numbers");
		db.execSQL("DROP TABLE IF EXISTS files");
		onCreate(db);
	}

	/**
	 * All rows go in one transaction. The early return true still runs the finally block, which
	 * commits because the transaction was marked successful. An exception skips that mark, so
	 * endTransaction rolls every row back and the method returns false.
	 */
	public boolean insertFilesDatas(List<com.ixvivik.qihua.enty.Document> datas) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			for (com.ixvivik.qihua.enty.Document data : datas) {
				db.execSQL(
						"insert into files(fileName ,filePath,fileType,fileSize ,lastmodified ) values(?,?,?,?,?)",
						new Object[] { data.fileName, data.filePath, data.fileType, data.fileSize,
								data.lastmodified });
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void delAllFiles() {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();

			// Deletes every row in one statement inside a transaction; failures are only logged.
			db.execSQL("delete from files");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends matches to the caller's list without clearing it. Type codes: 1 doc/docx, 2
	 * ppt/pptx, 3 xls/xlsx, 4 pdf, 5 txt; any other code leaves where empty and returns all rows.
	 */
	public void getAllDocomentsFromType(ArrayList<com.ixvivik.qihua.enty.Document> documents, int type) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		try {
			db.beginTransaction();
			String where = "";
			switch (type) {
			case 1:
				where = " where fileType =\"doc\" or fileType =\"docx\" ";
				break;
			case 3:
				where = " where fileType =\"xls\" or fileType =\"xlsx\" ";
				break;
			case 2:
				where = " where fileType =\"ppt\" or fileType =\"pptx\" ";
				break;
			case 5:
				where = " where fileType =\"txt\"";
				break;
			case 4:
				where = " where fileType =\"pdf\"";
				break;
			}

			cursor = db.rawQuery("select * from files " + where, null);
			while (cursor.moveToNext()) {
				com.ixvivik.qihua.enty.Document data = new com.ixvivik.qihua.enty.Document();
				data.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
				data.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
				data.fileType = cursor.getString(cursor.getColumnIndex("fileType"));
				data.fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
				data.lastmodified = cursor.getLong(cursor.getColumnIndex("lastmodified"));

				documents.add(data);
			}

			// The read runs inside a transaction that is marked successful only after every row
			// was copied.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (db != null) {
					db.endTransaction();
					db.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
