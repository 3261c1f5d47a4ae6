/*
 * Queries a prebuilt SQLite database: onCreate and onUpgrade are empty, so every table read here
 * must already exist in the file. Each read method opens the database, copies cursor rows by
 * column position into model objects, then closes the cursor and database before returning the
 * list or object. The two write methods set a text Favorite flag to '1' or '0', which the status
 * readers return with null mapped to 0.
 */
package com.EldaNix.EnglishConversation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper 
{
	/**
	 * Passed to super in place of the constructor's version argument, so that argument has no
	 * effect.
	 */
	public static final int DB_VERSION = 1;

    //Construct
	public DBHelper(Context ctx, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
		super(ctx, dbName, factory, DB_VERSION);
	}

	/**
	 * Creates no tables; queries depend on them already being present.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) 
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{		
	}
	
	public ArrayList<Word> getWords(int catID)
	{
		// catID 0 falls back to CatID 99 rows: getWords(0) runs WHERE CatID = 99, getWords(5) runs
		// WHERE CatID = 5.
		String sql = "SELECT CatID, Word, AudioURL FROM Words WHERE CatID = 99";
		if (catID != 0)
			sql = "SELECT CatID, Word, AudioURL FROM Words WHERE CatID = " + catID;
		
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Word> data = new ArrayList<Word>();
		Cursor cs = db.rawQuery(sql, null);
		
		while (cs.moveToNext())
		{
			// Columns map by position onto the SELECT order: CatID, Word, AudioURL.
			Word p = new Word(cs.getInt(0), cs.getString(1), cs.getString(2));
			data.add(p);
		}
		// Every row is copied into the list before the cursor and the database are closed, so
		// callers never touch the cursor.
		cs.close();
		db.close();
		return data;
	}
	
	/**
	 * Same CatID 99 fallback as getWords; phrases reuse Word objects, with NormalAudio as the
	 * third field.
	 */
	public ArrayList<Word> getPhrases(int catID)
	{
		String sql = "SELECT CatID, Phrase, NormalAudio FROM Phrases WHERE CatID = 99";
		if (catID != 0)
			sql = "SELECT CatID, Phrase, NormalAudio FROM Phrases WHERE CatID = " + catID;
		
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Word> data = new ArrayList<Word>();
		Cursor cs = db.rawQuery(sql, null);
		
		while (cs.moveToNext())
		{
			Word p = new Word(cs.getInt(0), cs.getString(1), cs.getString(2));
			data.add(p);
		}
		cs.close();
		db.close();
		return data;
	}
	
	/**
	 * Returns all categories unfiltered, in the order SQLite yields them.
	 */
	public ArrayList<Category> getCategories()
	{
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Category> data = new ArrayList<Category>();
		Cursor cs = db.rawQuery("SELECT CatID, CatName FROM Categories", null);
		
		while (cs.moveToNext())
		{
			Category p = new Category(cs.getInt(0), cs.getString(1));
			data.add(p);
		}
		cs.close();
		db.close();
		return data;
	}
	
	public ArrayList<Lesson> getConversations(boolean favoriteOnly, int levelID)
	{
		// WHERE 1=1 lets each optional filter start with AND; levelID 2 with favoriteOnly true
		// appends " AND Level = 2 AND IFNULL(Favorite,0) = 1", while levelID 0 or below adds no
		// level filter.
		String sql = "SELECT ConID, Title, NormalAudio, SlowAudio, IFNULL(Favorite,0) FROM Conversations WHERE 1=1 ";
		if (levelID > 0)
			sql += " AND Level = " + String.valueOf(levelID);
		
		if (favoriteOnly == true)
			sql += " AND IFNULL(Favorite,0) = 1";
		
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Lesson> data = new ArrayList<Lesson>();
		Cursor cs = db.rawQuery(sql, null);
		
		while (cs.moveToNext())
		{
			Lesson p = new Lesson(cs.getInt(0), cs.getString(1), 
					              cs.getString(2), cs.getString(3), 
					              cs.getInt(4));
			data.add(p);
		}
		cs.close();
		db.close();
		return data;
	}
	
	public Lesson getLessonDetail(int lessonID)
	{
		// Only the first matching row is read; when none matches the method returns null.
		String sql = "SELECT ConID, Title, NormalAudio, SlowAudio, IFNULL(Favorite,0) FROM Conversations WHERE ConID = " + lessonID;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cs = db.rawQuery(sql, null);
		Lesson p = null;
		
		if (cs.moveToFirst())
		{
			p = new Lesson(cs.getInt(0), cs.getString(1), 
		                   cs.getString(2), cs.getString(3), 
		                   cs.getInt(4));
		}
		cs.close();
		db.close();
		return p;
	}	
	
	public void bookmark(int lessonID, boolean makeFavorite)
	{
		// Favorite is written as the text '1' or '0'.
		String sql = "UPDATE Conversations SET Favorite=" + (makeFavorite==true ? "'1'" : "'0'") + " WHERE ConID=" + lessonID;
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
	
	public String getBookmarkStatus(int lessonID)
	{
		String sql = "SELECT IFNULL(Favorite,0) FROM Conversations WHERE ConID=" + lessonID;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cs = db.rawQuery(sql, null);
		// Stays "0" when no row has this ConID; otherwise it is the stored flag, with null turned
		// into 0 by IFNULL.
		String status = "0";

		if (cs.moveToFirst())
			status = cs.getString(0);
			
		cs.close();
		db.close();
		return(status);
	}

	public ArrayList<Idiom> getIdioms(String keyword)
	{		
		// The keyword is bound as a parameter and wrapped in % so it matches anywhere in name; an
		// empty keyword leaves just the two wildcards, so every non-null name matches, up to 10000
		// rows.
		String sql = "SELECT ROWID, name, desc, example,IFNULL(Favorite,'0') AS Favorite FROM idiomlist" +
			         " WHERE name LIKE ? LIMIT 10000";
		
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Idiom> data = new ArrayList<Idiom>();
		Cursor cs = db.rawQuery(sql, new String[] { "%" + keyword + "%" });

		while (cs.moveToNext())
		{
			Idiom idm = new Idiom(cs.getInt(0), cs.getString(1), cs.getString(2), 
					              cs.getString(3), cs.getString(4));
			data.add(idm);
		}
		cs.close();
		db.close();
		return data;
	}

	public String getIdiomBookmarkStatus(String tableName, int ROWID)
	{
		// The caller picks the table; the result is "0" when no row has this ROWID.
		String sql = "SELECT IFNULL(Favorite,'0') FROM " + tableName + " WHERE ROWID=" + ROWID;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cs = db.rawQuery(sql, null);
		String status = "0";

		if (cs.moveToFirst())
			status = cs.getString(0);
			
		cs.close();
		db.close();
		return(status);
	}
	
	public void bookmarkIdiom(String tableName, int ROWID, boolean makeFavorite)
	{
		// Writes '1' or '0' into Favorite of the chosen table's row, matching what
		// getIdiomBookmarkStatus reads back.
		String sql = "UPDATE " + tableName + " SET Favorite=" + (makeFavorite==true ? "'1'" : "'0'") + " WHERE ROWID=" + ROWID;
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	public ArrayList<FullIdiom> getFavoriteIdioms()
	{		
		// Only exact '1' flags match; the two empty-string columns fill category and subcategory,
		// and Favorite goes to the 7-argument constructor, which sets the image id.
		String sql = "SELECT ROWID, name, desc, example, '', '',Favorite FROM idiomlist" +
  		             " WHERE Favorite='1'";
		
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<FullIdiom> data = new ArrayList<FullIdiom>();
		Cursor cs = db.rawQuery(sql, null);

		while (cs.moveToNext())
		{
			FullIdiom idm = new FullIdiom(cs.getInt(0), cs.getString(1), cs.getString(2), 
					              cs.getString(3), cs.getString(4), cs.getString(5), 
					              cs.getString(6));
			data.add(idm);
		}
		cs.close();
		db.close();
		return data;
	}
	
	
	public ArrayList<IrregularVerb> getIVList()
	{
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<IrregularVerb> data = new ArrayList<IrregularVerb>();
		// Six text columns map by position onto the IrregularVerb constructor.
		String sql = "SELECT BaseForm, PastSimple, PastPart, Person3rd, Gerund, Definition FROM IVerbsFull";
		Cursor cs = db.rawQuery(sql, null);
		
		while (cs.moveToNext())
		{
			IrregularVerb p = new IrregularVerb(cs.getString(0), cs.getString(1), 
					                      cs.getString(2), cs.getString(3), 
					                      cs.getString(4), cs.getString(5));
			data.add(p);
		}
		cs.close();
		db.close();
		return data;
	}

}
