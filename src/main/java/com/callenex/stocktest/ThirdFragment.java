/*
 * Shows a stock watchlist and single quotes for company names typed into an autocomplete box.
 * onStart wires the box, filled with names from DbHelper, to two buttons that share one click
 * handler: it maps the name to a symbol, then either runs GetData to fetch a short CSV quote and
 * store it through NoteHelper, or runs GetQuote to fetch a longer one into a popup dialog. Each
 * task parses its reply on a background thread into fields of the fragment. Its onPostExecute then
 * hands those fields to dismissDialog or dismissDialogQ on the UI thread. NoteAdapter and
 * NoteHolder draw the stored rows, and the options menu opens a store page or an About screen.
 */
package com.callenex.stocktest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class ThirdFragment extends SherlockFragment {
	
	/**
	 * Set by the click handler from the typed name before a task starts, then read by GetData and
	 * by dismissDialog when the row is stored.
	 */
	String stockName,symbol;
	/**
	 * Written by GetData on its background thread and read by dismissDialog on the UI thread;
	 * updown holds "1" or "2" as a string for the stored row.
	 */
	String stockPrice,change,percent,updown;
	String qstockName,qsymbol;
	/**
	 * Filled by GetQuote from tokens 1 to 9 of the quote reply and shown by dismissDialogQ.
	 */
	String qstockPrice,qchange,qpercent,qtodayshigh,qtodayslow,qyearhigh,qyearlow,qvolume,qdividentp;
	/**
	 * Arrow choice for the popup: 1 up, 2 down, 0 none; every successful quote reassigns it, so an
	 * older value never carries over.
	 */
	int qupddown;
	AutoCompleteTextView editNote;
	String noteId;
	NoteHelper helper = null;
	NoteAdapter adapter = null;
	DbHelper newhelper=null;
	DbHelper myDbHelper;
	/**
	 * dialog guards GetData and dialog1 guards GetQuote; each must exist before its task runs,
	 * since the task's onPostExecute calls isShowing on it.
	 */
	ProgressDialog dialog,dialog1;
	String[] companies;
	Cursor dataset_cursor=null;
	ListView list;
	ArrayAdapter<String> adapter1;
	DbHelper oldhelper;
	Cursor dataset_cursor1=null;
	
	ImageView up,down;
	LinearLayout ol,l1,l2,l3;
	String indexname=null;
	Context appcontext;
	Bundle savedinstancestate;
	Typeface face;
	TextView title,tv1,tv2;
	TextView tvprice,tvchange,tvday,tvyear,tvvol,tvdivi;
	Dialog dialogopt,dialogQuote;
	ViewPager myPager;
	int test=2;
    long count;
    boolean flag;
    /** Splits a CSV reply on its commas, but not on one inside a quoted field such as the name. */
    static final String FIELDS=",(?=([^\"]*\"[^\"]*\")*[^\"]*$)";
	
	@Override
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment's container adds the returned view itself.
		return(inflater.inflate(R.layout.third, container, false));
	}
	@Override
	public void onStart() {
		super.onStart();	
		// Without this call the host never asks onCreateOptionsMenu for this fragment's items.
		setHasOptionsMenu(true);
		myDbHelper=new DbHelper(getActivity());
		// Companies fill the autocomplete only when the database is present; otherwise the box
		// offers no suggestions.
		boolean dbExists=myDbHelper.checkDataBase();
		editNote=(AutoCompleteTextView)getView().findViewById(R.id.editText1);
		if(dbExists)
		{ companies=myDbHelper.getAllCompanies();
		adapter1=new ArrayAdapter<String>(getActivity(),R.layout.list_xml,companies);
        editNote.setAdapter(adapter1);
        }
		// The watchlist: every stored quote, listed again on each start.
		helper=new NoteHelper(getActivity());
		dataset_cursor=helper.getAll();
		adapter=new NoteAdapter(dataset_cursor);
		list=(ListView)getView().findViewById(R.id.list);
		list.setAdapter(adapter);
		
		Button btn=(Button)getView().findViewById(R.id.button2);
		Button add=(Button)getView().findViewById(R.id.button1);
		// One listener serves both buttons; v.getId() picks the action only after the shared
		// lookup and connectivity checks pass.
		View.OnClickListener fetch=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidekeyboard(getActivity());
				// The name is read before the box is cleared, so the lookup and the popup title
				// both use what was typed.
				stockName=editNote.getText().toString();
				symbol=myDbHelper.getSymbol(stockName);
				editNote.setText("");
				// A null symbol from getSymbol stops here with a toast, and nothing is fetched.
				if(symbol!=null)
				{
					if(AppStatus.getInstance(getActivity()).isOnline(getActivity()))
					{
					// Add (button1) stores the quote in the watchlist instead of showing it.
					if(v.getId()==R.id.button1)
					{
						initializeDialog("Fetching Data....");
						// The progress dialog is shown first so that GetData's onPostExecute finds
						// it showing.
						startfetch();
						return;
					}
				    // GetQuote reads tokens 1 through 9 of the reply to this URL, so the request
				    // must yield at least ten comma-separated fields.
				    final String url="http://download.finance.yahoo.com/d/quotes.csv?s="+symbol+"&f=nl1c1p2hgkjvd";
					initializeDialogQ("Fetching Data....");
					startfetchQ(url);
						// Building the popup after the task starts is still in time: onPostExecute
						// runs on this same UI thread, so it cannot run before this handler
						// returns and the views below are assigned.
						dialogQuote=new Dialog(getActivity());
						dialogQuote.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogQuote.getWindow().setLayout(200, 0);
						dialogQuote.setContentView(R.layout.quote);
						TextView tvname=(TextView)dialogQuote.findViewById(R.id.stockName);
						up=(ImageView)dialogQuote.findViewById(R.id.ivup);
						down=(ImageView)dialogQuote.findViewById(R.id.ivdown);
						// Both arrows start hidden, and dismissDialogQ reveals at most one of
						// them.
						up.setVisibility(View.GONE);
						down.setVisibility(View.GONE);
						tvprice=(TextView)dialogQuote.findViewById(R.id.textView1);
						tvchange=(TextView)dialogQuote.findViewById(R.id.textView2);
						tvday=(TextView)dialogQuote.findViewById(R.id.tvdayshighlow);
						tvyear=(TextView)dialogQuote.findViewById(R.id.tvyearshighlow);
						tvvol=(TextView)dialogQuote.findViewById(R.id.tvtradevolume);
						tvdivi=(TextView)dialogQuote.findViewById(R.id.tvdivident);
						
						tvname.setText(stockName);
						
						dialogQuote.show();
				
					}
					else
						Toast.makeText(getActivity(),"Not Connected to Internet", Toast.LENGTH_LONG).show();
				}
				else{
					
					Toast.makeText(getActivity(),"Invalid Stock Name! Please select from drop down list", Toast.LENGTH_LONG).show();
				}
					
			}
		};
		btn.setOnClickListener(fetch);
		add.setOnClickListener(fetch);
		AdView ad=(AdView)getView().findViewById(R.id.ad);
		ad.loadAd(new AdRequest());
	}
	
	/**
	 * Uses editNote's window token, so it can only run after onStart has found the text box.
	 */
	public void hidekeyboard(Context c)
	{ InputMethodManager mgr= (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);	
	mgr.hideSoftInputFromWindow(editNote.getWindowToken(), 0);
	}
	
	private void initializeDialog(String msg){
		// The trailing true makes the spinner indeterminate, since the length of the reply is not
		// known in advance.
		dialog=ProgressDialog.show(getActivity(), "", msg, true);
		dialog.show();
		
	}
	private void initializeDialogQ(String msg){
		dialog1=ProgressDialog.show(getActivity(), "", msg, true);
		dialog1.show();
	}
	
