/*
 * Drives the calculator page, its tax breakdown dialog and the brokerage rates dialog through
 * Screens, checking what the user sees after each step. Rates saved in that dialog are read back
 * through NoteHelper and by launching again, so they must outlast the activity.
 */
package com.callenex.stocktest;

import static com.callenex.stocktest.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * Fills buy price, quantity, sell price and brokerage in that order, then presses Calculate;
	 * Screens.click waits for any fetch the click starts.
	 */
	private static void enter(View page, String buy, String qty, String sell, String brokerage) throws Exception {
		type(page, R.id.editText1, buy);
		type(page, R.id.editText2, qty);
		type(page, R.id.editText3, sell);
		type(page, R.id.edbrock, brokerage);
		click(page, R.id.btnCalc);
	}

	private static View taxBreakdown(View page) throws Exception {
		click(page, R.id.trtax);
		// The breakdown opens as a dialog, so its views are read from the newest dialog's window
		// rather than from the page.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Saves the two rates from the calculator menu's dialog and returns that dialog. */
	private static Dialog saveRates(MainActivity main, String intraday, String delivery, int button) throws Exception {
		// clickMenuItem returns false when the item is absent, as on any page but the
		// calculator's; the button argument is button2 to save or button1 to cancel.
		assertTrue(shadowOf(main).clickMenuItem(R.id.brock));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View rates = dialog.getWindow().getDecorView();
		type(rates, R.id.editText1, intraday);
		type(rates, R.id.editText2, delivery);
		click(rates, button);
		return dialog;
	}

	@Test
	public void intradayExampleFromTheCode() throws Exception {
		View page = page(launch(), 0);
		enter(page, "100", "10", "110", "0.05");
		// The expected figures fit together: the gross gain is (110 − 100) × 10 = 100, and 100 −
		// 1.05 brokerage − 0.57 tax = 98.38; the breakdown lines below add up to the same 0.57.
		assertEquals("1.05", text(page, R.id.tvBrock));
		assertEquals("0.57", text(page, R.id.tvTotalTax));
		assertEquals("Net Profit", text(page, R.id.textView6));
		assertEquals("98.38", text(page, R.id.tvProfit));
		View tax = taxBreakdown(page);
		assertEquals("0.57", text(tax, R.id.total));
		assertEquals("0.28", text(tax, R.id.stt));
		assertEquals("0.09", text(tax, R.id.stampduty));
		assertEquals("0.07", text(tax, R.id.turnovettax));
		assertEquals("0.00", text(tax, R.id.educess));
		assertEquals("0.13", text(tax, R.id.servicetax));
	}

	@Test
	public void deliveryChargesSttOnTheWholeTurnover() throws Exception {
		View page = page(launch(), 0);
		click(page, R.id.btnRst);
		click(page, R.id.radio2);
		enter(page, "100", "10", "110", "0.05");
		// Only the STT line differs from the intraday case: 2.92 − 0.57 equals 2.63 − 0.28, and
		// 100 − 1.05 − 2.92 = 96.03.
		assertEquals("2.63", text(taxBreakdown(page), R.id.stt));
		assertEquals("2.92", text(page, R.id.tvTotalTax));
		assertEquals("96.03", text(page, R.id.tvProfit));
	}

	@Test
	public void aSaleBelowCostIsANetLoss() throws Exception {
		View page = page(launch(), 0);
		enter(page, "100", "10", "90", "0.05");
		assertEquals("Net Loss", text(page, R.id.textView6));
		// A gross change of −100 minus 1.44 of brokerage and tax gives −101.44.
		assertEquals("-101.44", text(page, R.id.tvProfit));
	}

	@Test
	public void anEmptyFieldOrANumberThatDoesNotParseOnlyToasts() throws Exception {
		View page = page(launch(), 0);
		enter(page, "100", "", "110", "0.05");
		assertEquals("Enter all fields", ShadowToast.getTextOfLatestToast());
		// A lone dot passes the empty check but fails to parse.
		enter(page, "100", "10", "110", ".");
		assertEquals("Enter valid numbers", ShadowToast.getTextOfLatestToast());
		// Clearing the toast makes the next assertion depend on the 1.5 entry alone; a fractional
		// quantity is rejected like a bad number.
		ShadowToast.reset();
		enter(page, "100", "1.5", "110", "0.05");
		assertEquals("Enter valid numbers", ShadowToast.getTextOfLatestToast());
		// No result is shown: the inputs stay visible and the tax row stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.trtax).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.editText1).getVisibility());
	}

	@Test
	public void resetBringsBackEmptyInputsWithTheStoredRate() throws Exception {
		MainActivity main = launch();
		View page = page(main, 0);
		saveRates(main, "0.03", "0.3", R.id.button2);
		enter(page, "100", "10", "110", "0.05");
		click(page, R.id.btnRst);
		assertEquals(View.VISIBLE, page.findViewById(R.id.editText1).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tvbuy).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.trtax).getVisibility());
		assertEquals("", text(page, R.id.editText1));
		// Reset fills brokerage with the stored intraday rate, not with the 0.05 typed before.
		assertEquals("0.03", text(page, R.id.edbrock));
	}

	@Test
	public void savedRatesFillTheBrokerageFieldForEachModeAndLaterStarts() throws Exception {
		MainActivity main = launch();
		View page = page(main, 0);
		// The mode choice stays hidden until rates have been saved.
		assertEquals(View.GONE, page.findViewById(R.id.radioGroup1).getVisibility());
		assertFalse(saveRates(main, "0.03", "0.3", R.id.button2).isShowing());
		assertEquals(View.VISIBLE, page.findViewById(R.id.radioGroup1).getVisibility());
		assertEquals("0.03", text(page, R.id.edbrock));
		click(page, R.id.radio2);
		assertEquals("0.3", text(page, R.id.edbrock));
		click(page, R.id.radio1);
		assertEquals("0.03", text(page, R.id.edbrock));
		// A fresh launch reads the saved rate, so it is kept in the database and not only in the
		// activity.
		assertEquals("0.03", text(page(launch(), 0), R.id.edbrock));
	}

	@Test
	public void savingTwiceUpdatesTheOneStoredRow() throws Exception {
		MainActivity main = launch();
		View page = page(main, 0);
		saveRates(main, "0.03", "0.3", R.id.button2);
		saveRates(main, "0.04", "0.4", R.id.button2);
		NoteHelper helper = new NoteHelper(RuntimeEnvironment.getApplication());
		// A second save updates the single row instead of adding one, and the page shows the new
		// intraday rate at once.
		assertEquals(1, helper.count());
		assertEquals(0.04, helper.getday(), 0);
		assertEquals(0.4, helper.getdeli(), 0);
		assertEquals("0.04", text(page, R.id.edbrock));
		assertEquals("0.04", text(page(launch(), 0), R.id.edbrock));
	}

	@Test
	public void cancelAndAnEmptyRateStoreNothing() throws Exception {
		MainActivity main = launch();
		assertFalse(saveRates(main, "0.03", "0.3", R.id.button1).isShowing());
		// An empty delivery rate keeps the dialog open with a toast; neither this nor the cancel
		// stores a row.
		assertTrue(saveRates(main, "0.03", "", R.id.button2).isShowing());
		assertEquals("Enter all fields", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new NoteHelper(RuntimeEnvironment.getApplication()).count());
	}
}
