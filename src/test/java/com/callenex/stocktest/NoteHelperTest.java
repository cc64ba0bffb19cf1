/*
 * Checks NoteHelper's tables directly, without any activity; each test starts from an empty
 * database, so row ids begin at 1.
 */
package com.callenex.stocktest;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteHelperTest {

	private final NoteHelper helper = new NoteHelper(RuntimeEnvironment.getApplication());

	@Test
	public void marketsRowsAreStoredAndCounted() {
		helper.insertMarket("Sensex", "21164.41");
		helper.insertMarket("Nifty", "6196.36");
		assertEquals(2, helper.count1());
		Cursor markets = helper.getAllMarkets();
		markets.moveToLast();
		// Rows come back in insertion order, with the name in column 1 and the value in column 2.
		assertEquals("Nifty", markets.getString(1));
		assertEquals("6196.36", markets.getString(2));
	}

	@Test
	public void notesAreFoundByIdAndDeleted() {
		helper.insert("Infosys", "1730.98", "INFY.NS", "19.02", " -1.09% ", "2");
		helper.insert("Wipro", "563.10", "WIPRO.NS", "3.10", " +0.55% ", "1");
		// Id 2 is the second row inserted.
		Cursor wipro = helper.getById("2");
		assertTrue(wipro.moveToFirst());
		assertEquals("Wipro", wipro.getString(1));
		assertEquals("Infosys", helper.getSpec(1));
		assertEquals("WIPRO.NS", helper.getSpecSymb(2));
		// A missing id gives an empty string, not null.
		assertEquals("", helper.getSpec(3));
		helper.delete("1");
		// After the delete, id 1 finds nothing and one row is left.
		assertEquals(0, helper.getById("1").getCount());
		assertEquals(1, helper.getAll().getCount());
	}

	@Test
	public void updateAcc1ChangesTheAmountOfThatAccount() {
		// Accounts rows are inserted by raw SQL and get ids 1 and 2.
		helper.getWritableDatabase().execSQL("INSERT INTO Accounts (amt) VALUES (?)", new Object[] {"100"});
		helper.getWritableDatabase().execSQL("INSERT INTO Accounts (amt) VALUES (?)", new Object[] {"200"});
		helper.updateAcc1("2", "250");
		Cursor accounts = helper.getReadableDatabase().rawQuery("SELECT amt FROM Accounts ORDER BY _id", null);
		accounts.moveToFirst();
		// Only the row with id 2 changes.
		assertEquals("100", accounts.getString(0));
		accounts.moveToNext();
		assertEquals("250", accounts.getString(0));
	}
}
