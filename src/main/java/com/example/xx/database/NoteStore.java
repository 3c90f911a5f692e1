/*
 * Stores notes in table tnote of the fixed file note.db. Each method opens the database, performs
 * one operation, and closes it. Reads return positional string lists.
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

public class NoteStore {
	private NoteOpenHelper helper;
	
	public NoteStore(Context context){
		helper=new NoteOpenHelper(context, "note.db", null, 1);
	}	
	
	/**
	 * Returns the number of rows changed, which is 0 when no row has this _id.
	 */
	public long update(ContentValues values,String _id){
		SQLiteDatabase db=helper.getWritableDatabase();
		long success=db.update("tnote", values, "_id=?", new String[]{_id});
		db.close();
		return success;
	}
	
	public void deleteNote(String _id) {
		SQLiteDatabase db=helper.getWritableDatabase();
		db.delete("tnote","_id=?", new String[]{_id});
		db.close();
	}
	
	/**
	 * content, noteDate and flag are all declared not null, so omitting one makes insert return
	 * -1.
	 */
	public long insert(ContentValues values){
		SQLiteDatabase db=helper.getWritableDatabase();
		long rowid=db.insert("tnote", null, values);
		db.close();
		return rowid;
	}
	
	/**
	 * Each entry is ordered [content, noteDate, flag, _id], so the key comes last, unlike the
	 * other stores. A note with _id 3 yields ["text", date, flag, "3"]. An empty table yields an
	 * empty list.
	 */
	public List<List<String>> getAllNotes() {
		SQLiteDatabase db=helper.getReadableDatabase();
		String columns[]={"_id","content","noteDate","flag"};
		String selection=null;
		String selectionArgs[]=null;
		String orderBy=null;
		Cursor cursor=db.query("tnote", columns, selection, selectionArgs, null, null, orderBy);
		List<List<String>> result=new ArrayList<List<String>>();
		while (cursor.moveToNext()) {
			List<String> item2=new ArrayList<String>();
			item2.add(cursor.getString(1));
			item2.add(cursor.getString(2));
			item2.add(cursor.getString(3));
			item2.add(""+cursor.getInt(0));
			result.add(item2);
			System.out.println("aaaAAA"+item2);
		}
		System.out.println("BBB"+result);
		cursor.close();
		db.close();		
		return result;
	}

	private class NoteOpenHelper extends SQLiteOpenHelper {

		public NoteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("TAG", "onCreate(db)");
			//在onCreate()中调用execSQL只能第一次创建的时候, 因为建表的SQL语句只需要执行一次
			String sql="create table tnote(_id integer primary key,content text not null,noteDate text not null,flag text not null)";
			// Runs only when note.db is first created.
			db.execSQL(sql);
			Log.i("TAG", "table create ok");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// only change version, it will auto call this
			Log.i("TAG", "onUpdate");		
		}
		
	}

}
