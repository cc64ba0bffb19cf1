/*
 * Checks the watchlist on the quote page: a listed name added through the add button becomes a row
 * with name, price, change and an arrow, the rows outlast the activity, and an unlisted name or a
 * failed reply leaves both the list and NoteHelper's stored notes empty.
 */
package com.callenex.stocktest;

import static com.callenex.stocktest.Screens.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import java.io.Closeable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {

	private static void add(View page, String company) throws Exception {
		type(page, R.id.editText1, company);
		click(page, R.id.button1);
	}

	/** The watchlist's row at the position, as the list draws it. */
	private static View row(View page, int position) {
		ListView list = (ListView) page.findViewById(R.id.list);
		// The adapter builds the row with no recycled view, so the test can read it even when the
		// list has not laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void addedCompaniesAreListedAndStayListedOnTheNextStart() throws Exception {
		View page = page(launch(), 2);
		add(page, "Infosys");
		add(page, "Tata Consultancy Services");
		// A successful add clears the input box.
		assertEquals("", text(page, R.id.editText1));
		assertEquals(2, ((ListView) page.findViewById(R.id.list)).getAdapter().getCount());
		View infosys = row(page, 0);
		assertEquals("Infosys", text(infosys, R.id.noteText));
		assertEquals("1730.98", text(infosys, R.id.noteText1));
		assertEquals("19.02", text(infosys, R.id.noteText2));
		// The change shows without its sign; the arrow gives the direction, down here and up for
		// the second company.
		assertEquals(R.drawable.down, arrow(infosys, R.id.ivup));
		View tcs = row(page, 1);
		assertEquals("Tata Consultancy Services", text(tcs, R.id.noteText));
		assertEquals("2242.28", text(tcs, R.id.noteText1));
		assertEquals("42.28", text(tcs, R.id.noteText2));
		assertEquals(R.drawable.up, arrow(tcs, R.id.ivup));

		// A new launch rebuilds the list from what was stored.
		View again = page(launch(), 2);
		assertEquals(2, ((ListView) again.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("Tata Consultancy Services", text(row(again, 1), R.id.noteText));
	}

	@Test
	public void anUnlistedNameOrAFailedOrShortReplyAddsNoRow() throws Exception {
		View page = page(launch(), 2);
		add(page, "Infosys Ltd");
		assertEquals("Invalid Stock Name! Please select from drop down list", ShadowToast.getTextOfLatestToast());
		for (String response : new String[] {UNAVAILABLE, ERROR_PAGE}) {
			ShadowToast.reset();
			// The add happens while the failing server answers, and the server is closed before
			// the toast is checked.
			try (Closeable server = reply(response)) {
				add(page, "Infosys");
			}
			assertEquals("Could not fetch data", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, ((ListView) page.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(0, new NoteHelper(RuntimeEnvironment.getApplication()).getAll().getCount());
	}
}
