/*
 * Shows a fixed about screen: it fills three text views from the about layout with support and
 * license wording, and makes a fourth view show a license link that can be tapped.
 */
package com.callenex.stocktest;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class About extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView tv = (TextView) findViewById(R.id.textView1);
		TextView tv1 = (TextView) findViewById(R.id.tv1);
		TextView tv2 = (TextView) findViewById(R.id.tv2);
		tv1.setText("For support, issues and suggestions feel free to contact us at");
		tv2.setText("support@app.example");
		tv.setText("This application uses ActionBarSherlock library Licensed under the Apache License, Version 2.0. You may obtain a copy of the License at");
		TextView mTextSample = (TextView) findViewById(R.id.textView2);
		// The link built by Html.fromHtml only responds to taps once this movement method is set;
		// without it the link still shows but does nothing.
		mTextSample.setMovementMethod(LinkMovementMethod.getInstance());
		String mHtml = "<a href='http://www.apache.org/licenses/LICENSE-2.0'>http://www.apache.org/licenses/LICENSE-2.0</a>";
		mTextSample.setText(Html.fromHtml(mHtml));

	}

}
