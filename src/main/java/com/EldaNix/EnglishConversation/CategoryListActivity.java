/*
 * Shows every category from the database as a list, and a tap opens WordPlayActivity for that
 * category. The launching intent's "LoadWords" extra is passed on along with the tapped CatID.
 * Back and the return button both start MainActivity. A banner ad is created in onCreate, and its
 * pause, resume and destroy follow this activity's lifecycle callbacks.
 */
package com.EldaNix.EnglishConversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class CategoryListActivity extends Activity 
{	
	private AdView adView;

	private TextView txtSearch;
	private ListView lstList;
    /**
     * Read once in onCreate, and the adapter holds this same list reference.
     */
    private ArrayList<Category> data;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wordlist);
		
		txtSearch = (TextView)findViewById(R.id.txtSearch);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/love.ttf");
		txtSearch.setTypeface(font);		

		lstList = (ListView)findViewById(R.id.lstList);
		// Runs before General.dbHelper is read on the next line.
		General.createDBHelper(this);
		data = General.dbHelper.getCategories();
		// Passing false takes the only branch loadData acts on, which binds the full category
		// list.
		loadData(false);
		
		lstList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The item comes from the list view's adapter, so the position maps straight onto
				// the data list.
				Category cat = (Category)lstList.getItemAtPosition(position);
				showCategoryDetail(cat);
			}
		});
		
		loadAd();
	}

	private void loadData(boolean search)
	{
		// With search true nothing happens and the current adapter stays in place.
		if (search == false)
		{
			try
			{
				// Any exception while binding is swallowed, leaving the list without an adapter.
				lstList.setAdapter(new CategoryAdapter(this, R.layout.row_word, data));
			}
			catch(Exception ex)
			{
			}
		}
	}
	
	/**
	 * Renders each category as one row_word row showing only CatName, reading from the same list
	 * it passes to ArrayAdapter.
	 */
	private class CategoryAdapter extends ArrayAdapter<Category> 
	{
		private ArrayList<Category> items;

		public CategoryAdapter(Context context, int textViewResourceId, ArrayList<Category> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			// A recycled row is reused and only gets new text; a fresh row is inflated only when
			// none is offered.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_word, null);
			}
			Category o = items.get(position);
			// A null entry keeps whatever text the reused row already had.
			if (o != null) {
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				tt.setText(o.CatName);
			}
			return v;
		}
	}

	private void showCategoryDetail(Category cat)
	{
		Intent myIntent = new Intent(this, WordPlayActivity.class);
		// Requires the launching intent to carry extras; LoadWords is forwarded unchanged, and
		// Bundle.getInt yields 0 when that key is absent.
		myIntent.putExtra("LoadWords", getIntent().getExtras().getInt("LoadWords"));
		myIntent.putExtra("CatID", cat.CatID);
		this.startActivity(myIntent);			
	}	

	@Override
	public void onBackPressed() 
	{
		// Super is not called, so the default finish-on-back does not run and a MainActivity is
		// started instead.
		returnMain_Click(null);
	}

	/**
	 * Also usable as a layout click handler; the view argument is never read, so null works.
	 */
	public void returnMain_Click(View view)
	{
		Intent myIntent = new Intent(this, MainActivity.class);
		this.startActivity(myIntent);
	}

	private void loadAd()
	{
	    LinearLayout layout = (LinearLayout) findViewById(R.id.adViewContainerMain);
	    adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Shows the banner once an ad arrives and collapses it with GONE on failure so it takes no
		// space.
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAdFailedToLoad(int i) {
				adView.setVisibility(View.GONE);
			}
		});
		adView.setVisibility(View.VISIBLE);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);		
	}
	
	@Override
    public void onResume() 
	{
        super.onResume();
        // Guard keeps the callback from failing if loadAd has not created the view.
        if (adView != null) 
        { 
            adView.resume(); 
        }
	}

    @Override
    public void onPause() 
    {
        // The ad is paused before super.onPause, and below it is destroyed before super.onDestroy.
        if (adView != null) { adView.pause(); }
        super.onPause();
    }

    @Override
    public void onDestroy() 
    {
        if (adView != null) 
        { 
        	adView.destroy(); 
        }
        super.onDestroy();
    }
	
}
