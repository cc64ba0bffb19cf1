/*
 * Shows a board of twelve stock indices fetched in one request. onCreate hides every up and down
 * arrow, shows a progress dialog and starts GetData. Its doInBackground downloads a CSV reply,
 * splits it into one line per index and stores each index's price, change, percent and direction
 * flag in the activity's fields. onPostExecute then runs on the main thread. If the dialog is
 * still up, it either hands over to dismissDialog, which copies the fields into the views, reveals
 * one arrow per index and loads the ad, or closes the dialog with an error toast. The dialog must
 * exist before the task starts, since onPostExecute and onDestroy both use it.
 */
package com.callenex.stocktest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

/**
 * One fetch runs per activity instance and is started from onCreate; the fields below carry the
 * parsed values from the background thread to the views.
 */
public class Allmarkets extends Activity {

	/**
	 * Each index has a price, a change with its sign removed, and a percent, taken from fields 1,
	 * 2 and 3 of its CSV line; they stay null until a fetch parses them.
	 */
	String nikkeiPrice;
	String nikkeiChange;
	String nikkeicp;

	String straitsPrice;
	String straitsChange;
	String straitscp;

	String hangPrice;
	String hangChange;
	String hangcp;

	String taiwanPrice;
	String taiwanChange;
	String taiwancp;

	String kospiPrice;
	String kospiChange;
	String kospicp;

	String shanghaiPrice;
	String shanghaiChange;
	String shanghaicp;

	String dowPrice;
	String dowChange;
	String dowcp;

	String nasdaqPrice;
	String nasdaqChange;
	String nasdaqcp;

	String spPrice;
	String spChange;
	String spcp;

	String ftsePrice;
	String ftseChange;
	String ftsecp;

	String cacPrice;
	String cacChange;
	String caccp;

	String daxPrice;
	String daxChange;
	String daxcp;

	/**
	 * Direction flags: "1" when the change began with a plus, "2" when it began with a minus; with
	 * neither they stay null.
	 */
	String inikkei;
	String istraits;
	String ihang;
	String itaiwan;
	String ikospi;
	String ishanghai;
	String idow;
	String inasdaq;
	String isp;
	String iftse;
	String icac;
	String idax;

