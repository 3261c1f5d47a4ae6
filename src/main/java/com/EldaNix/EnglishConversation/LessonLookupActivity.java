/*
 * Lists the lessons of one level, optionally only favorites, fetched from the shared database
 * helper, filters them by title as the user types, and opens ViewDetail for a tapped lesson.
 * onCreate reads the Favorite and Level extras from the launching intent and loads the list once
 * into data. Each search edit rebuilds the adapter from a case-insensitive substring filter over
 * that cached list. Back and the return button both start MainActivity, and the banner ad view
 * follows the activity lifecycle.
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

public class LessonLookupActivity extends Activity {
    private ListView lstList;
    private ArrayList<Lesson> data;
    private EditText txtSearch;
    private AdView adView;
    /**
     * True only when the launching intent's Favorite extra equals 1.
     */
    private boolean mFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lessonlookup);
        lstList = (ListView) this.findViewById(R.id.lstList);
        txtSearch = (EditText) this.findViewById(R.id.txtSearch);

        mFavorite = false;

        // The launching intent must carry extras or getExtras() returns null here; a missing
        // Favorite key reads as 0.
        if (getIntent().getExtras().getInt("Favorite") == 1) mFavorite = true;

        General.createDBHelper(this);
        // A missing Level key also reads as 0.
        data = General.dbHelper.getConversations(mFavorite, getIntent().getExtras().getInt("Level"));

        loadData(false);

        //search text changed
        txtSearch.addTextChangedListener(new SearchTextWatcher());

        //handle list item click
        lstList.setOnItemClickListener(new ItemClickListener());

        //load banner ad
        loadAd();
    }

    /**
     * With isFiltered true, exceptions are swallowed and the old adapter stays; with false the
     * cached list is bound directly.
     */
    private void loadData(boolean isFiltered) {
        //bind data with adapter
        if (isFiltered) {
            try {
                LessonAdapter adapter = new LessonAdapter(this, R.layout.row_category, filterData(txtSearch.getText().toString()));
                lstList.setAdapter(adapter);
            } catch (Exception ex) {

            }
        } else {
            LessonAdapter adapter = new LessonAdapter(this, R.layout.row_category, data);
            lstList.setAdapter(adapter);
        }
    }

    /**
     * Both sides are lowercased, so "GREET" matches "Greetings"; whitespace-only input returns the
     * cached list itself.
     */
    private ArrayList<Lesson> filterData(String filter) {
        if (filter.trim().isEmpty()) return data;
        ArrayList<Lesson> filteredData = new ArrayList<Lesson>();
        for (Lesson i : data) {
            if (i.Title.toLowerCase().contains(filter.toLowerCase())) {
                filteredData.add(i);
            }
        }
        return filteredData;
    }

    //process lesson title: drop everything up to the first space
    private String processTitle(String title) {
        // "12 Greetings" becomes "Greetings"; a title with no space is returned unchanged.
        return ((title.indexOf(' ') == -1) ? title : title.substring(title.indexOf(' ') + 1));
    }

    private void showLessonDetail(Lesson lesson) {
        Intent actPlay = new Intent(this, ViewDetail.class);
        // Only the lesson id is passed, so the next screen has nothing else to identify the lesson
        // by.
        actPlay.putExtra("LessonID", lesson.LessonID);
        startActivity(actPlay);
    }

    @Override
    public void onBackPressed() {
        returnMain_Click(null);
    }

    public void returnMain_Click(View view) {
        Intent actDetail = new Intent(this, MainActivity.class);
        startActivity(actDetail);
    }

    public void clear_click(View view) {
        // Clearing the text fires the watcher, which reloads with a blank filter; the next call
        // then binds the full list again, so both steps end on the full list.
        txtSearch.setText("");
        loadData(false);
    }

    private class LessonAdapter extends ArrayAdapter<Lesson> {
        private ArrayList<Lesson> items;

        public LessonAdapter(Context context, int textViewResourceId, ArrayList<Lesson> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A recycled row is reused when given; a new one is inflated only when none is
                // supplied.
                v = vi.inflate(R.layout.row_category, null);
            }
            Lesson item = items.get(position);
            if (item != null) {
                TextView topText = (TextView) v.findViewById(R.id.toptext);
                // Shows the raw title, including any text before its first space.
                topText.setText(item.Title);

                ImageView img = (ImageView) v.findViewById(R.id.favorite);
                img.setImageResource(item.getFavoriteImageID());
            }
            return v;
        }

    }

    /**
     * Load banner ad
     */
    private void loadAd() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.adViewContainerMain);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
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
            // The list is refiltered after every keystroke.
            loadData(true);
        }

    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is looked up in the adapter currently set, so a tap on a filtered list
            // opens the lesson that is shown.
            showLessonDetail((Lesson) (lstList.getItemAtPosition(position)));
        }
    }

}
