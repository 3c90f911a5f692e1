/*
 * Keeps favourites in a fixed table, shoucangnote, inside a SQLite file whose name the caller
 * supplies. Every method opens the database through the helper, runs one statement, and closes it
 * again. Rows come back as positional string lists rather than objects, so callers must index
 * columns by the order each method queries. The insert method requires all seven text columns,
 * because each is declared not null.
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

public class FavoriteStore {
	
	private FavoriteOpenHelper helper;
	// 数据库文件名由调用方指定
	public FavoriteStore(Context context, String TABLE_NAME) {
		// The constructor argument becomes the database file name, not the table name. Version 1
		// means onUpgrade runs only after this number is raised.
		helper = new FavoriteOpenHelper(context, TABLE_NAME, null,1);
	}

	// 删除收藏
	public void deleteFavorite(String _id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("shoucangnote", "_id=?", new String[] { _id });
		db.close();
	}

	// 查询单个收藏
	public List<String> getFavorite(String _id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String columns[] = { "_id","title","author","CreatTime","zhengwen","img"};
		String selection = "_id=?";
		String selectionArgs[] = { _id };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor cursor = db.query("shoucangnote", columns, selection, selectionArgs, groupBy, having, orderBy);
		List<String> item = null;
		while (cursor.moveToNext()) {
			item = new ArrayList<String>();
			// The integer key is turned into text, so an _id of 7 becomes "7".
			item.add(""+cursor.getInt(0));
			item.add(cursor.getString(1));
			item.add(cursor.getString(2));
			item.add(cursor.getString(3));
			item.add(cursor.getString(4));
			item.add(cursor.getString(5));
		}
		cursor.close();
		db.close();
		return item;
	}

	// 插入收藏
	public long insert(ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 instead of throwing on failure, for example when a
		// not-null column is missing from values.
		long rowid = db.insert("shoucangnote", null, values);
		db.close();
		return rowid;
	}

	// 收藏列表
	public List<List<String>> getAllFavorites() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String columns[] = { "_id", "title", "fubiaoti", "suolue" };
		String selection = null;
		String selectionArgs[] = null;
		String orderBy = null;
		Cursor cursor = db.query("shoucangnote", columns, selection, selectionArgs, null, null, orderBy);
		List<List<String>> result = new ArrayList<List<String>>();
		while (cursor.moveToNext()) {
			List<String> item2 = new ArrayList<String>();
			item2.add("" + cursor.getInt(0));
			item2.add(cursor.getString(1));
			item2.add(cursor.getString(2));
			item2.add(cursor.getString(3));
			result.add(item2);
			System.out.println("aaaAAA" + item2);
		}
		System.out.println("BBB" + result);
		cursor.close();
		db.close();
		return result;
	}

	private class FavoriteOpenHelper extends SQLiteOpenHelper {

		public FavoriteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("TAG", "onCreate(db)");
			// 在onCreate()中调用execSQL只能第一次创建的时候, 因为建表的SQL语句只需要执行一次
			String sql = "create table shoucangnote(_id integer primary key,"
						+ "title text not null,"
						+ "fubiaoti text not null,"
						+ "author text not null,"
						+ "CreatTime text not null,"
						+ "zhengwen text not null,"
						+ "suolue text not null,"
						+ "img text not null)";
			// Runs only when the database file does not exist yet, so later schema changes here do
			// not reach existing installs.
			db.execSQL(sql);
			Log.i("TAG", "table create ok");
		}

		/**
		 * Raising the version calls this method, but it leaves the existing table unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 只要改了 Version, 就会自动调用该方法
			Log.i("TAG", "onUpdate");
		}
	}
}
