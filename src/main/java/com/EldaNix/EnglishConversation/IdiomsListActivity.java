/*
 * Shows a searchable list of idioms from the shared database helper and opens a detail screen when
 * a row is tapped, with a banner ad added below. onCreate fetches the whole list once into data.
 * Every later edit of the search box rebuilds the adapter from a case-sensitive substring filter
 * over that cached list, without querying again. A tap sends the idiom's fields and row id to
 * DetailActivity. Back and the return button both start MainActivity, and the ad view is paused,
 * resumed and destroyed along with the activity.
 */
package com.EldaNix.EnglishConversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class IdiomsListActivity extends Activity {

    private ListView lstList;
    private TextView txtSearch;

    /**
     * Full list fetched once in onCreate and used as the source for every filter; an empty filter
     * hands back this same list object.
     */
    private ArrayList<Idiom> data;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        lstList = (ListView) this.findViewById(R.id.lstList);
        txtSearch = (EditText) this.findViewById(R.id.txtSearch);

        // Must run before the next line, which reads General.dbHelper.
        General.createDBHelper(this);

        data = General.dbHelper.getIdioms("");

        //search text changed
        txtSearch.addTextChangedListener(new SearchTextWatcher());

        loadData(false);

        lstList.setOnItemClickListener(new ItemClickListener());

        //load banner ad
        loadAd();
    }

    /**
     * With isFiltered true it filters by the current search text, and any exception is swallowed,
     * so the previous adapter stays on screen; with false it binds the cached list directly.
     */
    private void loadData(boolean isFiltered) {
        //bind data with adapter
        if (isFiltered) {
            try{
                IdiomAdapter adapter = new IdiomAdapter(this, R.layout.row_idiom, filterData(txtSearch.getText().toString()));
                lstList.setAdapter(adapter);
            }
            catch (Exception ex){

            }
        }
        else {
            IdiomAdapter adapter = new IdiomAdapter(this, R.layout.row_idiom, data);
            lstList.setAdapter(adapter);
        }
    }

    /**
     * Matching is case-sensitive and uses the untrimmed text, so "up" matches "give up" but not
     * "Up to", while " up" with a leading space still needs that space in the name.
     */
    private ArrayList<Idiom> filterData(String filter) {
        if (filter.trim().isEmpty()) return data;
        ArrayList<Idiom> filteredData = new ArrayList<Idiom>();
        for (Idiom i : data) {
            if (i.getName().contains(filter)){
                filteredData.add(i);
            }
        }
        return filteredData;
    }

    //process idiom description
    private String processDesc(String desc) {
        // After trimming, each literal **newline** marker becomes a line break, so "a**newline**b"
        // shows on two lines.
        return desc.trim().replace("**newline**", "\n");
    }

    private class IdiomAdapter extends ArrayAdapter<Idiom> {
        private ArrayList<Idiom> items;

        public IdiomAdapter(Context context, int textViewResourceId, ArrayList<Idiom> objects) {
            super(context, textViewResourceId, objects);
            // The adapter keeps its own reference so getView can index the same list it was built
            // with.
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused when given; a new one is inflated only when none is
            // supplied.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_idiom, null);
            }
            Idiom item = items.get(position);
            if (item != null) {
                TextView topText = (TextView) v.findViewById(R.id.toptext);
                topText.setText(item.getName());

                // The same variable is reused for the second text view.
                topText = (TextView) v.findViewById(R.id.bottomtext);
                topText.setText(processDesc(item.getDesc()));

                ImageView img = (ImageView) v.findViewById(R.id.favorite);
                img.setImageResource(item.getFavoriteImageID());
            }
            return v;
        }

    }

    public void clear_click(View view) {
        // Clearing the text already fires afterTextChanged, which reloads; the next call binds a
        // second time, and with a blank filter both times show the full list.
        txtSearch.setText("");
        loadData(true);
    }

    private void showIdiomDetail(Idiom idiom) {
        Intent actDetail = new Intent(this, DetailActivity.class);
        actDetail.putExtra("IdiomName", idiom.getName());
        actDetail.putExtra("IdiomDesc", idiom.getDesc());
        actDetail.putExtra("IdiomEx", idiom.getExample());
        actDetail.putExtra("TableName", "IdiomList");
        // The detail screen gets a fixed table name and the row id alongside the text fields.
        actDetail.putExtra("ROWID", idiom.ROWID);
        startActivity(actDetail);
    }

    public void returnMain_Click(View view) {
        Intent actDetail = new Intent(this, MainActivity.class);
        startActivity(actDetail);
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity instead of simply finishing this screen.
        returnMain_Click(null);
    }

    /**
     * Load banner ad
     */
    private void loadAd() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.adViewContainerMain);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        adView.setAdListener(new BannerAdListener());
        adView.setVisibility(View.VISIBLE);
        layout.addView(adView);

        // Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    //handle ad event
    class BannerAdListener extends AdListener {

        @Override
        public void onAdLoaded() {

            adView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // GONE frees the banner's layout space when no ad could be loaded.
            adView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public void onPause() {
        // The ad is paused before the superclass call, the reverse of the order in onResume.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    //search
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit, so the adapter is rebuilt once per keystroke.
            loadData(true);
        }

    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition reads from the adapter currently set, so a position in a filtered
            // list gives the filtered item.
            showIdiomDetail((Idiom) (lstList.getItemAtPosition(position)));
        }
    }

}
