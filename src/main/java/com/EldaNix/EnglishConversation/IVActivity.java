/*
 * Shows the irregular-verb list read from the database and narrows it as the user types. onCreate
 * creates the shared DBHelper, loads the full list once into data and binds it, then hooks the
 * search box so every edit rebuilds the adapter from filterData; clear_click empties the box and
 * rebinds the full list. A banner ad is built in code, and its pause, resume and destroy calls
 * follow the activity lifecycle.
 */
package com.EldaNix.EnglishConversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class IVActivity extends Activity {
	private ListView lstList;
	private EditText txtSearch;
	/**
	 * Full verb list loaded once in onCreate; filtering builds new lists and leaves this one
	 * intact.
	 */
	private ArrayList<IrregularVerb> data;
	private boolean mFavorite;
    private AdView adView;  
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_iv);
		
		lstList = (ListView) findViewById(R.id.lstList);
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		
		// create a new data helper instance
		General.createDBHelper(IVActivity.this);
		
		//read data from db
		this.data = General.dbHelper.getIVList();
		
		// load data into list view
		loadData(false);

		//setup search text box
		this.txtSearch.addTextChangedListener(new SearchTextWatcher());
		
		loadAd();
	}
	
	class SearchTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// Fires after every edit, including the setText("") from clear_click.
			loadData(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}
	
	private void loadData(boolean filter){
		// The filtered path swallows any exception and leaves the previous adapter in place.
		if (filter){
			try {
				lstList.setAdapter(new IVAdapter(IVActivity.this, R.layout.row_iv, filterData(txtSearch.getText().toString()) ));
			} catch (Exception e) {
			}
		}
		else { 
			lstList.setAdapter(new IVAdapter(IVActivity.this, R.layout.row_iv, data ));
		}
	}
	
	/**
	 * Case-insensitive substring match on the base form only: "GO" keeps "go" and "undergo". Blank
	 * or whitespace-only input returns the same data list, not a copy.
	 */
	private ArrayList<IrregularVerb> filterData(String Search){
		if (Search.trim().equals("")){
			return this.data;
		}
		else{
			ArrayList<IrregularVerb> results = new ArrayList<IrregularVerb>();
			
			for (IrregularVerb i: data){
				if (i.BaseForm.toLowerCase().contains(Search.toLowerCase())){
					results.add(i);
				}
			}
			return results;
		}
	}
	
	private class IVAdapter extends ArrayAdapter<IrregularVerb> {

		private ArrayList<IrregularVerb> items;

		public IVAdapter(Context context, int textViewResourceId,
				ArrayList<IrregularVerb> items) {
			super(context, textViewResourceId, items);
			// Keeps its own reference so getView reads rows from exactly the list passed in.
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses recycled row views and inflates only when none is given.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_iv, null);
			}

			IrregularVerb item = items.get(position);
			// A null item leaves a recycled row showing its previous text.
			if (item != null) {
				TextView topText = (TextView) v
						.findViewById(R.id.toptext);
				topText.setText(item.BaseForm);

				TextView bottomText = (TextView) v
						.findViewById(R.id.bottomtext);
				// Html.fromHtml renders the blue labels and italic definition built by getInfo.
				bottomText.setText(Html.fromHtml(getInfo(item)));
			}

			return v;
		}
	}
	
	private String getInfo(IrregularVerb item){
		// Field values go straight into the markup, one labelled line per verb form, ending with
		// the definition.
		String html="Past Simple: <font color='Blue'>" + item.PastSimple + "</font><br />";
		html += "Past Participle: <font color='Blue'>" + item.PastPart + "</font><br />";
		html += "3rd Person Singular: <font color='Blue'>" + item.Person3rd + "</font><br />";
		html += "Present Participle/Gerund: <font color='Blue'>" + item.Gerund + "</font><br />";
		html += "<b><i>Definition:</i></b> <i>" + item.Definition + "</i>";
		
		//break line HTML code is <br />
		
		return html;
	}
	
	@Override
	public void onBackPressed() {
			// Back starts MainActivity through returnMain_Click instead of the default finish.
			this.returnMain_Click(null);
	}	
	
	public void returnMain_Click(View v){
		Intent i = new Intent(IVActivity.this, MainActivity.class);
		startActivity(i);
	}	
	
	public void clear_click(View v){
		this.txtSearch.setText("");
		loadData(false);
	}
	
	/* ADS */
	private void loadAd(){
		LinearLayout LL = (LinearLayout)findViewById(R.id.adViewContainerMain);
		// The banner is created in code and added to the layout container before the request is
		// sent.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_IV_AD_UNIT_ID");
		adView.setAdListener(new AdViewListener());
		adView.setVisibility(View.VISIBLE);
		LL.addView(adView);	
		AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}
	
	@Override
	public void onResume(){
		super.onResume();
        if(adView != null){
            adView.resume();
        }		
	}
	
	@Override
	public void onPause(){
        // The ad is paused before super.onPause, and below it is destroyed before super.onDestroy.
        if(adView != null){
            adView.pause();
        }		
        super.onPause();
	}
	
	@Override
	public void onDestroy(){
        if(adView != null){
            adView.destroy();
        }		
        super.onDestroy();
	}
	
	class AdViewListener extends AdListener{
		@Override
		public void onAdLoaded() {
			adView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			// A failed load hides the banner so it takes no space.
			adView.setVisibility(View.GONE);
		}
	}	
}
