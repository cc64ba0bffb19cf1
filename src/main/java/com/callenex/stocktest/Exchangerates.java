/*
 * Shows the value of thirteen foreign currencies in Indian rupees, fetched once when the screen
 * opens. onCreate shows a progress dialog and starts a GetData task. Its background step downloads
 * one CSV text for all symbols, splits it into one line per currency and keeps each rate, rounded
 * to two places, in the activity's string fields. onPostExecute then runs on the UI thread and
 * either writes those fields into the TextViews through dismissDialog or shows a failure toast.
 * The dialog is the shared signal between the task and the activity's lifecycle: the task only
 * touches the screen while the dialog is still showing.
 */
package com.callenex.stocktest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class Exchangerates extends Activity
{
	/**
	 * Thirteen quote symbols joined by '+', set in onCreate; their order fixes which response line
	 * maps to which field.
	 */
	String symbol;
	ProgressDialog dialog;
	/**
	 * Formatted rates, written by doInBackground and read only by dismissDialog after a successful
	 * fetch; until then they are null.
	 */
	String stocktxt,pdollar,peuro,ppound,pdirham, pausd, pjapy, psing, psaud, pfranc;
	String pring, pkuwd, poman, pqatar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erates);
		
		symbol="INR=X+EURINR=X+GBPINR=X+AEDINR=X+AUDINR=X+JPYINR=X+SGDINR=X+SARINR=X+CHFINR=X+MYRINR=X+KWDINR=X+OMRINR=X+QARINR=X";
		// The dialog must exist before the task starts, because onPostExecute and onDestroy both
		// call it without a null check.
		initializeDialog("Fetching Data");
		
		startfetch();
		
	}
	
	@Override
	protected void onDestroy() 
	{
		// A fetch still running finds its dialog closed and leaves the destroyed screen alone.
		dialog.dismiss();
		super.onDestroy();
	}
	
	private void initializeDialog (String msg)
	{
		dialog=new ProgressDialog(this);
        dialog.setMessage(msg);
        dialog.show();
        
	}
	
	private void startfetch()
	   {
	    	// A new task each time, since one AsyncTask instance can be executed only once.
	    	GetData data=new GetData();
	    	data.execute();
	   }

	/**
	 * Its String arguments are never read; the symbol list comes from the enclosing activity.
	 */
	class GetData extends AsyncTask<String, Void, Boolean> 
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("null")
		@Override
		protected Boolean doInBackground(String... args) 
		{
			String url;
			String ur1,ur2;
			int current = 0;
			
			ur1 ="http://download.finance.yahoo.com/d/quotes.csv?s=";
			ur2="&f=nl1";
			// The request is the base address, then the '+'-joined symbol list, then the fixed
			// format parameter.
			url=ur1 + symbol + ur2;

			URL dataURL = null;
			try {
				dataURL = new URL(url);
			}
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
				return false;
			}

			// Try-with-resources closes the stream on every exit, including the returns from the
			// parse failures caught below.
			try (InputStream input = dataURL.openStream())
			{
				BufferedInputStream bis = new BufferedInputStream( input );
				ByteArrayBuffer baf = new ByteArrayBuffer( 50 );
				
				// Reads one byte at a time until read returns -1 at end of stream; the buffer
				// grows past its initial 50 bytes as needed.
				while ((current = bis.read()) != -1) {
					baf.append((byte)current);
				}
				// Decoded with the platform default charset.
				stocktxt=new String(baf.toByteArray()); 
				
				final String dollar, euro, pound, dirham, ausd,japy,sing,saud,franc;
				final String ring, kuwd, oman, qatar;
				
				// One CSV line per currency, in the order of the symbol list
				String thestock[];
	    		// Accepts both LF and CRLF line endings. At least 13 lines are needed; fewer fail
	    		// the fetch below.
	    		thestock=stocktxt.split("\\r?\\n");
	    		
	    		// Index i holds the i-th symbol's line, so reordering the symbol list needs the
	    		// same change here and in dismissDialog's labels.
	    		dollar=thestock[0];
	    		euro=thestock[1];
	    		pound=thestock[2];
	    		dirham=thestock[3];
	    		ausd=thestock[4];
	    		japy=thestock[5];
	    		sing=thestock[6];
	    		saud=thestock[7];
	    		franc=thestock[8];
	    		 ring=thestock[9];
	    		 kuwd=thestock[10];
				 oman=thestock[11];
				 qatar=thestock[12];
				 
				final String[] tokendollar, tokeneuro, tokenpound;
				final String[] tokendirham, tokenausd, tokenjapy;
				final String[] tokensing, tokensaud, tokenfranc;
				final String[] tokenring, tokenkuwd, tokenoman;
				final String[] tokenqatar;
				
	    		// Only field 1 of each line is used as the rate; a line without a comma has no
	    		// field 1 and fails the fetch.
	    		tokendollar = dollar.split(",");
	    		tokeneuro = euro.split(",");
	    		tokenpound = pound.split(",");
	    		tokendirham = dirham.split(",");
	    		tokenausd = ausd.split(",");
	    		tokenjapy = japy.split(",");
	    		tokensing = sing.split(",");
	    		tokensaud = saud.split(",");
	    		tokenfranc = franc.split(",");
	    		tokenring = ring.split(",");
	    		tokenkuwd = kuwd.split(",");
	    		tokenoman = oman.split(",");
	    		tokenqatar = qatar.split(",");
	    		
	    		// A non-numeric field fails the fetch below. "%.2f" rounds to two places in the
	    		// default locale, e.g. 83.4567 becomes "83.46".
	    		pdollar=String.format("%.2f",Double.parseDouble(tokendollar[1]));
	    		peuro=String.format("%.2f",Double.parseDouble(tokeneuro[1]));
	    		ppound=String.format("%.2f",Double.parseDouble(tokenpound[1]));
	    		pdirham=String.format("%.2f",Double.parseDouble(tokendirham[1]));
	    		pausd=String.format("%.2f",Double.parseDouble(tokenausd[1]));
	    		pjapy=String.format("%.2f",Double.parseDouble(tokenjapy[1]));
	    		psing=String.format("%.2f",Double.parseDouble(tokensing[1]));
	    		psaud=String.format("%.2f",Double.parseDouble(tokensaud[1]));
	    		pfranc=String.format("%.2f",Double.parseDouble(tokenfranc[1]));
	    		pring=String.format("%.2f",Double.parseDouble(tokenring[1]));
	    		pkuwd=String.format("%.2f",Double.parseDouble(tokenkuwd[1]));
	    		poman=String.format("%.2f",Double.parseDouble(tokenoman[1]));
	    		pqatar=String.format("%.2f",Double.parseDouble(tokenqatar[1]));
		    	
				return true;
				
			}
			catch (IOException | IndexOutOfBoundsException | NumberFormatException e) 
			{
				// Every failure path returns false, which onPostExecute turns into the toast.
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) 
		{
			// Runs on the UI thread, so the views can be written here but not in doInBackground.
			// A failed fetch fills no view: it closes the dialog and says so.
			if(isShowing()){
				if(success){dismissDialog();}
				else{
					dialog.dismiss();
					Toast.makeText(Exchangerates.this, "Could not fetch data", Toast.LENGTH_LONG).show();
				}
			}
			
		}

		
	}
	
	/**
	 * Used by onPostExecute to tell whether the screen is still there to update.
	 */
	public boolean isShowing() 
	{
		return dialog.isShowing();
	}
	
	/**
	 * Fills all thirteen labels before closing the dialog, then requests the ad, so the ad loads
	 * only after a successful fetch.
	 */
	public void dismissDialog()
	{
		TextView tdollar = (TextView) findViewById(R.id.tvdollar);
		TextView teuro = (TextView) findViewById(R.id.tveuro);
		TextView tpound = (TextView) findViewById(R.id.tvpound);
		TextView tdirham = (TextView) findViewById(R.id.tvdirham);
		TextView tausd = (TextView) findViewById(R.id.tvaus);
		TextView tjapy = (TextView) findViewById(R.id.tvjap);
		TextView tsing = (TextView) findViewById(R.id.tvsing);
		TextView tsaud = (TextView) findViewById(R.id.tvsaudi);
		TextView tfranc = (TextView) findViewById(R.id.tvswiss);
		TextView tring = (TextView) findViewById(R.id.tvmalasian);
		TextView tkuwd = (TextView) findViewById(R.id.tvkuwait);
		TextView toman = (TextView) findViewById(R.id.tvoman);
		TextView tqatar = (TextView) findViewById(R.id.tvqatar);
		
		// Each label is the currency name, the two-decimal rate and the suffix INR, e.g. "US
		// Dollar =  83.46 INR".
		tdollar.setText("US Dollar =  " + pdollar + " INR");
		teuro.setText("Euro =  " + peuro + " INR");
		tpound.setText("Great British Pound =  " + ppound + " INR");
		tdirham.setText("Arab Emirates Dirham =  " + pdirham + " INR");
		tausd.setText("Australian Dollar =  " + pausd + " INR");
		tjapy.setText("Japaneese Yen =  " + pjapy + " INR");
		tsing.setText("Singapore Dollar =  " + psing + " INR");
		tsaud.setText("Saudi Riyal =  " + psaud + " INR");
		tfranc.setText("Swiss Franc =  " + pfranc + " INR");
		tring.setText("Malasyan Ringit =  " + pring + " INR");
		tkuwd.setText("Kuwait Dinar =  " + pkuwd + " INR");
		toman.setText("Oman Riyal =  " + poman + " INR");
		tqatar.setText("Qatar Riyal =  " + pqatar + " INR");
		
		dialog.dismiss();
		
		AdView ad = (AdView)this.findViewById(R.id.ad);
		 ad.loadAd(new AdRequest());
		
		
		
	}
	
}
