/*
 * Fetches one CSV reply of fourteen quote lines from a web service and shows ten of them as price,
 * change and percent rows with up or down arrows, and four as rates in INR. onStart hides the
 * arrows and some rows, checks the connection, opens a progress dialog and starts a GetData task.
 * The task parses the reply into the fragment's string fields and direction flags on a background
 * thread. Its onPostExecute then calls dismissDialog, which copies those fields into the views and
 * closes the dialog. The fields are the only channel between the task and the views, and a refresh
 * happens only through onStart.
 */
package com.callenex.stocktest;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class AppleFragment extends SherlockFragment {

	 /**
	  * Progress dialog of the latest fetch. It is null until the first fetch starts, and
	  * onPostExecute uses whether it is showing to decide whether the views may be filled.
	  */
	 ProgressDialog dialog;
	 
	 /**
	  * Quote text written by GetData in the background and read by dismissDialog on the UI thread.
	  * The i-prefixed fields hold the direction of each sector change as "1" for up, "2" for down
	  * or "0" for no sign.
	  */
	 String symbol,indexName,stocktxt,bsePrice,bseChange,bsecp,nsePrice,nseChange,nsecp,autoPrice,autoChange,autocp,oilPrice,oilChange,oilcp,itPrice,itChange,itcp,metalsPrice,metalsChange,metalscp,cgPrice,cgChange,cgcp,
	    bankingPrice,bankingChange,bankingcp,realtyPrice,realtyChange,realtycp,psuPrice,psuChange,psucp,dummybse,dummynse,
	    dollarprice,europrice,poundprice,dirham,dollar,euro,pound,dirhamprice,bsearrow,nsearrow,iauto,ioil,iit,imetals,icg,ibanking,irealty,ipsu;
	    
	 /**
	  * Direction of the two headline indices: 1 for up and 2 for down. A change with no sign is
	  * stored as 1, so after a successful fetch one of the two arrows is shown.
	  */
	 int bseupdown,nseupdown;
	
	Context appcontext;
	/**
	 * Paired up and down arrows, one pair per row. onStart hides every pair, and dismissDialog
	 * makes at most one arrow of each pair visible.
	 */
	ImageView nseup,nsedown,bseup,bsedown,autoup,autodown,oilup,oildown,itup,itdown,metalsup,metalsdown,cgup,cgdown,bankingup,bankingdown,realtyup,realtydown,psuup,psudown;
	
	/**
	 * Inflates without attaching to the container. The host adds the view, and onStart later finds
	 * the children through getView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.apl, container, false);
	}

	@Override
	public void onStart() {

		super.onStart();

		// Lets the fragment contribute the rate and about items through onCreateOptionsMenu.
		setHasOptionsMenu(true);
		
		// The oil and realty rows, tvbo* and tvbr*, are hidden here, and nothing in this class
		// shows them again. Their text is still set after each fetch but stays hidden.
		TextView tvbo = (TextView) getView().findViewById(R.id.tvbo);
		TextView tvbo1 =(TextView) getView().findViewById(R.id.tvbo1);
		TextView tvbo2 =(TextView) getView().findViewById(R.id.tvbo2);
		TextView tvbr = (TextView) getView().findViewById(R.id.tvbr);
		TextView tvbr1 =(TextView) getView().findViewById(R.id.tvbr1);
		TextView tvbr2 =(TextView) getView().findViewById(R.id.tvbr2);
		tvbo.setVisibility(View.GONE);
		tvbo1.setVisibility(View.GONE);
		tvbo2.setVisibility(View.GONE);
		tvbr.setVisibility(View.GONE);
		tvbr1.setVisibility(View.GONE);
		tvbr2.setVisibility(View.GONE);
	
		bseup = (ImageView) getView().findViewById(R.id.ivBseup);
		bsedown = (ImageView) getView().findViewById(R.id.ivBsedown);
		nseup = (ImageView) getView().findViewById(R.id.ivNseup);
		nsedown = (ImageView) getView().findViewById(R.id.ivNsedown);
		autoup = (ImageView) getView().findViewById(R.id.ivbaup);
		autodown = (ImageView) getView().findViewById(R.id.ivbadown);
		oilup = (ImageView) getView().findViewById(R.id.ivboup);
		oildown = (ImageView) getView().findViewById(R.id.ivbodown);
		itup = (ImageView) getView().findViewById(R.id.ivbiup);
		itdown = (ImageView) getView().findViewById(R.id.ivbidown);
		metalsup = (ImageView) getView().findViewById(R.id.ivbmup);
		metalsdown = (ImageView) getView().findViewById(R.id.ivbmdown);
		cgup = (ImageView) getView().findViewById(R.id.ivbcgup);
		cgdown = (ImageView) getView().findViewById(R.id.ivbcgdown);
		bankingup = (ImageView) getView().findViewById(R.id.ivbbaup);
		bankingdown = (ImageView) getView().findViewById(R.id.ivbbadown);
		realtyup = (ImageView) getView().findViewById(R.id.ivbrup);
		realtydown = (ImageView) getView().findViewById(R.id.ivbrdown);
		psuup = (ImageView) getView().findViewById(R.id.ivbpup);
		psudown = (ImageView) getView().findViewById(R.id.ivbpdown);
		
		// Resets every arrow at each start because the view survives a stop. dismissDialog only
		// turns arrows on, so an arrow from an earlier fetch would otherwise stay next to a new
		// one.
		autoup.setVisibility(View.GONE);
		autodown.setVisibility(View.GONE);
		oilup.setVisibility(View.GONE);
		oildown.setVisibility(View.GONE);
		itup.setVisibility(View.GONE);
		itdown.setVisibility(View.GONE);
		metalsup.setVisibility(View.GONE);
		metalsdown.setVisibility(View.GONE);
		bankingup.setVisibility(View.GONE);
		bankingdown.setVisibility(View.GONE);
		cgup.setVisibility(View.GONE);
		cgdown.setVisibility(View.GONE);
		realtyup.setVisibility(View.GONE);
		realtydown.setVisibility(View.GONE);
		psuup.setVisibility(View.GONE);
		psudown.setVisibility(View.GONE);
		bseup.setVisibility(View.GONE);
		bsedown.setVisibility(View.GONE);
		nseup.setVisibility(View.GONE);
		nsedown.setVisibility(View.GONE);
		
		// Fourteen symbols joined by '+'. Their order must match tokens[0] to tokens[13] in
		// doInBackground, so adding, removing or reordering a symbol means changing that indexing
		// too.
		symbol = "^BSESN+^NSEI+BSE-AUTO.BO+BSE-OILGAS.BO+BSE-IT.BO+BSE-METAL.BO+BSE-CG.BO+BSE-BANK.BO+BSE-REALTY.BO+BSE-PSU.BO+INR=X+EURINR=X+GBPINR=X+AEDINR=X";
		indexName = "Sensex";
		
		// Without a connection, no dialog or task is started, and the views keep whatever text
		// they already had.
		if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
			
			initializeDialog("Fetching Data"); // Progress dialog
			startfetch(); // fetch data
			
		} else {
			
			Toast.makeText(getActivity(), "Not Connected to Internet", Toast.LENGTH_LONG).show();
		}
		
		// Both buttons check the connection again at click time, not when the page starts, before
		// opening another screen.
		Button global = (Button) getView().findViewById(R.id.button1);
		global.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), Allmarkets.class);
					startActivity(intent);
					
				} else {
					Toast.makeText(getActivity(), "Not Connected to Internet", Toast.LENGTH_LONG).show();
				}
			}
		});
		
Button erates = (Button) getView().findViewById(R.id.button2);
erates.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
									Intent intent1 = new Intent();
					intent1.setClass(getActivity(), Exchangerates.class);
					startActivity(intent1);
					
				} else {
					Toast.makeText(getActivity(), "Not Connected to Internet", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// A new ad request is made on every start, not just on the first one.
		AdView ad = (AdView) getView().findViewById(R.id.ad);
		ad.loadAd(new AdRequest());
	} 
	
	@Override
	public void onStop() {
		// A fetch still running when the page stops finds its dialog closed and leaves the views
		// alone; onStart fetches again.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onStop();
	}

    /**
     * The dialog belongs to the hosting activity. It is closed at the end of dismissDialog, or by
     * onStop.
     */
    private void initializeDialog(String msg) {
        dialog  = new ProgressDialog(getActivity());
        dialog.setMessage(msg);
        dialog.show();
    }
    public boolean isShowing(){
    	
        return dialog.isShowing();
    }
    /**
     * Copies the parsed fields into the views and then closes the dialog. It is called only from
     * onPostExecute after a successful fetch, so every field it reads has been assigned by that
     * fetch.
     */
    public void dismissDialog(){

        TextView tv1 = (TextView) getView().findViewById(R.id.textView1);
        TextView tv3 = (TextView) getView().findViewById(R.id.textView3);
        TextView tv4 = (TextView) getView().findViewById(R.id.textView4);
        TextView tv6 = (TextView) getView().findViewById(R.id.textView6);
        TextView auto1 = (TextView) getView().findViewById(R.id.tvba1);
        TextView auto2 = (TextView) getView().findViewById(R.id.tvba2);
        TextView oil1 = (TextView) getView().findViewById(R.id.tvbo1);
        TextView oil2 = (TextView) getView().findViewById(R.id.tvbo2);
        TextView it1 = (TextView) getView().findViewById(R.id.tvbi1);
        TextView it2 = (TextView) getView().findViewById(R.id.tvbi2);
        TextView metals1 = (TextView) getView().findViewById(R.id.tvbm1);
        TextView metals2 = (TextView) getView().findViewById(R.id.tvbm2);
        TextView cg1 = (TextView) getView().findViewById(R.id.tvbcg1);
        TextView cg2 = (TextView) getView().findViewById(R.id.tvbcg2);
        TextView banking1 = (TextView) getView().findViewById(R.id.tvbba1);
        TextView banking2 = (TextView) getView().findViewById(R.id.tvbba2);
        TextView realty1 = (TextView) getView().findViewById(R.id.tvbr1);
        TextView realty2 = (TextView) getView().findViewById(R.id.tvbr2);
        TextView psu1 = (TextView) getView().findViewById(R.id.tvbp1);
        TextView psu2 = (TextView) getView().findViewById(R.id.tvbp2);
        TextView tdollar =(TextView)getView().findViewById(R.id.tvdollar);
        TextView teuro =(TextView)getView().findViewById(R.id.tveuro);
        TextView tpound =(TextView)getView().findViewById(R.id.tvpound);
        TextView tdirham =(TextView)getView().findViewById(R.id.tvdirham);
        
        tv1.setText(bsePrice);
        // A change and its percent share one view, such as "12.5  ( +0.3% )" once the quotes in
        // the percent have become spaces.
        tv3.setText(bseChange+"  ("+bsecp+")");
        tv4.setText(nsePrice);
        tv6.setText(nseChange+"  ("+nsecp+")");
        tdollar.setText("USD = "+dollarprice+" INR");
        teuro.setText("EUR = "+europrice+" INR");
        tpound.setText("GBP = "+poundprice+" INR");
        tdirham.setText("AED = "+dirhamprice+" INR");
        
        auto1.setText(autoPrice);
        auto2.setText(autoChange+"  ("+autocp+")");
        oil1.setText(oilPrice);
        oil2.setText(oilChange+"  ("+oilcp+")");
        it1.setText(itPrice);
        it2.setText(itChange+"  ("+itcp+")");
        metals1.setText(metalsPrice);
        metals2.setText(metalsChange+"  ("+metalscp+")");
        cg1.setText(cgPrice);
        cg2.setText(cgChange+"  ("+cgcp+")");
        banking1.setText(bankingPrice);
        banking2.setText(bankingChange+"  ("+bankingcp+")");
        realty1.setText(realtyPrice);
        realty2.setText(realtyChange+"  ("+realtycp+")");
        psu1.setText(psuPrice);
        psu2.setText(psuChange+"  ("+psucp+")");
        
        /* Show the up/down arrow for each index */
        
        if (bseupdown==1)
        {
        	bseup.setVisibility(View.VISIBLE);
        }
        else if (bseupdown==2)
        {
        	bsedown.setVisibility(View.VISIBLE);
        }
        if (nseupdown==1)
        {
        	nseup.setVisibility(View.VISIBLE);
        }
        else if (nseupdown==2)
        {
        	nsedown.setVisibility(View.VISIBLE);
        }
       // A change hidden after an earlier unsigned reply shows again unless this one is unsigned too.
       auto2.setVisibility(View.VISIBLE);
       it2.setVisibility(View.VISIBLE);
       metals2.setVisibility(View.VISIBLE);
       cg2.setVisibility(View.VISIBLE);
       banking2.setVisibility(View.VISIBLE);
       psu2.setVisibility(View.VISIBLE);
       // The flags are compared by reference with ==. This matches only because each flag holds
       // one of the same string literals assigned in doInBackground, so any new assignment to a
       // flag must use those literals.
       if (iauto=="1")
       {
    	   autoup.setVisibility(View.VISIBLE);
       }
       else if (iauto=="2")
       {
    	   autodown.setVisibility(View.VISIBLE);
       }
       else
       {
    	   // A sector with no sign keeps neither arrow and hides its change text. For example, a
    	   // flag of "0" hides auto2 until a later signed reply shows it again.
    	   auto2.setVisibility(View.GONE);
       }
       if (ioil=="1")
       {
    	   oilup.setVisibility(View.VISIBLE);
       }
       else if (ioil=="2")
       {
    	   oildown.setVisibility(View.VISIBLE);
       }
       else
       {
    	   oil2.setVisibility(View.GONE);
    	   
       }
       if (iit=="1")
       {
    	   itup.setVisibility(View.VISIBLE);
       }
       else if (iit=="2")
       {
    	   itdown.setVisibility(View.VISIBLE);
       }
       else
       {
    	   it2.setVisibility(View.GONE);
       }
       if (imetals=="1")
       {
    	   metalsup.setVisibility(View.VISIBLE);
       }
       else if (imetals=="2")
       {
    	   metalsdown.setVisibility(View.VISIBLE);
       }
       else
       {
    	   metals2.setVisibility(View.GONE);
       }
       if (icg=="1")
       {
    	   cgup.setVisibility(View.VISIBLE);
       }
       else if (icg=="2")
       {
    	   cgdown.setVisibility(View.VISIBLE);
       }
       else
       {
    	   cg2.setVisibility(View.GONE);
       }
      
       if (ibanking=="1")
       {
    	   bankingup.setVisibility(View.VISIBLE);
    	   
       }
       else if (ibanking=="2")
       {
    	   bankingdown.setVisibility(View.VISIBLE);
    	   
       }
       else
       {
    	   banking2.setVisibility(View.GONE);
       }
       if (irealty=="1")
       {
    	   realtyup.setVisibility(View.VISIBLE);
    	   
       }
       else if (irealty=="2")
       {
    	   realtydown.setVisibility(View.VISIBLE);
    	   
       }
       else
       {
    	   realty2.setVisibility(View.GONE);
    	   
       }
       if (ipsu=="1")
       {
    	   psuup.setVisibility(View.VISIBLE);
       }
       else if (ipsu=="2")
       {
    	   psudown.setVisibility(View.VISIBLE);
       }
       else
       {
    	   psu2.setVisibility(View.GONE);
       }
       
        // The dialog closes only after every view is filled.
        dialog.dismiss();
        
    }
	 /**
	  * An AsyncTask instance can run only once, so each fetch creates a new GetData.
	  */
	 private void startfetch() {
		
		 GetData getData = new GetData();
			getData.execute();
	 }
	
	 
	 
	 /**
	  * Downloads the quotes, splits them into fields and derives the direction flags. The
	  * parameters are unused. The result is true unless opening the URL, reading from it or
	  * parsing the reply fails.
	  */
	 class GetData extends AsyncTask<String, Void, Boolean>{
			@Override
			protected void onPreExecute (){
		
				super.onPreExecute();
			}
			@Override
			protected Boolean doInBackground(String... params) {
				
				// The request URL is the prefix, then the symbol list, then the field list, so the
				// reply has one line per symbol in request order.
				String ur1="http://download.finance.yahoo.com/d/quotes.csv?s=";
				String ur2="&f=nl1c1p2";
				String ur=ur1+symbol+ur2;
				URL url;
				
				try {
					url = new URL(ur);
					
					// The try-with-resources closes the stream even when a later index or number
					// error ends the parse early.
					try (InputStream is = url.openStream()) {
						
						BufferedInputStream bis = new BufferedInputStream(is);
						// The buffer starts at 50 bytes and grows as bytes are appended, so the
						// reply size is not limited here.
						ByteArrayBuffer baf = new ByteArrayBuffer(50);
						              
						int current = 0;
									// Reads one byte at a time until end of stream. The buffered
									// stream keeps this from hitting the network for every byte.
									while ((current = bis.read()) != -1) {
							baf.append((byte) current);
								}
								// Decodes the bytes with the platform default charset.
								stocktxt = new String(baf.toByteArray());
									// Splits on LF with an optional preceding CR, so both line-end
									// styles give the same tokens. A reply with fewer than
									// fourteen lines throws here, and the fetch fails.
									String[] tokens = stocktxt.split("\\r?\\n");
								

									String bse=tokens[0];
									String nse=tokens [1];
									String auto=tokens[2];
									String oil=tokens[3];
									String it=tokens[4];
									String metals=tokens[5];
									String cg=tokens[6];
									String banking=tokens[7];
									String realty=tokens[8];
									String psu=tokens[9];
									String dollar = tokens[10];
									String euro=tokens[11];
									String pound=tokens[12];
									String dirham = tokens[13];
									
									// Each line is split on commas. Field 0 is not read, fields 1
									// to 3 are taken as price, change and percent, and only field
									// 1 is read for the rates.
									String[] tokenbse = bse.split(",");
									String[] tokennse = nse.split(",");
									String[] tokenauto = auto.split(",");
									String[] tokenoil = oil.split(",");
									String[] tokenit = it.split(",");
									String[] tokenmetals = metals.split(",");
									String[] tokencg = cg.split(",");
									String[] tokenbanking = banking.split(",");
									String[] tokenrealty = realty.split(",");
									String[] tokenpsu = psu.split(",");
									String[] tokendollar = dollar.split(",");
									String[] tokeneuro = euro.split(",");
									String[] tokenpound = pound.split(",");
									String[] tokendirham = dirham.split(",");
									
									bsePrice=tokenbse[1];
									bseChange=tokenbse[2];
									bsecp=tokenbse[3];
									nsePrice=tokennse[1];
									nseChange=tokennse[2];
									nsecp=tokennse[3];
									autoPrice=tokenauto[1];
									autoChange=tokenauto[2];
									autocp=tokenauto[3];
									oilPrice=tokenoil[1];
									oilChange=tokenoil[2];
									oilcp=tokenoil[3];
									itPrice=tokenit[1];
									itChange=tokenit[2];
									itcp=tokenit[3];
									metalsPrice=tokenmetals[1];
									metalsChange=tokenmetals[2];
									metalscp=tokenmetals[3];
									cgPrice=tokencg[1];
									cgChange=tokencg[2];
									cgcp=tokencg[3];
									bankingPrice=tokenbanking[1];
									bankingChange=tokenbanking[2];
									bankingcp=tokenbanking[3];
									realtyPrice=tokenrealty[1];
									realtyChange=tokenrealty[2];
									realtycp=tokenrealty[3];
									psuPrice=tokenpsu[1];
									psuChange=tokenpsu[2];
									psucp=tokenpsu[3];
									
								    // Rounds a rate to two decimals in the default locale. For
								    // example, "83.12567" becomes "83.13".
								    dollarprice= String.format("%.2f",Double.parseDouble(tokendollar[1]));
									
									europrice= String.format("%.2f",Double.parseDouble(tokeneuro[1]));
									
									
									poundprice= String.format("%.2f",Double.parseDouble(tokenpound[1]));
									
									
									dirhamprice=String.format("%.2f",Double.parseDouble(tokendirham[1]));
									
									
									/* Strip the sign of each change and remember the direction: 1 = up, 2 = down */
									
									 if (bseChange.charAt(0)=='+')
									 {
										 bseupdown=1;
										 bseChange=bseChange.replace("+", "");
									 }
									 else if (bseChange.charAt(0)=='-')
									 {
										 bseupdown=2;
										 bseChange=bseChange.replace("-", "");
									 }
									 else 
									     bseupdown=1;
									 if (nseChange.charAt(0)=='+')
									 {
										 nseupdown=1;
										 nseChange=nseChange.replace("+", "");
									 }
									 else if (nseChange.charAt(0)=='-')
									 {
										 nseupdown=2;
										 nseChange=nseChange.replace("-", "");
									 }
									 else 
									     nseupdown=1;
									 // Unlike the headline indices, a sector change with no sign
									 // gets "0", which hides its change text in dismissDialog.
									 if (autoChange.charAt(0)=='+')
										 
									 {
										 iauto="1";
										 autoChange=autoChange.replace("+", "");
									 }
									 else if (autoChange.charAt(0)=='-')
									 {
										 iauto="2";
										 autoChange=autoChange.replace("-", "");
									 }
									 else 
										 iauto="0";
									 
									 if (oilChange.charAt(0)=='+')
										 
									 {
										 ioil="1";
										 oilChange=oilChange.replace("+", "");
									 }
									 else if (oilChange.charAt(0)=='-')
									 {
										 ioil="2";
										 oilChange=oilChange.replace("-", "");
									 }
									 else 
										 ioil="0";
									 if (itChange.charAt(0)=='+')
										 
									 {
										 iit="1";
										 itChange=itChange.replace("+", "");
									 }
									 else if (itChange.charAt(0)=='-')
									 {
										 iit="2";
										 itChange=itChange.replace("-", "");
									 }
									 else 
										 iit="0";
									 
									 if (metalsChange.charAt(0)=='+')
										 
									 {
										 imetals="1";
										 metalsChange=metalsChange.replace("+", "");
									 }
									 else if (metalsChange.charAt(0)=='-')
									 {
										 imetals="2";
										 metalsChange=metalsChange.replace("-", "");
									 }
									 else 
										 imetals="0";
									 
									 if (cgChange.charAt(0)=='+')
										 
									 {
										 icg="1";
										 cgChange=cgChange.replace("+", "");
									 }
									 else if (cgChange.charAt(0)=='-')
									 {
										 icg="2";
										 cgChange=cgChange.replace("-", "");
									 }
									 else 
										 icg="0";
									 
									 if (bankingChange.charAt(0)=='+')
										 
									 {
										 ibanking="1";
										 bankingChange=bankingChange.replace("+", "");
									 }
									 else if (bankingChange.charAt(0)=='-')
									 {
										 ibanking="2";
										 bankingChange=bankingChange.replace("-", "");
									 }
									 else 
										 ibanking="0";
									 
									 if (realtyChange.charAt(0)=='+')
										 
									 {
										 irealty="1";
										 realtyChange=realtyChange.replace("+", "");
									 }
									 else if (realtyChange.charAt(0)=='-')
									 {
										 irealty="2";
										 realtyChange=realtyChange.replace("-", "");
									 }
									 else 
										 irealty="0";
	
									 if (psuChange.charAt(0)=='+')
										 
									 {
										 ipsu="1";
										 psuChange=psuChange.replace("+", "");
									 }
									 else if (psuChange.charAt(0)=='-')
									 {
										 ipsu="2";
										 psuChange=psuChange.replace("-", "");
									 }
									 else 
										 ipsu="0";
									
									 
									 /* Replace the quotes around the percent changes */
									 
									 bsecp=bsecp.replace("\"", " ");
									 nsecp=nsecp.replace("\"", " ");
									 autocp=autocp.replace("\"", " ");
									 oilcp=oilcp.replace("\"", " ");
									 itcp=itcp.replace("\"", " ");
									 metalscp=metalscp.replace("\"", " ");
									 cgcp=cgcp.replace("\"", " ");
									 bankingcp=bankingcp.replace("\"", " ");
									 realtycp=realtycp.replace("\"", " ");
									 psucp=psucp.replace("\"", " ");
						}
					catch (IOException | IndexOutOfBoundsException | NumberFormatException e) {
								
						// A short reply, an empty change or a rate that is not a number fails
						// the fetch as a read error does.
						e.printStackTrace();return false;
						}
					}
				
				catch (MalformedURLException e) {
			
					// A badly formed URL fails the fetch in the same way as a read error.
					e.printStackTrace();return false;
				}
				// Reached only when the whole reply was read and parsed without an exception.
				return true;
			}
			@Override
			protected void onPostExecute(Boolean success){

				// This fills the views only while the dialog is still up, and only after a fetch
				// that succeeded. A failed fetch closes the dialog and says so.
				if (isShowing()) {			
				// Both branches run on the UI thread, so touching the views and showing the toast
				// here is allowed.
				if (success) {
				dismissDialog();			
				} else {
					dialog.dismiss();
					Toast.makeText(getActivity(), "Could not fetch data", Toast.LENGTH_LONG).show();
				}
				}
			}
	 
	 }
	 
	 /* ActionBar Code */
	 
	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflator){	
		 	        
		 // Adds the items from the overview menu resource to the action bar.
		 inflator.inflate(R.menu.overview, menu);
		 super.onCreateOptionsMenu(menu, inflator);
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item){
	   
		 boolean retval = true;
		    // Items handled here return true. Any other item goes to the superclass, whose result
		    // is returned.
		    switch(item.getItemId()){
		    
		    case R.id.rateapp:

		    	Intent marketIntent = new Intent(Intent.ACTION_VIEW);
	            // This opens the store listing for this app's package name. It must change if the
	            // package name changes. Without a store app, a toast says so.
	            marketIntent.setData(Uri.parse("market://details?id=com.callenex.stocktest"));
	            try {
	            	startActivity(marketIntent);
	            } catch (ActivityNotFoundException e) {
	            	Toast.makeText(getActivity(), "No app store found", Toast.LENGTH_LONG).show();
	            }
		    	break;
				
			// Opens the About screen without checking the connection, unlike the two buttons.
			case R.id.about:
				
				Intent in3 = new Intent();
				in3.setClass(getActivity(), About.class);
				startActivity(in3);
			
				break;
		   	        
		    default: retval = super.onOptionsItemSelected(item);
		    
		    }
		    return retval;
	 
	 }
}
