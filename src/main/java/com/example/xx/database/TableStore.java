/*
 * Provides one SQLite file per name, where the same name is also used as the file name and the
 * table name. Every table has the same seven-column article layout. Each method opens the
 * database, runs one statement, and closes it. Rows are returned as positional string lists.
 */
package com.example.xx.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TableStore {
	private TableOpenHelper helper;
	/**
	 * Used both in every query and in the CREATE statement inside the helper.
	 */
	private String tableName;

	// 某一tableName的数据库
	public TableStore(Context context, String tableName) {
		// The helper is built before tableName is assigned. That order works because onCreate runs
		// only on the first getReadableDatabase or getWritableDatabase call, and the field is set
		// by then.
		helper = new TableOpenHelper(context, tableName, null, 1);
		this.tableName = tableName;
	}

	// 修改一行
	public long update(ContentValues values, String _id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long success = db.update(tableName, values, "_id=?", new String[] { _id });
		db.close();
		return success;
	}

	// 查询一行
	public List<String> getRow(String _id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String columns[] = { "_id", "title" };
		String selection = "_id=?";
		String selectionArgs[] = { _id };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
		List<String> item = null;
		while (cursor.moveToNext()) {
			item = new ArrayList<String>();
			item.add("" + cursor.getInt(0));
			item.add(cursor.getString(1));
		}
		cursor.close();
		db.close();
		return item;
	}

	// 插入一行
	public long insert(ContentValues values)throws Exception {
		SQLiteDatabase db = helper.getWritableDatabase();
		long rowid=0;
			rowid = db.insert(tableName, null, values);
			db.close();
			return rowid;
		
	}

	//查询多条
	public List<List<String>> getAllRows() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String columns[] = { "_id", "title", "fubiaoti", "author", "CreatTime", "zhengwen", "img" };
		String selection = null;
		String selectionArgs[] = null;
		String groupBy = null;
		String orderBy = null;
		Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, null, orderBy);
		List<List<String>> result = new ArrayList<List<String>>();
		while (cursor.moveToNext()) {
			List<String> item2 = new ArrayList<String>();
			item2.add("" + cursor.getInt(0));
			item2.add(cursor.getString(1));
			item2.add(cursor.getString(2));
			item2.add(cursor.getString(3));
			item2.add(cursor.getString(4));
			item2.add(cursor.getString(5));
			item2.add(cursor.getString(6));
			result.add(item2);
		}
		cursor.close();
		db.close();
		return result;
	}

	private class TableOpenHelper extends SQLiteOpenHelper {

		public TableOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("TAG", "onCreate(db)");
			// 在onCreate()中调用execSQL只能第一次创建的时候, 因为建表的SQL语句只需要执行一次
			String sql = "create table " + tableName + "(_id integer primary key,"
					+ "title text not null,"
					+ "fubiaoti text not null,"
					+ "author text not null,"
					+ "CreatTime text not null,"
					+ "zhengwen text not null,"
					+ "img text not null)";
			db.execSQL(sql);
			Log.i("TAG", "table create ok");
		}

		/**
		 * Changing the version reaches here, but no migration is performed.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 只要改了 Version, 就会自动调用该方法
			Log.i("TAG", "onUpdate");
		}
	}
}
