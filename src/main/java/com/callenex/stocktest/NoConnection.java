/*
 * Shows the noconnection layout and holds no logic of its own.
 */
package com.callenex.stocktest;

import android.app.Activity;
import android.os.Bundle;

public class NoConnection extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noconnection);
	}

}
