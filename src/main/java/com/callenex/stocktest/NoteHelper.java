/*
 * Wraps a local SQLite database of four tables whose columns are all TEXT. Inserts and updates are
 * built from ContentValues, and the read methods return either cursors or single values. The
 * get-by-cursor helpers read columns by position, so they match only cursors from getAll, whose
 * select order is _id, note, amt, change, percent, updown. Numbers stored as text are parsed back
 * only in getday and getdeli. Several methods close the shared database after use, and the helper
 * reopens it on the next get-database call.
 */
package com.callenex.stocktest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the Notes, Markets, Brockerage and Accounts tables in Test.db. onCreate runs only when
 * the file does not exist yet.
 */
public class NoteHelper extends SQLiteOpenHelper 
{
	/**
	 * Raising SCHEMA_VERSION makes existing files go through onUpgrade instead of onCreate.
	 */
	private static final String DATABASE_NAME = "Test.db";
	private static final int SCHEMA_VERSION = 1;
	public NoteHelper(Context context)
	{
		super(context,DATABASE_NAME, null, SCHEMA_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE Notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, note TEXT, amt TEXT, symb TEXT, change TEXT, percent TEXT, updown TEXT);");
		db.execSQL("CREATE TABLE Markets (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, indexs TEXT);");
		db.execSQL("CREATE TABLE Brockerage (_id INTEGER PRIMARY KEY AUTOINCREMENT, day TEXT, delivery TEXT);");
		db.execSQL("CREATE TABLE Accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, amt TEXT);");
			
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// To be executed to upgrade to new version of the database
		 
	}
	
	public void insert(String note, String amt, String symb, String change, String percent, String updown)
	{
		ContentValues cv = new ContentValues();
		cv.put("note",note);
		cv.put("amt", amt);
		cv.put("symb", symb);
		cv.put("change", change);
		cv.put("percent", percent);
		cv.put("updown", updown);
		// cv always holds six values here, so the second argument, which matters only for an empty
		// row, plays no part.
		getWritableDatabase().insert("Notes","notes",cv);
	}
	
	public void insertMarket(String name, String index)
	{
		ContentValues cv = new ContentValues();
		cv.put("name",name);
		cv.put("indexs", index);
		
		getWritableDatabase().insert("Markets","market",cv);
	}
	public void insertbrock(String day, String deli)
	{
		ContentValues cv = new ContentValues();
		cv.put("day",day);
		cv.put("delivery", deli);
		
		getWritableDatabase().insert("Brockerage","brockerage",cv);
	}
	
	/**
	 * Sets amt on the Accounts row with the given _id; an id that matches no row changes nothing.
	 */
	public void updateAcc1(String update_id, String amt)
	{
	    final ContentValues cv = new ContentValues();
	    String args[] = {update_id};
	    cv.put("amt", amt);
	    getWritableDatabase().update("Accounts", cv, "_id=?", args);
	    // Closes the database the helper holds open; the next getReadable or getWritable call
	    // reopens it.
	    getReadableDatabase().close();
	}
	
	/**
	 * Position 1 of a getAll cursor is the note column; the cursor must already sit on a row.
	 */
	public String getName(Cursor c)
	{
		return(c.getString(1));
	}
	public String getAmount(Cursor c)
	{
		return(c.getString(2));
	}
	
	public String getChange(Cursor c)
	{
		return(c.getString(3));
	}
	public String getPercent(Cursor c)
	{
		return(c.getString(4));
	}
	public String getIndicator(Cursor c)
	{
		return(c.getString(5));
	}
	public Cursor getAll() 
	{
		// symb is left out, so its value is read through getSpecSymb instead.
		return(getReadableDatabase().rawQuery("SELECT _id, note, amt, change, percent, updown FROM Notes",null));
	}
	public Cursor getAllMarkets()
	{
		return(getReadableDatabase().rawQuery("SELECT _id, name, indexs FROM Markets",null));
	}
	/**
	 * Row count of Markets, where count gives the same for Brockerage.
	 */
	public  long count1() {
		  return DatabaseUtils.queryNumEntries(this.getReadableDatabase(), "Markets");
		}
	public void delete( String id)
	{
		getWritableDatabase().delete("Notes", "_id=?", new String[]{id});
		
	}
	
