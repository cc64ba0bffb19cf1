/*
 * Checks the Indian markets page, the global markets and exchange rate screens it opens, and the
 * quote dialog of the third page against the replies of QuoteServer. Screens.reply swaps in a
 * server that returns a failed or quote-less page, and Screens.offline drops the network, to check
 * that each screen then only toasts and leaves its fields empty. One test pauses the background
 * fetches to check what happens when they end after their screens are gone.
 */
package com.callenex.stocktest;

import static com.callenex.stocktest.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import java.io.Closeable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import quoteserver.QuoteServer;

@RunWith(RobolectricTestRunner.class)
public class MarketsTest {

	@Test
	public void indianMarketsPageShowsIndicesAndRupeeRates() throws Exception {
		View page = page(launch(), 1);
		assertEquals("21164.41", text(page, R.id.textView1));
		assertEquals("164.41  ( +0.78% )", text(page, R.id.textView3));
		// A rise shows only the up arrow and a fall only the down one; arrow() returns 0 for a
		// hidden or empty image.
		assertEquals(R.drawable.up, arrow(page, R.id.ivBseup));
		assertEquals(0, arrow(page, R.id.ivBsedown));
		assertEquals("6196.36", text(page, R.id.textView4));
		assertEquals("53.64  ( -0.86% )", text(page, R.id.textView6));
		assertEquals(0, arrow(page, R.id.ivNseup));
		assertEquals(R.drawable.down, arrow(page, R.id.ivNsedown));
		assertEquals("13945.28", text(page, R.id.tvba1));
		assertEquals("5827.20", text(page, R.id.tvbp1));
		assertEquals(R.drawable.down, arrow(page, R.id.ivbpdown));
		assertEquals("USD = 63.34 INR", text(page, R.id.tvdollar));
		assertEquals("EUR = 84.65 INR", text(page, R.id.tveuro));
		assertEquals("GBP = 103.53 INR", text(page, R.id.tvpound));
		assertEquals("AED = 16.87 INR", text(page, R.id.tvdirham));
	}

	@Test
	public void globalMarketsShowTwelveIndicesWithArrows() throws Exception {
		MainActivity main = launch();
		click(page(main, 1), R.id.button1);
		// next() also checks that the button started Allmarkets before building it with the same
		// intent.
		View screen = next(main, Allmarkets.class).getWindow().getDecorView();
		assertEquals("15906.43", text(screen, R.id.tvnikkei1));
		assertEquals("306.43  ( +1.96% )", text(screen, R.id.tvnikkei2));
		assertEquals("33.48  ( -1.08% )", text(screen, R.id.tvst2));
		int[] prices = {R.id.tvnikkei1, R.id.tvst1, R.id.tvhsi1, R.id.tvtw1, R.id.tvkc1, R.id.tvsci1, R.id.tvdjia1, R.id.tvn1, R.id.tvsp1, R.id.tvftse1, R.id.tvcac1, R.id.tvdax1};
		int[] ups = {R.id.ivnikkeiup, R.id.ivstup, R.id.ivhsiup, R.id.ivtwiup, R.id.ivkcup, R.id.ivscup, R.id.ivdjiaup, R.id.ivnup, R.id.ivspup, R.id.ivftseup, R.id.ivcacup, R.id.ivdaxup};
		int[] downs = {R.id.ivnikkeidown, R.id.ivstdown, R.id.ivhsdown, R.id.ivtwdown, R.id.ivkcdown, R.id.ivscdown, R.id.ivdjiadown, R.id.ivndown, R.id.ivspdown, R.id.ivftsedown, R.id.ivcacdown, R.id.ivdaxdown};
		// The stand-in's data alternates: Nikkei up, Straits Times down, and so on.
		for (int i = 0; i < 12; i++) {
			// Only the two-decimal form of each price is checked here, not its value.
			assertTrue(text(screen, prices[i]).matches("\\d+\\.\\d\\d"));
			assertEquals(i % 2 == 0 ? R.drawable.up : 0, arrow(screen, ups[i]));
			assertEquals(i % 2 == 1 ? R.drawable.down : 0, arrow(screen, downs[i]));
		}
	}

	@Test
	public void aFailedOrShortReplyFillsNoMarketsScreenAndToasts() throws Exception {
		for (String response : new String[] {UNAVAILABLE, ERROR_PAGE}) {
			// try-with-resources closes the reply server and puts back the previous proxy port
			// before the next response or test.
			try (Closeable server = reply(response)) {
				MainActivity main = launch();
				View markets = page(main, 1);
				// The change line stays empty, so nothing from the failed reply is shown.
				assertEquals("", text(markets, R.id.textView3));
				assertEquals("Could not fetch data", ShadowToast.getTextOfLatestToast());
				click(markets, R.id.button1);
				View global = next(main, Allmarkets.class).getWindow().getDecorView();
				assertEquals("", text(global, R.id.tvnikkei2));
				// With no data, neither arrow shows.
				assertEquals(0, arrow(global, R.id.ivnikkeidown));
				click(markets, R.id.button2);
				assertEquals("", text(next(main, Exchangerates.class).getWindow().getDecorView(), R.id.tvdollar));
			}
		}
	}