public void dismissDialog(){
	// Stores the values GetData parsed, then swaps in a fresh cursor and adapter so the new row
	// appears in the list.
	helper.insert(stockName,stockPrice, symbol, change, percent,updown);
	dataset_cursor.requery();
	editNote.setText("");
	dataset_cursor=helper.getAll();
	adapter=new NoteAdapter(dataset_cursor);
    list.setAdapter(adapter);
	dialog.dismiss();
}

public void dismissDialogQ(){
	
	// Example: change "0.42" and percent " -0.42% ", as GetQuote leaves them, show as "0.42 (
	// -0.42% ) ".
	tvprice.setText(qstockPrice);
	tvchange.setText(qchange+" ("+qpercent+") ");
	tvday.setText(qtodayshigh+" - "+qtodayslow);
	tvyear.setText(qyearhigh+" - "+qyearlow);
	tvvol.setText(qvolume);
	tvdivi.setText(qdividentp);
	// Any value other than 1 or 2 leaves both arrows hidden.
	if(qupddown==1)
		up.setVisibility(View.VISIBLE);
	else if(qupddown==2)
		down.setVisibility(View.VISIBLE);
	
	dialog1.dismiss();
}

public boolean isShowing(){
	// Reads the dialog field, so initializeDialog must have run first.
	return dialog.isShowing();
}
public boolean isShowingQ(){
	return dialog1.isShowing();
}	

	private void startfetch(){
		
		GetData getData=new GetData();
		getData.execute();
	}
	private void startfetchQ(String url){
		
		GetQuote getquote=new GetQuote();
		getquote.execute(url);
	}
	/**
	 * Ignores its varargs; the symbol comes from the fragment field set by the click handler.
	 */
	class GetData extends AsyncTask<String,Void,Boolean>{
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
		}
		@Override
		protected Boolean doInBackground(String...args){
			String ur1="http://download.finance.yahoo.com/d/quotes.csv?s=";
			String ur2="&f=nl1c1p2";
			String ur=ur1+symbol+ur2;
			
			 URL url;
			try {
				url = new URL(ur);
				 /* Open a connection to that URL. */
				 try(InputStream inputStream=url.openStream()){
				    
				    BufferedInputStream bis=new BufferedInputStream(inputStream);
				    ByteArrayBuffer baf=new ByteArrayBuffer(50);
				    int current=0;
				    // Reads one byte at a time into a buffer that starts at 50 bytes and grows as
				    // needed; the bytes become a String in the platform's default charset.
				    while((current=bis.read())!=-1)
				    {
				    	baf.append((byte)current);
				    	
				    }
				    
                 // CSV fields: name, price, change, percent change
                 String wholeread=new String(baf.toByteArray());
                 // Example: "\"Acme, Inc.\",12.50,+0.30,\"+2.46%\"" splits into four tokens,
                 // because the comma inside the quotes has an odd number of quotes after it and so
                 // fails the lookahead.
                 String[] tokens=wholeread.split(FIELDS);
                 stockPrice=tokens[1];
                 change=tokens[2];
                 percent=tokens[3];
                 // The sign sets updown: "1" for a plus or for no sign, "2" for a minus.
                 // String.replace removes every such character, not only the first.
                 if(change.charAt(0)=='+')
                	{ updown="1";
                	   change=change.replace("+", ""); }
                 else if(change.charAt(0)=='-')
                	 {updown="2";
                	  change=change.replace("-", "");  }
                 else
                	 updown="1";
                 // Quotes become spaces, so "\"+2.46%\"" is stored as " +2.46% ".
                 percent=percent.replace("\"", " ");
				    
				    return true;
				 }
				    
				 catch(IOException | IndexOutOfBoundsException e)
				    {
				    	// A short reply or an empty change fails the fetch as a read error does.
				    	e.printStackTrace();
				    	return false;
				    }
					 
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				return false;
			}
			
		}
		@Override
		protected void onPostExecute(Boolean success){
		
			// Results are applied only while the progress dialog is still showing, and only
			// after a fetch that succeeded. A failed fetch stores nothing and says so.
			if(isShowing()){
				
			if(success)
			dismissDialog();
			else{
				dialog.dismiss();
				Toast.makeText(getActivity(),"Could not fetch data", Toast.LENGTH_LONG).show();
			}
			}	
		}
	}
	
	/**
	 * Takes the full URL as its single argument and writes only the q-prefixed fields.
	 */
	class GetQuote extends AsyncTask<String,Void,Boolean>{
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
		}
		@Override
		protected Boolean doInBackground(String...args){
		
			 URL url;
			try {
				url = new URL(args[0]);
				
				 /* Open a connection to that URL. */
				 try(InputStream inputStream=url.openStream()){
				    
				    BufferedInputStream bis=new BufferedInputStream(inputStream);
				    ByteArrayBuffer baf=new ByteArrayBuffer(50);
				    int current=0;
				    while((current=bis.read())!=-1)
				    {
				    	baf.append((byte)current);
				    	
				    }
				    
                 String wholeread=new String(baf.toByteArray());
                 String[] tokens=wholeread.split(FIELDS);
                 // Token 0, the name, is not read, because the popup title already shows the typed
                 // name.
                 qstockPrice=tokens[1];
                 qchange=tokens[2];
                 qpercent=tokens[3];
                 qtodayshigh=tokens[4];
                 qtodayslow=tokens[5];
                 qyearhigh=tokens[6];
                 qyearlow=tokens[7];
                 qvolume=tokens[8];
                 qdividentp=tokens[9];
                 // A leading sign sets the arrow (1 up, 2 down) and is then stripped, so "-0.42"
                 // is shown as "0.42" with the down arrow. With no sign, qupddown is 0 and no
                 // arrow shows.
                 if(qchange.charAt(0)=='+')
                	{ qupddown=1;
                	   qchange=qchange.replace("+", ""); }
                 else if(qchange.charAt(0)=='-')
                	 {qupddown=2;
                	  qchange=qchange.replace("-", "");  }
                 else
                	 qupddown=0;
                   
                 qpercent=qpercent.replace("\"", " ");
				    
				    return true;
				 }
				    
				 catch(IOException | IndexOutOfBoundsException e)
				    {
				    	// A short reply or an empty change fails the fetch as a read error does.
				    	e.printStackTrace();
				    	return false;
				    }
					 
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				return false;
			}
			
		}
		@Override
		protected void onPostExecute(Boolean success){
		
			// As in GetData, the quote views are filled only while their progress dialog is still
			// up, and a failed fetch closes the quote and says so.
			if(isShowingQ()){
				
			if(success)
			dismissDialogQ();
			else{
				dialog1.dismiss();
				// The quote popup closes along with the spinner, so an empty quote is not left on
				// screen.
				dialogQuote.dismiss();
				Toast.makeText(getActivity(),"Could not fetch data", Toast.LENGTH_LONG).show();
			}
			}	
		}
	}
	
	/**
	 * Looks up the row's views once, so bindView need not search the layout on each scroll.
	 */
	static class NoteHolder{
		private TextView noteText=null;
		private TextView noteText1=null;
		private TextView noteText2=null;
		private ImageView ivup=null;
		private ImageView ivdown=null;
		
		NoteHolder(View row)
		{
			noteText=(TextView)row.findViewById(R.id.noteText);
			noteText1=(TextView)row.findViewById(R.id.noteText1);
			noteText2=(TextView)row.findViewById(R.id.noteText2);
			ivup=(ImageView)row.findViewById(R.id.ivup);
			ivdown=(ImageView)row.findViewById(R.id.ivdown);
			
		}
		
		/**
		 * The stored indicator must parse as an integer, since parseInt throws on anything else.
		 * Values 1 and 2 both set the image on ivup, and ivdown stays as the layout defines it.
		 */
		void populateFrom(Cursor c,NoteHelper helper)
		{
			noteText.setText(helper.getName(c));
			noteText1.setText(helper.getAmount(c));
			noteText2.setText(helper.getChange(c));
			String ind=helper.getIndicator(c);
			int indi=Integer.parseInt(ind);
			if(indi==1)
				ivup.setImageResource(R.drawable.up);
			else if(indi==2)
				ivup.setImageResource(R.drawable.down);
					
			
		}
	}
	
	/**
	 * Rows are drawn straight from the cursor passed in; dismissDialog builds a new adapter rather
	 * than changing this one's cursor.
	 */
	class NoteAdapter extends CursorAdapter{
		public NoteAdapter(Cursor c)
		{
			super(getActivity(),c);
			
		}
		
		@Override
		public void bindView(View row,Context ctxt,Cursor c)
		{
			// The holder was attached in newView, which the adapter calls before the first bind of
			// each new row.
			NoteHolder holder=(NoteHolder)row.getTag();
			
			holder.populateFrom(c,helper);
			
			
		}
		
		@Override
		public View newView(Context ctxt,Cursor c,ViewGroup parent)
		{
			// Inflates row1 without attaching it, because the list adds the returned row to
			// parent.
			LayoutInflater inflater=getLayoutInflater(getArguments());
			View row=inflater.inflate(R.layout.row1,parent,false);
			
			NoteHolder holder = new NoteHolder(row);
			
			
			row.setTag(holder);
			
			return(row);
			
		}
		
	}
	
	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflator)
	 {
		 // Adds the overview menu's items to those the activity and other fragments have already
		 // placed.
		 inflator.inflate(R.menu.overview, menu);
		 super.onCreateOptionsMenu(menu, inflator);
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item)
	 {
		 switch(item.getItemId())
		 {
		 
		 case R.id.rateapp:
			 Intent in=new Intent(Intent.ACTION_VIEW);
			 // An installed store app handles the market scheme; if none is installed,
			 // startActivity throws and the toast below shows instead.
			 in.setData(Uri.parse("market://details?id=com.callenex.stocktest"));
			 try{
				 startActivity(in);
			 }catch(ActivityNotFoundException e){
				 Toast.makeText(getActivity(),"No app store found", Toast.LENGTH_LONG).show();
			 }
			 break;
			 
		 case R.id.about:
			 Intent in2=new Intent();
			 in2.setClass(getActivity(),About.class);
			 startActivity(in2);
			 break;
			 
			 
			 default:
				 // Other items go to the base class, whose own result is returned instead of true.
				 return super.onOptionsItemSelected(item);
		 }
		 
		 // Returning true marks the rate and about items as handled.
		 return true;
	 }
	
}
