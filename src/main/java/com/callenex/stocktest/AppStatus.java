/*
 * Answers whether the device is online; getInstance ignores its context and always hands out the
 * same shared object.
 */
package com.callenex.stocktest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online, as the platform's connectivity service reports it.
 */
public class AppStatus {

	private static AppStatus instance = new AppStatus();

	public static AppStatus getInstance(Context ctx) {
		return instance;
	}

	public boolean isOnline(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing active network, as Screens.offline sets up, counts as offline.
		return info != null && info.isConnected();
	}
}
