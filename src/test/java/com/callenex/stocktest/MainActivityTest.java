package com.callenex.stocktest;

import static com.callenex.stocktest.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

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
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void offlineAtLaunchOpensNoConnection() throws Exception {
		offline();
		next(launch(), NoConnection.class);
	}
}
