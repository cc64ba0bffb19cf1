/*
 * Keeps the company list of the quote page in an SQLite table and answers name lookups from it. On
 * the first open of the database, onCreate creates the table and loads every line of the
 * companies.txt asset; later opens skip that step, so rows deleted afterwards stay deleted.
 * getAllCompanies supplies the list of names and getSymbol turns a chosen name into its symbol.
 */
package com.callenex.stocktest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The company database of the quote page: names and their quote symbols in Companies.db. onCreate
 * fills it from the companies.txt asset, one "name,symbol" line per company.
 */
public class DbHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "Companies.db";
	private static final int SCHEMA_VERSION = 1;
	private Context context;

	public DbHelper(Context context)
	{
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE Companies (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, symbol TEXT);");
		try {
			// Each line is split at commas: the first part is the name and the second the symbol,
			// further parts are dropped, and a line with no comma throws
			// ArrayIndexOutOfBoundsException.
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("companies.txt")));
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.split(",");
				ContentValues cv = new ContentValues();
				cv.put("name", parts[0]);
				cv.put("symbol", parts[1]);
				db.insert("Companies", "name", cv);
			}
			in.close();
		} catch (IOException e) {
			// A read failure is rethrown unchecked, so creating the database fails instead of
			// going on with a partly filled table.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public boolean checkDataBase()
	{
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "Companies") > 0;
	}

	public String[] getAllCompanies()
	{
		Cursor c = getReadableDatabase().rawQuery("SELECT name FROM Companies", null);
		// The array is sized from the row count, so an empty table gives an empty array; names
		// come in the order the query returns them.
		String[] names = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			names[i] = c.getString(0);
		}
		c.close();
		return names;
	}

	/**
	 * Returns the quote symbol of the named company, or null when the name is not listed.
	 */
	public String getSymbol(String name)
	{
		// The name is passed as a bound argument; with duplicate names, the first row the query
		// returns wins.
		Cursor c = getReadableDatabase().rawQuery("SELECT symbol FROM Companies WHERE name=?", new String[]{name});
		String symbol = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return symbol;
	}
}
