/*
 * Stores a set of string tags in a "tags" table through one shared instance that wraps a database
 * helper. Reading collects the "tag" column of every row in query order, and saveTags replaces the
 * whole set by deleting every row before inserting each given value. Each read or write opens and
 * closes its own database handle.
 */
package com.bravovio.community.moudle.tag;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 标签管理类
 */
public class TagManager {

	private static TagManager instance;

	private TagDatabaseHelper helper;

	private TagManager(Context context){
		this.helper = new TagDatabaseHelper(context);
	}

	/**
	 * The context from the first call builds the helper; contexts passed on later calls are
	 * ignored.
	 */
	public static TagManager getInstance(Context context){
		if (instance == null){
			instance = new TagManager(context);
		}
		return instance;
	}

	/**
	 * 获取所有标签
	 */
	public ArrayList<String> getTags(){
		ArrayList<String> tags = new ArrayList<>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("tags", new String[]{"tag"}, null, null, null, null, null);
		while (cursor.moveToNext()) {
			tags.add(cursor.getString(cursor.getColumnIndex("tag")));
		}
		cursor.close();
		db.close();
		return tags;
	}

	/**
	 * 保存多个标签
	 *
	 * 操作步骤: 请清除所有，随后插入
	 */
	public void saveTags(CharSequence... tags){
		// With no arguments the table is only cleared, leaving no tags.
		clearTags();
		for (CharSequence s: tags){
			saveTag(s);
		}
	}

	/**
	 * 保存单个标签
	 */
	public void saveTag(CharSequence tag){
		ContentValues values = new ContentValues();
		SQLiteDatabase db = helper.getWritableDatabase();
		values.put("tag", tag.toString());
		db.insert("tags", null, values);
		db.close();
	}

	/**
	 * 清除所有标签
	 */
	public void clearTags(){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("tags", null, null);
		db.close();
	}

}
