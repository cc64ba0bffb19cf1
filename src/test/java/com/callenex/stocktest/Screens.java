/*
 * Runs the app inside Robolectric for the tests: launch and next build activities, and launch,
 * page, click and next end each step with settle, which waits until no progress dialog shows, so
 * the fetches a step started are in before the test reads text or arrows. reply and offline change
 * what the app's network requests meet for one test.
 */
package com.callenex.stocktest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import quoteserver.QuoteServer;

/**
 * Test helper: launches MainActivity with the quote server stand-in, waits for its fetches and
 * reads its pages as a user sees them.
 */
final class Screens {

	/** Replies for reply(): one that fails the app's read, and an error page with no quotes in it. */
	static final String UNAVAILABLE = "HTTP/1.1 503 Service Unavailable\r\n\r\n";
	static final String ERROR_PAGE = "HTTP/1.1 200 OK\r\n\r\n<html>Service unavailable</html>";

	static MainActivity launch() throws Exception {
		QuoteServer.start();
		// setup() takes the activity through create, start and resume, so its first fetches have
		// begun before settle waits for them.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Until closed, the app's requests reach a server that gives each this HTTP response. */
	static Closeable reply(String response) throws IOException {
		QuoteServer.start();
		String quotes = System.getProperty("http.proxyPort");
		// Port 0 lets the system pick a free port on the loopback address.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket client = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
					// Reads request lines up to the blank line that ends the headers, then writes
					// the fixed response; closing the connection ends the body.
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					}
					client.getOutputStream().write(response.getBytes());
				} catch (IOException e) {
					// Any failure, including accept failing once the server is closed, ends this
					// thread.
					return;
				}
			}
		});
		// A daemon thread does not keep the JVM running after the tests.
		thread.setDaemon(true);
		thread.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
		return () -> {
			System.setProperty("http.proxyPort", quotes);
			server.close();
		};
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until no progress dialog is showing, that is until every fetch is in. */
	static void settle() throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds, pass before the fetch counts as stuck.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean fetching = false;
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				fetching |= dialog instanceof ProgressDialog && dialog.isShowing();
			}
			if (!fetching) {
				return;
			}
			// The fetch runs on another thread, so idling the main looper alone may not bring it
			// in; the sleep gives it time.
			Thread.sleep(20);
		}
		throw new AssertionError("a fetch did not finish");
	}

	/** Swipes the pager to the page and returns that page's view. */
	static View page(MainActivity activity, int position) throws InterruptedException {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
		settle();
		// The fragment is found by the tag form android:switcher:<pager id>:<position>, so the
		// pager must already have created that position.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** Opens the activity that the given one started last, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		// The intent is removed from the started list; with none started this returns null and the
		// next line throws a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent);
		}
		// Building with the same intent passes its extras to the new activity.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	static void click(View root, int id) throws InterruptedException {
		root.findViewById(id).performClick();
		settle();
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The drawable resource that an image view shows, or 0 when it is hidden or empty. */
	static int arrow(View root, int id) {
		ImageView image = (ImageView) root.findViewById(id);
		boolean shows = image.getVisibility() == View.VISIBLE && image.getDrawable() != null;
		return shows ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
	}
}
