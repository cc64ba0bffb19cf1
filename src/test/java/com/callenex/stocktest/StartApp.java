/*
 * Prints a text picture of the running app: it builds the activity the manifest names as launcher,
 * moves through the three pager pages, and for each prints the titles of the visible menu items
 * and then the page's visible views, one line per row. print walks the view tree and show turns
 * one view into text.
 */
package com.callenex.stocktest;

import static com.callenex.stocktest.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import quoteserver.QuoteServer;

/**
 * The README's start command, not a test: it launches the manifest's launcher activity with the
 * quote server stand-in, swipes through the three pages and prints what each shows and its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		QuoteServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class is resolved from the manifest and cast to MainActivity, so the cast
		// fails if the manifest names another activity.
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		MainActivity activity = (MainActivity) Robolectric.buildActivity(main, launcher).setup().get();
		settle();
		for (int position = 0; position < 3; position++) {
			View page = page(activity, position);
			RoboMenu menu = new RoboMenu(activity);
			// The panel menu is rebuilt on each page so it holds the items of the page now
			// showing; hidden items print nothing.
			activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				items.append(item.isVisible() ? "  " + item.getTitle() : "");
			}
			System.out.println("\n=== page " + position + ", action bar menu:" + items);
			print(page);
		}
	}

	/** Prints each row of visible views on one line: [input], (button), ^ or v for an arrow. */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A group counts as a row when none of its children is a group; a group with no children
		// also counts and prints nothing.
		ViewGroup group = view instanceof ViewGroup ? (ViewGroup) view : null;
		boolean row = group != null;
		for (int i = 0; group != null && i < group.getChildCount(); i++) {
			row &= !(group.getChildAt(i) instanceof ViewGroup);
		}
		if (group == null || row) {
			StringBuilder line = new StringBuilder();
			// For a single view, the loop runs once over the view itself.
			for (int i = 0; group == null ? i < 1 : i < group.getChildCount(); i++) {
				line.append(show(group == null ? view : group.getChildAt(i)));
			}
			// Rows whose views all print empty are skipped, so hidden parts leave no blank lines.
			if (line.toString().trim().length() > 0) {
				System.out.println(line);
			}
			return;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			print(group.getChildAt(i));
		}
	}

	/**
	 * The order of checks matters: EditText and Button are both TextViews, so they are tested
	 * first.
	 */
	private static String show(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		} else if (view instanceof EditText) {
			EditText edit = (EditText) view;
			// An empty field shows its hint, if it has one, so an unfilled form still reads as
			// labels.
			return "[" + (edit.length() > 0 || edit.getHint() == null ? edit.getText() : edit.getHint()) + "] ";
		} else if (view instanceof Button) {
			return "(" + ((Button) view).getText() + ") ";
		} else if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// Any drawable other than the up arrow prints as a down arrow.
			return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.up ? "^ " : "v ";
		}
		return "";
	}
}