	/**
	 * Created in onCreate before the fetch starts; whether it is still showing decides in
	 * onPostExecute if the results are displayed.
	 */
	ProgressDialog dialog;
	/**
	 * Holds the whole raw reply of the last fetch.
	 */
	String stocktxt;
	/**
	 * Index symbols joined by plus signs and sent as one query parameter; their order fixes which
	 * reply line belongs to which index.
	 */
	String symbol;
	/**
	 * Two arrows per index, one for a gain and one for a loss.
	 */
	ImageView nikkeiup;
	ImageView nikkeidown;
	ImageView straitsup;
	ImageView straitsdown;
	ImageView hangup;
	ImageView hangdown;
	ImageView taiwanup;
	ImageView taiwandown;
	ImageView kospiup;
	ImageView kospidown;
	ImageView shanghaiup;
	ImageView shanghaidown;
	ImageView dowup;
	ImageView dowdown;
	ImageView nasdaqup;
	ImageView nasdaqdown;
	ImageView spup;
	ImageView spdown;
	ImageView ftseup;
	ImageView ftsedown;
	ImageView cacup;
	ImageView cacdown;
	ImageView daxup;
	ImageView daxdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allmarkets);
		nikkeiup = (ImageView) findViewById(R.id.ivnikkeiup);
		nikkeidown = (ImageView) findViewById(R.id.ivnikkeidown);
		straitsup = (ImageView) findViewById(R.id.ivstup);
		straitsdown = (ImageView) findViewById(R.id.ivstdown);
		hangup = (ImageView) findViewById(R.id.ivhsiup);
		hangdown = (ImageView) findViewById(R.id.ivhsdown);
		taiwanup = (ImageView) findViewById(R.id.ivtwiup);
		taiwandown = (ImageView) findViewById(R.id.ivtwdown);
		kospiup = (ImageView) findViewById(R.id.ivkcup);
		kospidown = (ImageView) findViewById(R.id.ivkcdown);
		shanghaiup = (ImageView) findViewById(R.id.ivscup);
		shanghaidown = (ImageView) findViewById(R.id.ivscdown);
		dowup = (ImageView) findViewById(R.id.ivdjiaup);
		dowdown = (ImageView) findViewById(R.id.ivdjiadown);
		nasdaqup = (ImageView) findViewById(R.id.ivnup);
		nasdaqdown = (ImageView) findViewById(R.id.ivndown);
		spup = (ImageView) findViewById(R.id.ivspup);
		spdown = (ImageView) findViewById(R.id.ivspdown);
		ftseup = (ImageView) findViewById(R.id.ivftseup);
		ftsedown = (ImageView) findViewById(R.id.ivftsedown);
		cacup = (ImageView) findViewById(R.id.ivcacup);
		cacdown = (ImageView) findViewById(R.id.ivcacdown);
		daxup = (ImageView) findViewById(R.id.ivdaxup);
		daxdown = (ImageView) findViewById(R.id.ivdaxdown);
		// Both arrows start hidden, so none shows until a successful fetch reveals one of each
		// pair.
		nikkeiup.setVisibility(View.GONE);
		nikkeidown.setVisibility(View.GONE);
		straitsup.setVisibility(View.GONE);
		straitsdown.setVisibility(View.GONE);
		hangup.setVisibility(View.GONE);
		hangdown.setVisibility(View.GONE);
		taiwanup.setVisibility(View.GONE);
		taiwandown.setVisibility(View.GONE);
		kospiup.setVisibility(View.GONE);
		kospidown.setVisibility(View.GONE);
		shanghaiup.setVisibility(View.GONE);
		shanghaidown.setVisibility(View.GONE);
		dowup.setVisibility(View.GONE);
		dowdown.setVisibility(View.GONE);
		nasdaqup.setVisibility(View.GONE);
		nasdaqdown.setVisibility(View.GONE);
		spup.setVisibility(View.GONE);
		spdown.setVisibility(View.GONE);
		ftseup.setVisibility(View.GONE);
		ftsedown.setVisibility(View.GONE);
		cacup.setVisibility(View.GONE);
		cacdown.setVisibility(View.GONE);
		daxup.setVisibility(View.GONE);
		daxdown.setVisibility(View.GONE);

		symbol = "^N225+^STI+^HSI+^TWII+^KS11+^SSEC+^DJI+^IXIC+^GSPC+^FTSE+^FCHI+^GDAXI";
		// The dialog is created before startfetch, so dialog is already set when GetData's
		// onPostExecute or onDestroy reaches it.
		initializeDialog("Fetching Data");
		startfetch();

	}

	@Override
	protected void onDestroy() {
		// A fetch still running finds its dialog closed and leaves the destroyed screen alone.
		dialog.dismiss();
		super.onDestroy();
	}

	private void initializeDialog(String msg) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(msg);
		dialog.show();
	}

	private void startfetch() {
		GetData getData = new GetData();
		getData.execute();
	}

	/**
	 * Read by GetData.onPostExecute to decide whether the results are still wanted.
	 */
	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * Fills every index's two text views and shows its arrow, and only then closes the dialog.
	 * Call it on the main thread after a successful fetch, because it reads the fields GetData
	 * wrote.
	 */
	public void dismissDialog() {
		
		
		// Each index has a price view and a change view, looked up on every call.
		final TextView nikkei1 = (TextView) findViewById(R.id.tvnikkei1);
		final TextView nikkei2 = (TextView) findViewById(R.id.tvnikkei2);
		
		final TextView straits1 = (TextView) findViewById(R.id.tvst1);
		final TextView straits2 = (TextView) findViewById(R.id.tvst2);
		
		final TextView hang1 = (TextView) findViewById(R.id.tvhsi1);
		final TextView hang2 = (TextView) findViewById(R.id.tvhs2);
		
		final TextView taiwan1 = (TextView) findViewById(R.id.tvtw1);
		final TextView taiwan2 = (TextView) findViewById(R.id.tvtw2);
		
		final TextView kospi1 = (TextView) findViewById(R.id.tvkc1);
		final TextView kospi2 = (TextView) findViewById(R.id.tvkc2);
		
		final TextView shanghai1 = (TextView) findViewById(R.id.tvsci1);
		final TextView shanghai2 = (TextView) findViewById(R.id.tvsc2);
		
		final TextView dow1 = (TextView) findViewById(R.id.tvdjia1);
		final TextView dow2 = (TextView) findViewById(R.id.tvdjia2);
		
		final TextView nasdaq1 = (TextView) findViewById(R.id.tvn1);
		final TextView nasdaq2 = (TextView) findViewById(R.id.tvn2);

		final TextView sp1 = (TextView) findViewById(R.id.tvsp1);
		final TextView sp2 = (TextView) findViewById(R.id.tvsp2);

		final TextView ftse1 = (TextView) findViewById(R.id.tvftse1);
		final TextView ftse2 = (TextView) findViewById(R.id.tvftse2);

		final TextView cac1 = (TextView) findViewById(R.id.tvcac1);
		final TextView cac2 = (TextView) findViewById(R.id.tvcac2);

		final TextView dax1 = (TextView) findViewById(R.id.tvdax1);
		final TextView dax2 = (TextView) findViewById(R.id.tvdax2);
		
		nikkei1.setText(nikkeiPrice);
		// The second line joins the unsigned change and the percent: change "120.3" with percent "
		// +0.81% " gives "120.3   ( +0.81% )".
		nikkei2.setText(nikkeiChange + "  ("  +nikkeicp+ ")");
		
		straits1.setText(straitsPrice);
		straits2.setText(straitsChange + "  ("  +straitscp+ ")");
		
		hang1.setText(hangPrice);
		hang2.setText(hangChange + "  ("  +hangcp+ ")");
		
		taiwan1.setText(taiwanPrice);
		taiwan2.setText(taiwanChange + "  ("  +taiwancp+ ")");
		
		kospi1.setText(kospiPrice);
		kospi2.setText(kospiChange + "  ("  +kospicp+ ")");
		
		shanghai1.setText(shanghaiPrice);
		shanghai2.setText(shanghaiChange + "  ("  +shanghaicp+ ")");
		
		dow1.setText(dowPrice);
		dow2.setText(dowChange + "  ("  +dowcp+ ")");
		
		nasdaq1.setText(nasdaqPrice);
		nasdaq2.setText(nasdaqChange + "  ("  +nasdaqcp+ ")");
		
		
		sp1.setText(spPrice);
		sp2.setText(spChange+ "  ("  +spcp+ ")");
		
		ftse1.setText(ftsePrice);
		ftse2.setText(ftseChange+ "  ("  +ftsecp+ ")");
		
		cac1.setText(cacPrice);
		cac2.setText(cacChange+ "  ("  +caccp+ ")");
		
		dax1.setText(daxPrice);
		dax2.setText(daxChange+ "  ("  +daxcp+ ")");
		
		//for up and down
		if(inikkei=="1")
		{
			nikkeiup.setVisibility(View.VISIBLE);
		}
		else
		{
			nikkeidown.setVisibility(View.VISIBLE);
		}
		if(istraits=="1")
		{
			straitsup.setVisibility(View.VISIBLE);
		}
		else
		{
			straitsdown.setVisibility(View.VISIBLE);
		}
		if(ihang=="1")
		{
			hangup.setVisibility(View.VISIBLE);
		}
		else
		{
			hangdown.setVisibility(View.VISIBLE);
		}
		if(itaiwan=="1")
		{
			taiwanup.setVisibility(View.VISIBLE);
		}
		else
		{
			taiwandown.setVisibility(View.VISIBLE);
		}
		if(ikospi=="1")
		{
			kospiup.setVisibility(View.VISIBLE);
		}
		else
		{
			kospidown.setVisibility(View.VISIBLE);
		}
		if(ishanghai=="1")
		{
			shanghaiup.setVisibility(View.VISIBLE);
		}
		else
		{
			shanghaidown.setVisibility(View.VISIBLE);
		}
		if(idow=="1")
		{
			dowup.setVisibility(View.VISIBLE);
		}
		else
		{
			dowdown.setVisibility(View.VISIBLE);
		}
		if(inasdaq=="1")
		{
			nasdaqup.setVisibility(View.VISIBLE);
		}
		else
		{
			nasdaqdown.setVisibility(View.VISIBLE);
		}
		if(isp=="1")
		{
			spup.setVisibility(View.VISIBLE);
		}
		else
		{
			spdown.setVisibility(View.VISIBLE);
		}
		if(iftse=="1")
		{
			ftseup.setVisibility(View.VISIBLE);
		}
		else
		{
			ftsedown.setVisibility(View.VISIBLE);
		}
		if(icac=="1")
		{
			cacup.setVisibility(View.VISIBLE);
		}
		else
		{
			cacdown.setVisibility(View.VISIBLE);
		}
		if(idax=="1")
		{
			daxup.setVisibility(View.VISIBLE);
		}
		else
		{
			daxdown.setVisibility(View.VISIBLE);
		}
		
		// The dialog closes only after every view has been filled.
		dialog.dismiss();
		
		// The ad is requested only here, so it loads only when onPostExecute finds the dialog
		// still showing after a fetch that succeeded.
		AdView adView = (AdView) this.findViewById(R.id.ad);
	    adView.loadAd(new AdRequest());
		
	}

	/**
	 * Takes no arguments and returns whether parsing succeeded; the parsed values travel through
	 * the outer activity's fields, not the return value.
	 */
	class GetData extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// The URL is the fixed base, then the symbol list, then a fixed format suffix; the
			// parsing below needs each reply line to have at least four comma-separated fields.
			String ur1 = "http://download.finance.yahoo.com/d/quotes.csv?s=";
			String ur2 = "&f=nl1c1p2";
			String ur = ur1 + symbol + ur2;
			try {
				URL url = new URL(ur);
				// try-with-resources closes the stream whether parsing returns or throws.
				try (InputStream is = url.openStream()) {
					BufferedInputStream bis = new BufferedInputStream(is);
					// 50 is only the starting capacity; the buffer grows as each byte read through
					// the buffered stream is appended.
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int read = 0;
					while ((read = bis.read()) != -1) {
						baf.append((byte) read);
					}

					// Decoded with the platform default charset.
					stocktxt = new String(baf.toByteArray());
					// one CSV line per symbol, in the order of the request
					String[] tokens = stocktxt.split("\\r?\\n");
					// tokens[0] to tokens[11] must follow the order of symbol in onCreate;
					// reordering one without the other puts values under the wrong labels.
					String nikkei = tokens[0];
					String straits = tokens[1];
					
					String hangseng = tokens[2];
					String taiwan = tokens[3];
					
					String kospi = tokens[4];
					String shanghai = tokens[5];
					
					String dow = tokens[6];
					String nasdaq = tokens[7];
					
					String sp = tokens[8];
					String ftse = tokens[9];
					
					String cac = tokens[10];
					String dax = tokens[11];

					// Field 0 of each line is never read; fields 1 to 3 become price, change and
					// percent.
					String[] tokennikkei = nikkei.split(",");
					String[] tokenstraits = straits.split(",");
					String[] tokenhang = hangseng.split(",");
					String[] tokentaiwan = taiwan.split(",");
					String[] tokenkospi = kospi.split(",");
					String[] tokenshanghai = shanghai.split(",");
					String[] tokendow = dow.split(",");
					String[] tokennasdaq = nasdaq.split(",");
					String[] tokensp = sp.split(",");
					String[] tokenftse = ftse.split(",");
					String[] tokencac = cac.split(",");
					String[] tokendax = dax.split(",");
					

					nikkeiPrice = tokennikkei[1];
					nikkeiChange = tokennikkei[2];
					nikkeicp = tokennikkei[3];
					
					straitsPrice = tokenstraits[1];
					straitsChange = tokenstraits[2];
					straitscp = tokenstraits[3];
					
					hangPrice = tokenhang[1];
					hangChange = tokenhang[2];
					hangcp = tokenhang[3];
					
					taiwanPrice = tokentaiwan[1];
					taiwanChange = tokentaiwan[2];
					taiwancp = tokentaiwan[3];
					
					kospiPrice = tokenkospi[1];
					kospiChange = tokenkospi[2];
					kospicp = tokenkospi[3];
					
					shanghaiPrice = tokenshanghai[1];
					shanghaiChange = tokenshanghai[2];
					shanghaicp = tokenshanghai[3];
					
					dowPrice = tokendow[1];
					dowChange = tokendow[2];
					dowcp = tokendow[3];
					
					nasdaqPrice = tokennasdaq[1];
					nasdaqChange = tokennasdaq[2];
					nasdaqcp = tokennasdaq[3];
					
					spPrice = tokensp[1];
					spChange = tokensp[2];
					spcp = tokensp[3];
					
					ftsePrice = tokenftse[1];
					ftseChange = tokenftse[2];
					ftsecp = tokenftse[3];
					
					cacPrice = tokencac[1];
					cacChange = tokencac[2];
					caccp = tokencac[3];
					
					daxPrice = tokendax[1];
					daxChange = tokendax[2];
					daxcp = tokendax[3];
					
					//for gain/loss up/down
					if (nikkeiChange.charAt(0) == '+') {
						inikkei = "1";
						nikkeiChange = nikkeiChange.replace("+", "");
					} else if (nikkeiChange.charAt(0) == '-') {
						inikkei = "2";
						nikkeiChange = nikkeiChange.replace("-", "");
					}
					// straits
					if (straitsChange.charAt(0) == '+') {
						istraits = "1";
						straitsChange = straitsChange.replace("+", "");
					} else if (straitsChange.charAt(0) == '-') {
						istraits = "2";
						straitsChange = straitsChange.replace("-", "");
					}
					// hangseng
					if (hangChange.charAt(0) == '+') {
						ihang = "1";
						hangChange = hangChange.replace("+", "");
					} else if (hangChange.charAt(0) == '-') {
						ihang = "2";
						hangChange = hangChange.replace("-", "");
					}
					// taiwan
					if (taiwanChange.charAt(0) == '+') {
						itaiwan = "1";
						taiwanChange = taiwanChange.replace("+", "");
					} else if (taiwanChange.charAt(0) == '-') {
						itaiwan = "2";
						taiwanChange = taiwanChange.replace("-", "");
					}
					// kospi
					if (kospiChange.charAt(0) == '+') {
						ikospi = "1";
						kospiChange = kospiChange.replace("+", "");
					} else if (kospiChange.charAt(0) == '-') {
						ikospi = "2";
						kospiChange = kospiChange.replace("-", "");
					}
					// shanghai
					if (shanghaiChange.charAt(0) == '+') {
						ishanghai = "1";
						shanghaiChange = shanghaiChange.replace("+", "");
					} else if (shanghaiChange.charAt(0) == '-') {
						ishanghai = "2";
						shanghaiChange = shanghaiChange.replace("-", "");
					}
					// dow
					if (dowChange.charAt(0) == '+') {
						idow = "1";
						dowChange = dowChange.replace("+", "");
					} else if (dowChange.charAt(0) == '-') {
						idow = "2";
						dowChange = dowChange.replace("-", "");
					}
					// nasdaq
					if (nasdaqChange.charAt(0) == '+') {
						inasdaq = "1";
						nasdaqChange = nasdaqChange.replace("+", "");
					} else if (nasdaqChange.charAt(0) == '-') {
						inasdaq = "2";
						nasdaqChange = nasdaqChange.replace("-", "");
					}
					// sp
					if (spChange.charAt(0) == '+') {
						isp = "1";
						spChange = spChange.replace("+", "");
					} else if (spChange.charAt(0) == '-') {
						isp = "2";
						spChange = spChange.replace("-", "");
					}
					// ftse
					if (ftseChange.charAt(0) == '+') {
						iftse = "1";
						ftseChange = ftseChange.replace("+", "");
					} else if (ftseChange.charAt(0) == '-') {
						iftse = "2";
						ftseChange = ftseChange.replace("-", "");
					}
					// cac
					if (cacChange.charAt(0) == '+') {
						icac = "1";
						cacChange = cacChange.replace("+", "");
					} else if (cacChange.charAt(0) == '-') {
						icac = "2";
						cacChange = cacChange.replace("-", "");
					}
					// dax
					if (daxChange.charAt(0) == '+') {
						idax = "1";
						daxChange = daxChange.replace("+", "");
					} else if (daxChange.charAt(0) == '-') {
						idax = "2";
						daxChange = daxChange.replace("-", "");
					}
					
					
					//replace " by space
					nikkeicp = nikkeicp.replace("\"", " ");
					straitscp = straitscp.replace("\"", " ");
					hangcp = hangcp.replace("\"", " ");
					taiwancp = taiwancp.replace("\"", " ");
					kospicp = kospicp.replace("\"", " ");
					shanghaicp = shanghaicp.replace("\"", " ");
					dowcp = dowcp.replace("\"", " ");
					nasdaqcp = nasdaqcp.replace("\"", " ");
					spcp = spcp.replace("\"", " ");
					ftsecp = ftsecp.replace("\"", " ");
					caccp = caccp.replace("\"", " ");
					daxcp = daxcp.replace("\"", " ");

					// Reaching here means all twelve lines parsed, so onPostExecute will fill the
					// views.
					return true;
				} catch (IOException | IndexOutOfBoundsException e) {
					// A short reply or an empty change fails the fetch as a read error does. On
					// failure the fields keep their earlier values, and the views are not filled.
					e.printStackTrace();
					return false;
				}
			} catch (MalformedURLException e) {
				// Reached only if the built URL is malformed; it fails the fetch just as a read
				// error does.
				e.printStackTrace();
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The views are filled only after a fetch that succeeded; a failed one closes the
			// dialog and says so. Both are skipped if the dialog was dismissed first, for example
			// by the back key.
			if (isShowing()) {
				if (success) {
					dismissDialog();
				} else {
					dialog.dismiss();
					Toast.makeText(Allmarkets.this, "Could not fetch data", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
