/*
 * Lists favorite idioms loaded off the UI thread, filters them by name as the user types, and
 * opens DetailActivity on a tap. onCreate creates the shared DBHelper, attaches the search watcher
 * and starts InitIdiomsTask. The task shows a blocking progress dialog, reads the Favorite extra
 * in the background and fills data from the database only when it equals 1, then on the UI thread
 * dismisses the dialog and binds data. A failure in the background step cancels the task, so
 * onCancelled shows an error toast instead of binding the list.
 */
package com.EldaNix.EnglishConversation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class IdiomSearchActivity extends Activity {
	private TextView txtSearch;
	private ArrayList<FullIdiom> data;
	private ListView lstList;
	private AsyncTask<String, String, String> initIdiomsTask;	
	/**
	 * Shared by the task callbacks: created in onPreExecute, dismissed in onPostExecute or
	 * onCancelled.
	 */
	ProgressDialog progress;	
    private AdView adView; 
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Set no title for window
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_idiomsearch);
		
		//check AsyncTask class supported or not
		try {
			// Forces the AsyncTask class to load here on the main thread; any failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}

		lstList = (ListView) findViewById(R.id.lstList);
		txtSearch = (EditText)findViewById(R.id.txtSearch);
		
		// create a new data helper instance
		General.createDBHelper(IdiomSearchActivity.this);

		//setup search text box
		this.txtSearch.addTextChangedListener(new SearchTextWatcher());
		
		//read data from DB
    	initIdiomsTask = new InitIdiomsTask();
    	// The task starts after the watcher is attached, so typing before it finishes makes
    	// filterData hit a null list, and loadData's catch absorbs that. The string argument is
    	// not read by doInBackground.
    	initIdiomsTask.execute("");
		
		//setup list items event
		lstList.setOnItemClickListener(new ItemClickListener());
		
		loadAd();
	}

	class SearchTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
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
		if (filter){
			try {
				// Errors while filtering are swallowed and the current adapter stays.
				lstList.setAdapter(new IdiomAdapter(IdiomSearchActivity.this, R.layout.row_idiom, filterData(txtSearch.getText().toString())));
			} catch (Exception e) {
			}
		}
		else { 
			lstList.setAdapter(new IdiomAdapter(IdiomSearchActivity.this, R.layout.row_idiom, data ));
		}
	}	
	
	private ArrayList<FullIdiom> filterData(String Search){
		if (Search.trim().equals("")){
			return this.data;
		}
		else{
			ArrayList<FullIdiom> results = new ArrayList<FullIdiom>();
			
			for (FullIdiom i: data){
				// Case-insensitive substring match on the idiom name; blank input returns data
				// itself.
				if (i.name.toLowerCase().contains(Search.toLowerCase())){
					results.add(i);
				}
			}
			return results;
		}
	}	

	private class IdiomAdapter extends ArrayAdapter<FullIdiom> {

		private ArrayList<FullIdiom> items;

		public IdiomAdapter(Context context, int textViewResourceId,
				ArrayList<FullIdiom> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_idiom, null);
			}

			FullIdiom item = items.get(position);
			if (item != null) {
				TextView topText = (TextView) v
						.findViewById(R.id.toptext);
				topText.setText(item.name);

				TextView bottomText = (TextView) v
						.findViewById(R.id.bottomtext);
				// Trims the description and turns **newline** markers into line breaks: "
				// a**newline**b " becomes "a", a newline, then "b".
				bottomText.setText(processDesc(item.desc));
				
				ImageView favoriteImage = (ImageView) v.findViewById(R.id.favorite);
				// The icon was chosen when the idiom object was built.
				favoriteImage.setImageResource(item.getFavoriteImageID());
			}

			return v;
		}
	}
	
	private String processDesc(String s){
		return s.trim().replace("**newline**", "\n");
	}
	
	//Start Event
    class ItemClickListener implements AdapterView.OnItemClickListener
    {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//position started with 0
			FullIdiom currentItem = (FullIdiom) lstList.getItemAtPosition(position);
			
			// The item comes from lstList's current adapter, so a position in a filtered list maps
			// to the right idiom.
			showIdiomDetail(currentItem);
		}
    }

    public void clear_click(View v){
    	// setText triggers the watcher's filtered load first; loadData(false) then binds the full
    	// list.
    	this.txtSearch.setText("");
    	loadData(false);
    }
	
	public void returnMain_Click(View v){
		Intent i = new Intent(IdiomSearchActivity.this, MainActivity.class);
		startActivity(i);
	}
	
	@Override
    public void onBackPressed(){
		// Back starts MainActivity instead of finishing.
		returnMain_Click(null);
	}	
	
	/********************************************************************************
	 * HANDLE THREADS
	 ******************************************************************************** */
	class InitIdiomsTask extends AsyncTask<String, String, String> { 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showing progress dialog
			progress = ProgressDialog.show(IdiomSearchActivity.this, "", "Loading data...", true, false);
		}
 
		@Override
		protected String doInBackground(String... params) {
			try {
				//check from which view the user had choosen
				int favorite = IdiomSearchActivity.this.getIntent().getExtras().getInt("Favorite");
				
				// getExtras() returns null when no extras were sent, so the lookup above throws
				// and is caught below; any value other than 1 leaves data unassigned.
				if (favorite==1){
					// Written on the worker thread and read later in onPostExecute on the UI
					// thread.
					IdiomSearchActivity.this.data = General.dbHelper.getFavoriteIdioms();
				}
			} catch (Exception e) {
				// cancel(true) routes completion to onCancelled, so onPostExecute never binds the
				// list.
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}
		
		@Override
		protected void onCancelled(){
			if (progress!=null){
				progress.dismiss();
			}
			Toast toast = Toast.makeText(getApplicationContext(), "Error while reading data! Please try again.", Toast.LENGTH_LONG);
			toast.show();
		}
 
		@Override
		protected void onPostExecute(String file_url) {
			if (progress!=null){
				progress.dismiss();
			}
			
			// Binds the full list and ignores any text already typed.
			loadData(false);
		}
	}
	
	private void showIdiomDetail(FullIdiom item){
    	Intent i = new Intent(IdiomSearchActivity.this, DetailActivity.class);
    	i.putExtra("IdiomName", item.name);
    	i.putExtra("IdiomDesc", item.desc);
    	i.putExtra("IdiomEx", item.example);
    	
    	// An empty category sends table IdiomList and any other category sends Idioms2;
    	// DetailActivity receives this together with ROWID.
    	if (item.category.equalsIgnoreCase("")){
    		i.putExtra("TableName", "IdiomList");	
    	}
    	else{
    		i.putExtra("TableName", "Idioms2");
    	}
    	i.putExtra("ROWID", item.ROWID);	
    	startActivity(i);
    }
	
	/* ADS */
	private void loadAd(){
		LinearLayout LL = (LinearLayout)findViewById(R.id.adViewContainerMain);
		// The banner is built in code with its own ad unit and added to the container before the
		// request.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_IDIOM_SEARCH_AD_UNIT_ID");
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
        if(adView != null){
            // Pause and destroy run before the super calls, while resume runs after.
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
			// A failed load hides the banner.
			adView.setVisibility(View.GONE);
		}
	}	
}