	@Test
	public void aFetchEndingAfterItsScreenIsGoneLeavesNoDialogAndTouchesNoView() throws Exception {
		// Fetches started during setup wait in the paused executor, so setup() is used instead of
		// launch(), whose settle would time out waiting for their dialogs.
		QuoteServer.start();
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<Allmarkets> global = Robolectric.buildActivity(Allmarkets.class).setup();
		ActivityController<Exchangerates> rates = Robolectric.buildActivity(Exchangerates.class).setup();
		assertEquals(3, ShadowDialog.getShownDialogs().size());
		main.pause().stop().destroy();
		global.pause().stop().destroy();
		rates.pause().stop().destroy();
		// Destroying the screens must have dismissed every dialog they showed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		// Only now do the background parts run and hand their results to the main looper; the test
		// passes when this throws nothing.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exchangeRatesShowThirteenCurrenciesInRupees() throws Exception {
		MainActivity main = launch();
		click(page(main, 1), R.id.button2);
		View screen = next(main, Exchangerates.class).getWindow().getDecorView();
		assertEquals("US Dollar =  63.34 INR", text(screen, R.id.tvdollar));
		assertEquals("Japaneese Yen =  0.59 INR", text(screen, R.id.tvjap));
		assertEquals("Qatar Riyal =  17.35 INR", text(screen, R.id.tvqatar));
		int[] rates = {R.id.tvdollar, R.id.tveuro, R.id.tvpound, R.id.tvdirham, R.id.tvaus, R.id.tvjap, R.id.tvsing, R.id.tvsaudi, R.id.tvswiss, R.id.tvmalasian, R.id.tvkuwait, R.id.tvoman, R.id.tvqatar};
		for (int rate : rates) {
			// Each line is a name, an equals sign followed by two spaces, a rate with two
			// decimals, and INR.
			assertTrue(text(screen, rate).matches("[A-Za-z ]+ =  \\d+\\.\\d\\d INR"));
		}
	}

	@Test
	public void quoteDialogShowsAListedCompany() throws Exception {
		View page = page(launch(), 2);
		AutoCompleteTextView box = (AutoCompleteTextView) page.findViewById(R.id.editText1);
		assertEquals(35, box.getAdapter().getCount());
		type(page, R.id.editText1, "Infosys");
		click(page, R.id.button2);
		View quote = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("Infosys", text(quote, R.id.stockName));
		assertEquals("1730.98", text(quote, R.id.textView1));
		// The change shows without its minus sign, followed by the percentage and a trailing
		// space; the down arrow carries the direction.
		assertEquals("19.02 ( -1.09% ) ", text(quote, R.id.textView2));
		assertEquals("1762.79 - 1713.85", text(quote, R.id.tvdayshighlow));
		assertEquals("2199.13 - 1425.82", text(quote, R.id.tvyearshighlow));
		assertEquals("3904057", text(quote, R.id.tvtradevolume));
		assertEquals("6.40", text(quote, R.id.tvdivident));
		assertEquals(0, arrow(quote, R.id.ivup));
		assertEquals(R.drawable.down, arrow(quote, R.id.ivdown));
	}

	@Test
	public void quoteRepliesThatFailOrHoldNoQuoteOnlyToastAndACommaInTheNameShiftsNoField() throws Exception {
		View page = page(launch(), 2);
		for (String response : new String[] {UNAVAILABLE, ERROR_PAGE}) {
			try (Closeable server = reply(response)) {
				// The reset lets the assertion see only this response's toast.
				ShadowToast.reset();
				type(page, R.id.editText1, "Infosys");
				click(page, R.id.button2);
				assertEquals("Could not fetch data", ShadowToast.getTextOfLatestToast());
				// No dialog is left showing after the failed fetch.
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		}
		// The name field is quoted and holds a comma; the assertions below expect price, change
		// and dividend in their own fields, which a split at every comma would shift by one.
		try (Closeable server = reply("HTTP/1.1 200 OK\r\n\r\n\"Infosys, Ltd\",1730.98,-19.02,\"-1.09%\",1762.79,1713.85,2199.13,1425.82,3904057,6.40")) {
			type(page, R.id.editText1, "Infosys");
			click(page, R.id.button2);
		}
		// The dialog is read after the server has closed; the fetch already finished inside
		// click's settle.
		View quote = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("1730.98", text(quote, R.id.textView1));
		assertEquals("19.02 ( -1.09% ) ", text(quote, R.id.textView2));
		assertEquals("6.40", text(quote, R.id.tvdivident));
	}

	@Test
	public void anUnlistedNameOrAnEmptyCompanyListOnlyToasts() throws Exception {
		View page = page(launch(), 2);
		int dialogs = ShadowDialog.getShownDialogs().size();
		type(page, R.id.editText1, "Infosys Ltd");
		click(page, R.id.button2);
		assertEquals("Invalid Stock Name! Please select from drop down list", ShadowToast.getTextOfLatestToast());
		// An unlisted name opens no dialog at all, not even a progress dialog.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// DbHelper.onCreate runs only when the database is first created, so the emptied table is
		// not refilled on the next launch and every name is unlisted.
		new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("Companies", null, null);
		ShadowToast.reset();
		View empty = page(launch(), 2);
		type(empty, R.id.editText1, "Infosys");
		click(empty, R.id.button2);
		assertEquals("Invalid Stock Name! Please select from drop down list", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineTheMarketsAndQuotesOnlyToast() throws Exception {
		offline();
		MainActivity main = launch();
		View markets = page(main, 1);
		assertEquals("", text(markets, R.id.textView1));
		assertEquals("Not Connected to Internet", ShadowToast.getTextOfLatestToast());
		// Launching offline also started NoConnection; next consumes that intent, so the later
		// check sees only what the button starts.
		next(main, NoConnection.class);
		ShadowToast.reset();
		click(markets, R.id.button1);
		assertEquals("Not Connected to Internet", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		View quotes = page(main, 2);
		ShadowToast.reset();
		type(quotes, R.id.editText1, "Infosys");
		click(quotes, R.id.button2);
		assertEquals("Not Connected to Internet", ShadowToast.getTextOfLatestToast());
		// No fetch was attempted anywhere, so no dialog was ever shown.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
