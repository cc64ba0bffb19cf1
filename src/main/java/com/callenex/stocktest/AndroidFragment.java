/*
 * Calculates the cost and the net profit or loss of a stock trade from a buy rate, a quantity, a
 * sell rate and a brokerage percentage, for either intraday or delivery mode. onStart looks up the
 * views, loads the stored brokerage rates through NoteHelper when exactly one entry exists, and
 * wires the reset, calculate, tax-row and mode listeners. The calculation keeps its results in
 * fields, so the tax dialog shows the breakdown of the last result. The options menu saves the
 * rates and fills the brokerage field. It depends on the helper, radio group and brokerage field
 * that onStart sets up.
 */
package com.callenex.stocktest;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class AndroidFragment extends SherlockFragment 
{
	/**
	 * Quantity as parsed by the calculate button; whole numbers only.
	 */
	int qty;
	/**
	 * Delivery brokerage rate read from helper.getdeli(); it stays 0.0 until an entry exists.
	 */
	double brockpercent;
	/**
	 * Intraday brokerage rate read from helper.getday().
	 */
	double daybrockpercent;
	/**
	 * This field and those below, through totalturnover, hold the last calculation's results,
	 * which the tax dialog reads; before any calculation they are 0.0.
	 */
	double buyamount,sellamount;
	double buyrate,sellrate;
	double turnovertax;
	double  stt,servicetax,educess,stamp,totaltax;
	double brockerage;
	double net;
	double totalturnover;
	Dialog dialogb,dialogtax;
	EditText edbrock; 
	NoteHelper helper;
	/**
	 * Number of stored brokerage entries from helper.count(). Every branch here tests for exactly
	 * 1, meaning saved rates exist.
	 */
	long count;
	/**
	 * Id of the checked mode button when last read, or -1 when none is checked.
	 */
	int checkedRadioButton;
	RadioGroup radioGroup ;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment's container adds the returned view itself.
		return inflater.inflate(R.layout.calculator, container, false);
    	
    }
    
	
	
	@Override
	public void onStart() {
	      
		 super.onStart();
		 	// Runs on each start, so the helper and all listeners are created again and any
		 	// earlier field values are overwritten.
		 	setHasOptionsMenu(true);
		    helper = new NoteHelper(getActivity());
			count = helper.count();
	         radioGroup = (RadioGroup) getView().findViewById(R.id.radioGroup1);
	        // The mode choice is hidden until a rate entry exists; saving rates or pressing reset
	        // shows it.
	        radioGroup.setVisibility(android.view.View.GONE);
	       
	        if (count == 1) {
	        	radioGroup.setVisibility(android.view.View.VISIBLE);
	        	 
	            brockpercent = helper.getdeli();
	            daybrockpercent = helper.getday();
	         }
	        
			final TableRow trtax =(TableRow) getView().findViewById(R.id.trtax);
			final TableRow trpro =(TableRow) getView().findViewById(R.id.trprofit);
	    	
			final TextView brock =(TextView) getView().findViewById(R.id.tvBrock);
			final TextView vbuy =(TextView) getView().findViewById(R.id.tvbuy);
			final TextView vqty =(TextView) getView().findViewById(R.id.tvqty);
			final TextView vsell =(TextView) getView().findViewById(R.id.tvsell);
			
			// The screen starts in input mode: result labels and result rows are hidden and only
			// the edit fields show.
			vbuy.setVisibility(android.view.View.GONE);
			vqty.setVisibility(android.view.View.GONE);
			vsell.setVisibility(android.view.View.GONE);
			trtax.setVisibility(android.view.View.GONE);
			trpro.setVisibility(android.view.View.GONE);
			brock.setVisibility(android.view.View.GONE);
			
			final EditText edbuy =(EditText) getView().findViewById(R.id.editText1);
			final EditText edqty =(EditText) getView().findViewById(R.id.editText2);
		    final EditText edsell =(EditText) getView().findViewById(R.id.editText3);
		    edbrock =(EditText) getView().findViewById(R.id.edbrock);
		    
		    // Fills the brokerage field with the stored rate for the checked mode; with no entry
		    // or no checked button it is left as is.
		    checkedRadioButton = radioGroup.getCheckedRadioButtonId();
		         switch(checkedRadioButton)
		          {
		            case R.id.radio1:
		            // Intraday Trading Selected 
		            	if(count==1){
		                     edbrock.setText(""+daybrockpercent);
		                 }
		              
		               break;
		              
		            case R.id.radio2:
		            	if(count==1){
		                    edbrock.setText(""+brockpercent);
		                 }
		             // Delivered Based 
		              break;
		          }
		           
			
			final TextView tv =(TextView) getView().findViewById(R.id.textView6);
			final TextView tax = (TextView) getView().findViewById(R.id.tvTotalTax);
			final TextView profit = (TextView) getView().findViewById(R.id.tvProfit);
			
			Button btnReset = (Button) getView().findViewById(R.id.btnRst);
			Button btnCalc = (Button) getView().findViewById(R.id.btnCalc);
			
			
			
	        btnReset.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{
				
				// Reset always returns to input mode, showing the mode choice even when no rates
				// are stored.
				radioGroup.setVisibility(android.view.View.VISIBLE);
				
				edbuy.setVisibility(android.view.View.VISIBLE);
				edqty.setVisibility(android.view.View.VISIBLE);
				edsell.setVisibility(android.view.View.VISIBLE);
				
				vbuy.setVisibility(android.view.View.GONE);
				vqty.setVisibility(android.view.View.GONE);
				vsell.setVisibility(android.view.View.GONE);
				
				edbuy.setText("");
				edqty.setText("");
				edsell.setText("");
				
				trtax.setVisibility(android.view.View.GONE);
				trpro.setVisibility(android.view.View.GONE);
				brock.setVisibility(android.view.View.GONE);
				edbrock.setVisibility(android.view.View.VISIBLE);
				
				// Refills the brokerage field from the rates already loaded, discarding any value
				// typed in by hand.
				checkedRadioButton = radioGroup.getCheckedRadioButtonId();
			          switch(checkedRadioButton)
			          {
			            case R.id.radio1:
			            // Intraday Trading Selected 
			               
			               if(count==1){
			                     edbrock.setText(""+daybrockpercent);
			                 }
			               break;
			              
			            case R.id.radio2:
			            	if(count==1){
			                    edbrock.setText(""+brockpercent);
			                 }
			             // Delivered Based 
			              break;
			          }
			
			}	
		});
   
        btnCalc.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) 
			{
				// All four fields must be non-empty; otherwise only the toast at the end shows.
				if(!edbuy.getText().toString().equals("") && !edqty.getText().toString().equals("") && !edsell.getText().toString().equals("") && !edbrock.getText().toString().equals(""))
				{
				String sbuyrate = edbuy.getText().toString();
				String sqty = edqty.getText().toString();
				String ssellrate = edsell.getText().toString();
				// bp is a percentage of turnover, so 0.05 means 0.05%. A number that does not parse,
				// such as a lone "." or a fractional quantity, only shows a toast, as an empty field does.
				double bp;
				try {
					bp = Double.parseDouble(edbrock.getText().toString());
					buyrate = Double.parseDouble(sbuyrate);
					// parseInt rejects "10.5", so a fractional quantity is treated as invalid
					// input.
					qty = Integer.parseInt(sqty);
					sellrate = Double.parseDouble(ssellrate);
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), "Enter valid numbers", Toast.LENGTH_LONG).show();
					return;
				}
				// Switches to result mode: the typed values are copied into the labels and the
				// edit fields are hidden until reset.
				radioGroup.setVisibility(android.view.View.GONE);
				edbuy.setVisibility(android.view.View.GONE);
				edqty.setVisibility(android.view.View.GONE);
				edsell.setVisibility(android.view.View.GONE);
				
				vbuy.setText(sbuyrate);
				vqty.setText(sqty);
				vsell.setText(ssellrate);
				
				vbuy.setVisibility(android.view.View.VISIBLE);
				vqty.setVisibility(android.view.View.VISIBLE);
				vsell.setVisibility(android.view.View.VISIBLE);
				brock.setVisibility(android.view.View.VISIBLE);
				edbrock.setVisibility(android.view.View.GONE);
				
				
				trtax.setVisibility(android.view.View.VISIBLE);
				trpro.setVisibility(android.view.View.VISIBLE);
				
				 checkedRadioButton = radioGroup.getCheckedRadioButtonId();
		          
		          // If neither button is checked, getCheckedRadioButtonId returns -1 and no case
		          // matches. The results then keep the previous calculation's values.
		          switch(checkedRadioButton)
		          {
		            case R.id.radio1:
		            // Intraday Trading Selected 
		               
		               buyamount = buyrate * qty;
		               sellamount = sellrate * qty;
		               totalturnover = buyamount + sellamount;
		               brockerage = (totalturnover * bp)/(100);
		               // Service tax is charged on the brokerage, and education cess in turn on
		               // the service tax.
		               servicetax = (brockerage * 12)/(100);
		               educess= (servicetax * 3) / (100);
		               // Intraday STT is 0.025% of the sell amount only.
		               stt = (sellamount * 0.025) / 100;
		               stamp = (totalturnover * 0.0045)/(100);				
		               turnovertax = (totalturnover * 0.00335)/(100);		
		               totaltax = turnovertax + servicetax + educess + stt + stamp;
		               net = sellamount - buyamount - totaltax - brockerage;
		               break;
		              
		               
		               
		               
		               
		              
		            case R.id.radio2:
		            	
		               
		               buyamount = buyrate * qty;
		               sellamount = sellrate * qty;
		               totalturnover = buyamount + sellamount;
		               brockerage = (totalturnover * bp)/(100);
		               servicetax = (brockerage * 12)/(100);
		               educess= (servicetax * 3) / (100);
		               // Delivery STT is 0.125% of the whole turnover, so the example above gives
		               // 2.625 instead of 0.275. The other terms match the intraday case.
		               stt = (totalturnover * 0.125) / 100;
		               stamp = (totalturnover * 0.0045)/(100);				
		               turnovertax = (totalturnover * 0.00335)/(100);		
		               totaltax = turnovertax + servicetax + educess + stt + stamp;
		               net = sellamount - buyamount - totaltax - brockerage;
		               break;
		          }
		          
		          // When net is exactly 0 neither branch runs, and the label keeps its earlier
		          // text.
		          if(net < 0){
		        	  
		        	  tv.setText("Net Loss");
		          }

		          if(net > 0){
		        	  
		        	  tv.setText("Net Profit");
		          }
		          // %.2f rounds to two decimals using the default locale, so the decimal separator
		          // follows the device settings.
		          brock.setText(String.format("%.2f", brockerage));
				  tax.setText(String.format("%.2f", totaltax));
				  profit.setText(String.format("%.2f", net));
			
				}else{
					
					Toast.makeText(getActivity(), "Enter all fields", Toast.LENGTH_LONG).show();
				}
				
			}

        });
        
        // Tapping the total-tax row opens the breakdown of the last result.
        trtax.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) 
			{
				// A new dialog is built on each tap, so it always shows the current field values.
				dialogtax = new Dialog(getActivity());
				dialogtax.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Sets the dialog window's size in pixels before the content is attached.
				dialogtax.getWindow().setLayout(200, 0);
				dialogtax.setContentView(R.layout.totaltax);
				
				TextView totald =(TextView) dialogtax.findViewById(R.id.total);
				TextView sttd =(TextView) dialogtax.findViewById(R.id.stt);
				TextView stampd =(TextView) dialogtax.findViewById(R.id.stampduty);
				TextView turnoverd =(TextView) dialogtax.findViewById(R.id.turnovettax);
				TextView educessd =(TextView) dialogtax.findViewById(R.id.educess);
				TextView serviced =(TextView) dialogtax.findViewById(R.id.servicetax);
				
				// The figures come from the last successful calculation. If inputs were rejected,
				// the previous result is shown.
				totald.setText(String.format("%.2f", totaltax));
				sttd.setText(String.format("%.2f", stt));
				turnoverd.setText(String.format("%.2f", turnovertax));
				educessd.setText(String.format("%.2f", educess));
				serviced.setText(String.format("%.2f", servicetax));
				stampd.setText(String.format("%.2f", stamp));
				
			
				
				
				
				dialogtax.show();
			
			}

        });
        
       
        // On each mode change the entry count and both rates are read again from the helper, so
        // rates saved through the menu are picked up.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(RadioGroup group, int checkedId)
          {
          
          
          checkedRadioButton = radioGroup.getCheckedRadioButtonId();
          count=helper.count();
          if(count==1){
          brockpercent = helper.getdeli();
          daybrockpercent = helper.getday();
          }

          switch(checkedRadioButton)
          {
            case R.id.radio1:
            // Intraday Trading Selected 
               if(count==1){
                            edbrock.setText(""+daybrockpercent);
                           }
               break;
              
            case R.id.radio2:
            	if(count==1){
                    edbrock.setText(""+brockpercent);
                 }
             // Delivered Based 
              break;
          }


          }
          });
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
           // Inflate the menu; this adds items to the action bar if it is present.
           inflator.inflate(R.menu.activity_main, menu);
           // The super call lets the parent fragment add its own items after this menu is
           // inflated.
           super.onCreateOptionsMenu(menu, inflator);
}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
 
       // Handle item selection
       switch (item.getItemId()) 
       { 
       
       case R.id.brock:
    	   
    	    // Builds the dialog that stores the intraday and delivery brokerage rates.
    	    dialogb = new Dialog(getActivity());

			dialogb.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogb.getWindow().setLayout(200, 0);
			dialogb.setContentView(R.layout.setbrock);
			final EditText edday =(EditText) dialogb.findViewById(R.id.editText1);
  		    final EditText eddeli =(EditText) dialogb.findViewById(R.id.editText2);
  		    
  		    // The fields are not changed here. The stored rates appear only as hints, and the
  		    // inputs start empty.
  		    if(count==1){
	  		    edday.setHint(""+helper.getday());
	  		    eddeli.setHint(""+helper.getdeli());
  		     }   		    
		    
			Button btnCancel = (Button) dialogb.findViewById(R.id.button1);
			Button btnSave = (Button) dialogb.findViewById(R.id.button2);
			
			btnCancel.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) 
				{
					dialogb.dismiss();
				
				}
			});
			
			btnSave.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) 
				{
					
					// Both fields must be non-empty. The strings are handed to the helper as
					// typed, with no check that they parse as numbers.
					if(!edday.getText().toString().equals("") && !eddeli.getText().toString().equals("")){
					String day=edday.getText().toString();
					String deli=eddeli.getText().toString();
					
					// Saving makes the mode choice visible, since rates now exist.
					radioGroup.setVisibility(android.view.View.VISIBLE);
					
					// Uses the count from the last onStart, mode change or save. With count 1 the
					// existing entry keyed "1" is updated. Otherwise a new entry is inserted.
					if(count==1){
						
						
				  		    // Rereading both rates right after the update keeps the fields equal
				  		    // to what the helper stores.
				  		    helper.updateBrockerage("1", day, deli);
				  		    brockpercent = helper.getdeli();
				            daybrockpercent = helper.getday();
				            // Uses the mode id from the last read; with none checked the brokerage
				            // field is left unchanged.
				            switch(checkedRadioButton)
				          {
				            case R.id.radio1:
				            	edbrock.setText(""+day);
				            	break;
				            case R.id.radio2:
				            	edbrock.setText(""+deli);
				            	break;
				          }
				  		   dialogb.dismiss();
					}else{
						
			  		    // After inserting, count is read again so that the next save goes through
			  		    // the update branch rather than adding another entry.
			  		    helper.insertbrock(day,deli);
			  		    count = helper.count();
			  		  brockpercent = helper.getdeli();
			          daybrockpercent = helper.getday(); 
			          switch(checkedRadioButton)
			          {
			            case R.id.radio1:
			            	edbrock.setText(""+day);
			            	break;
			            case R.id.radio2:
			            	edbrock.setText(""+deli);
			            	break;
			          }
			  		   
			  		   dialogb.dismiss();
					}		
					
				
					}else{
						Toast.makeText(getActivity(), "Enter all fields", Toast.LENGTH_LONG).show();
					}
				}
			});
			dialogb.show();
			return true;
		
		// Opens the store listing for this app.
		case R.id.rateapp:
		
      	  Intent rate = new Intent(Intent.ACTION_VIEW);
            // Opens this package's listing through the market scheme, which a store app on the
            // device handles; without one, a toast says so.
            Uri uri = Uri.parse("market://details?id="
                    + "com.callenex.stocktest");
            rate.setData(uri);
            try {
            	// Without an app for the market scheme, startActivity throws
            	// ActivityNotFoundException, which the toast below reports.
            	startActivity(rate);
            } catch (ActivityNotFoundException e) {
            	Toast.makeText(getActivity(), "No app store found", Toast.LENGTH_LONG).show();
            }
            return true;
		
       case R.id.about:
    	   
    	   // Explicit intent naming the About activity, so no intent resolution is involved.
    	   Intent about = new Intent();
    		about.setClass(getActivity(), About.class);
    		startActivity(about);
            return true;
           // Unhandled items go to the superclass, which reports them as not consumed.
           default:
           return super.onOptionsItemSelected(item);
       }
	}
}
