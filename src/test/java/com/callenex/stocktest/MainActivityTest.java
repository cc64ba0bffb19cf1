/*
 * Checks the launcher's pages and the menu items that every page shares: About, whose licence link
 * starts a view intent, and the rating item, which starts a view intent for the app's store
 * listing.
 */
package com.callenex.stocktest;

import static com.callenex.stocktest.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchShowsTheThreePages() throws Exception {
		MainActivity activity = launch();
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("Calculate", text(page(activity, 0), R.id.btnCalc));
		assertEquals("Global Markets", text(page(activity, 1), R.id.button1));
		assertEquals("Get Quote", text(page(activity, 2), R.id.button2));
		// Online, the launch starts no other activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void offlineAtLaunchOpensNoConnection() throws Exception {
		offline();
		// next fails unless the activity started last is NoConnection.
		next(launch(), NoConnection.class);
	}

	@Test
	public void aboutOpensFromEveryPageAndItsLicenceLinkCanBeFollowed() throws Exception {
		MainActivity main = launch();
		About about = null;
		for (int position = 0; position < 3; position++) {
			// Each pass moves to another page first, so the check covers the menu as each page's
			// fragment builds it.
			page(main, position);
			assertTrue(shadowOf(main).clickMenuItem(R.id.about));
			about = next(main, About.class);
		}
		TextView link = (TextView) about.findViewById(R.id.textView2);
		assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
		((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
		Intent licence = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, licence.getAction());
		assertEquals("http://www.apache.org/licenses/LICENSE-2.0", licence.getDataString());
	}

	@Test
	public void rateAppOpensTheStoreListingFromEveryPage() throws Exception {
		MainActivity main = launch();
		for (int position = 0; position < 3; position++) {
			page(main, position);
			assertTrue(shadowOf(main).clickMenuItem(R.id.rateapp));
			// getNextStartedActivity also removes the intent, so each pass checks only the intent
			// its own click started.
			Intent rate = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, rate.getAction());
			assertEquals("market://details?id=com.callenex.stocktest", rate.getDataString());
		}
		// Only the calculator page's menu holds the brokerage rates item.
		assertFalse(shadowOf(main).clickMenuItem(R.id.brock));
	}
}