	public Cursor getById(String id) 
	{		
		String[] args = {id};
		return (getReadableDatabase().rawQuery("SELECT _id, note FROM Notes WHERE _id=?",args));
	}	
	
	/**
	 * Scans every Notes row and appends the note whose parsed _id equals inoteId. Since _id is a
	 * primary key, at most one row matches, and no match returns an empty string. For example,
	 * with rows 1, 2 and 3, getSpec(2) returns the note of row 2.
	 */
	public String getSpec(int inoteId)
	{	
		
		String[] columns = {"_id", "note"};
		
		Cursor c = this.getReadableDatabase().query("Notes", columns, null, null, null, null, null );
		
		int iRow = c.getColumnIndex("_id");
		int iName = c.getColumnIndex("note");
		
		
		
		String result = "";
		
		for (c.moveToFirst();!c.isAfterLast();c.moveToNext() )
			{
				String i = c.getString(iRow);
				int ir = Integer.parseInt(i);
				
				if(ir == inoteId)
				{
				result = result + c.getString(iName);
				}
				getReadableDatabase().close();
			}
		c.close();
		
		return result;
	}
	
	/**
	 * Same scan as getSpec, returning the symb column instead.
	 */
	public String getSpecSymb(int inoteId)
	{	
		
		String[] columns = {"_id", "symb"};
		
		Cursor c = this.getReadableDatabase().query("Notes", columns, null, null, null, null, null );
		
		int iRow = c.getColumnIndex("_id");
		int iName = c.getColumnIndex("symb");
		
		
		
		String result = "";
		
		for (c.moveToFirst();!c.isAfterLast();c.moveToNext() )
			{
				String i = c.getString(iRow);
				int ir = Integer.parseInt(i);
				
				if(ir == inoteId)
				{
				result = result + c.getString(iName);
				}
				getReadableDatabase().close();
			}
		c.close();
		
		return result;
	}
	public  long count() 
	{
		  return DatabaseUtils.queryNumEntries(this.getReadableDatabase(), "Brockerage");
	}
	
	/**
	 * Parses the day value of the first row returned; an empty table or non-numeric text throws
	 * instead of returning.
	 */
	public double getday()
	{
		
		String[] columns = {"_id", "day"};
		
		Cursor c = this.getReadableDatabase().query("Brockerage", columns, null, null, null, null, null );
		
		
		int iName = c.getColumnIndex("day");
		
		c.moveToFirst();
		
		double result = Double.parseDouble(c.getString(iName));
		c.close();
		
		this.getReadableDatabase().close();
		
		return (result);
	}
	
	/**
	 * Same as getday, for the delivery column.
	 */
	public double getdeli()
	{
		String[] columns = {"_id", "delivery"};
		
		Cursor c = this.getReadableDatabase().query("Brockerage", columns, null, null, null, null, null );
		
		
		int iName = c.getColumnIndex("delivery");
		
		c.moveToFirst();
		
		double result = Double.parseDouble(c.getString(iName));
		c.close();
		
		this.getReadableDatabase().close();
		
		return (result);
	}
	
	/**
	 * Replaces both day and delivery of the Brockerage row with the given _id.
	 */
	public void updateBrockerage(String bud_id, String day, String deli)
	{
	    final ContentValues cv = new ContentValues();
	    String args[] = {bud_id};
	    cv.put("day", day);
	    cv.put("delivery", deli);
	    getWritableDatabase().update("Brockerage", cv, "_id=?", args);
	    getReadableDatabase().close();
	}
}
