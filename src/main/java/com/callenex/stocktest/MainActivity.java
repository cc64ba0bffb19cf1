/*
 * Shows the three pages in a swipeable pager and, when the device has no connected network at
 * launch, opens NoConnection on top of it.
 */
package com.callenex.stocktest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The launcher: a ViewPager over the calculator, Indian markets and quote pages. Offline at
 * launch it opens NoConnection.
 */
public class MainActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
		// The pager is set up before this check, so its pages exist even when NoConnection is
		// started.
		if (!AppStatus.getInstance(this).isOnline(this)) {
			startActivity(new Intent(this, NoConnection.class));
		}
	}
}
