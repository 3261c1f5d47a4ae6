/*
 * Shows the app's main menu as a list of fixed entries and opens the matching screen when one is
 * tapped, often after an interstitial ad. onCreate sets the title font, creates the storage
 * folders, copies a bundled database out of assets and builds the list. It then starts a thread
 * that downloads an XML ads configuration, saves it in the "configAds" preferences and posts its
 * "ads" value to the handler. The handler picks which interstitial provider to prepare and adds
 * the banner. A tap stores the item in selectedMenu, and showMenuDetail reads it either at once or
 * from an ad's close callback.
 */
package com.EldaNix.EnglishConversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elbelor.sdk.VPPurchase;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ElbeLor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends Activity {

    private ListView lstList;
    private ArrayList<MyMenuItem> data;
    /**
     * Set on every tap before any ad is shown and read when the ad closes, so the close callback
     * opens the row that was tapped. It is null until the first tap, and showMenuDetail checks for
     * that.
     */
    private MyMenuItem selectedMenu = null;
    /**
     * Starts as "1", so taps made before the background fetch finishes take the Google
     * interstitial branch. The fetch thread overwrites it with the XML "ads" text.
     */
    private String adsFlag = "1";
    /**
     * This field and the two key fields below are filled by the fetch thread and saved to
     * preferences. Each one is "" when its tag is absent.
     */
    private String bannerKey = "";
    private String fullKey = "";
    private String sbannerKey = "";
    /**
     * Stays null until the handler runs initInterstitialAds, which happens only on the non-"2"
     * path. The click listener checks for null before using it.
     */
    private InterstitialAd mInterstitialAd;
    private AdView adView;
    private TextView txtTitle;

    /**
     * The Handler is built on the thread that creates the activity, so messages posted from the
     * fetch thread run back on the UI thread, where the ad views can be created. Each fetch sends
     * exactly one message, whether it succeeds or fails.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Only "2" selects the ElbeLor interstitial. Every other code, including the "0"
            // sent after a failed fetch, uses the Google interstitial. Both paths always put
            // "code" in the bundle.
            if (msg.getData().getString("code").equals("2"))
                initInterstitialValueAds();
            else
                initInterstitialAds();

            // The banner is added for every code, including the "0" sent after a failed fetch.
            loadbannerAd();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because Android refuses window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_controller);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/love.ttf");
        txtTitle.setTypeface(myTypeface);
        // ElbeLor is initialised here, before the handler or a tap can reach
        // ElbeLor.getInstance().
        ElbeLor.init(this, getString(R.string.value_client_id),
                getString(R.string.value_secret_key));

        lstList = (ListView) findViewById(R.id.lstList);
        General.readConfig(MainActivity.this);
        // #### Create the folder
        File destDir = new File(Environment.getExternalStorageDirectory() + "/" + General.EXTERNAL_PATH);
        // mkdirs also creates missing parent directories. Its boolean result is ignored, so a
        // failed create is not reported here.
        if (!destDir.exists())
            destDir.mkdirs();

        File slowDir = new File(Environment.getExternalStorageDirectory() + "/" + General.EXTERNAL_PATH + "/slow100");
        if (!slowDir.exists())
            slowDir.mkdirs();


        final Context appContext = getApplicationContext();
        // The database lives in the app's private files directory. It is copied from the asset
        // only when the file is missing, so data written into it on later runs is kept and an
        // existing copy is never replaced.
        String dbPath = appContext.getFilesDir().getPath() + File.separator
                + "data8.db";
        if (!(new File(dbPath).exists())) {
            try {
                CopyFromAssetsToStorage(appContext, "db/data8.db",
                        dbPath);
            } catch (IOException e) {
                // A failed copy is only logged and its partial file removed, so the next launch
                // copies again; createDBHelper still runs below.
                e.printStackTrace();
                new File(dbPath).delete();
            }
        }
        // Runs after the copy so that, when the copy succeeded, the database file is already in
        // place.
        General.createDBHelper(MainActivity.this);
        // createMenu must run before loadData, because loadData hands the data list to the
        // adapter.
        createMenu();
        loadData();
        lstList.setOnItemClickListener(new menuSelected());

        // Fetch the ads configuration in the background and hand the result to the handler
        new Thread(new Runnable() {
            // Runs off the UI thread because opening the URL does network I/O. Results reach the
            // UI only through handler messages.
            public void run() {
                try {
                    SharedPreferences.Editor editor = getSharedPreferences("configAds", Context.MODE_PRIVATE).edit();
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new URL(getString(R.string.url_xml)).openStream());
                    Document doc = db.parse(is);
                    doc.getDocumentElement().normalize();

                    NodeList nodeList = doc.getElementsByTagName("item");
                    // Only the first item element is read. If there is none, node is null and the
                    // lookup below throws, which ends in the outer catch.
                    Node node = nodeList.item(0);
                    Element eElement = (Element) node;
                    // The "ads" tag is mandatory. If the tag or its text node is missing, the
                    // chained item(0) calls reach null, the outer catch runs and code "0" is sent.
                    // For example, an ads element holding 2 makes adsFlag "2".
                    adsFlag = eElement.getElementsByTagName("ads").item(0).getChildNodes().item(0).getNodeValue();

                    Log.v("adsFlag", adsFlag);

                    // Each key below is optional. A missing tag throws inside its own try, the
                    // field becomes "" and "" is still stored, so all three preference entries are
                    // written on every successful fetch.
                    try {
                        bannerKey = eElement.getElementsByTagName("bannerKey").item(0).getChildNodes().item(0).getNodeValue();
                        Log.v("bannerKey", bannerKey);

                        editor.putString("bannerKey", bannerKey);

                    } catch (Exception err) {
                        bannerKey = "";
                        Log.v("bannerKey", bannerKey);
                        editor.putString("bannerKey", bannerKey);
                    }

                    try {
                        sbannerKey = eElement.getElementsByTagName("sbannerKey").item(0).getChildNodes().item(0).getNodeValue();
                        Log.v("sbannerKey", sbannerKey);
                        editor.putString("sbannerKey", sbannerKey);
                    } catch (Exception err) {
                        sbannerKey = "";
                        Log.v("sbannerKey", sbannerKey);
                        editor.putString("sbannerKey", sbannerKey);
                    }

                    try {
                        fullKey = eElement.getElementsByTagName("fullKey").item(0).getChildNodes().item(0).getNodeValue();
                        Log.v("fullKey", fullKey);
                        editor.putString("fullKey", fullKey);
                    } catch (Exception err) {
                        fullKey = "";
                        Log.v("fullKey", fullKey);
                        editor.putString("fullKey", fullKey);
                    }
                    editor.putString("adsFlag", adsFlag);

                    // One apply commits the three keys and adsFlag together; apply updates memory
                    // at once and writes to disk in the background.
                    editor.apply();
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("code", adsFlag);
                    m.setData(b);
                    // The message carries the raw "ads" text, which the handler compares with "2".
                    handler.sendMessage(m);
                } catch (Exception e) {
                    SharedPreferences.Editor editor = getSharedPreferences("configAds", Context.MODE_PRIVATE).edit();
                    // clear removes every entry in "configAds", so keys saved by an earlier
                    // successful fetch do not outlive a failed one.
                    editor.clear();
                    editor.apply();
                    System.out.println("XML Pasing Excpetion = " + e);
                    Message m = new Message();
                    Bundle b = new Bundle();
                    // Code "0" sends the handler down the Google interstitial path.
                    b.putString("code", "0");
                    m.setData(b);
                    handler.sendMessage(m);
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_images, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
            case R.id.menu_share:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is the store listing built from the package name, so it follows
                // the installed package id.
                String shareBodyText = "https://play.google.com/store/apps/details?id=" + getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Improve your English ability on Android with this powerful app from Sample Studio");
                startActivity(Intent.createChooser(sharingIntent, "Share to your friends"));
                return true;
            case R.id.menu_fav:
                String marketUri = "market://details?id=" + getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
                return true;
        }
        // Any other item id falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void initInterstitialAds() {

        Log.v("log ads", "load adm");
        // A new InterstitialAd is built each time the handler runs. Its listener opens the tapped
        // item once the ad closes.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest.Builder builder = new AdRequest.Builder();
        mInterstitialAd.setAdListener(new InterstitialAdListener());
        mInterstitialAd.loadAd(builder.build());
    }

    private void initInterstitialValueAds() {
        Log.v("log ads", "load value");

        // Caching starts under the placement "main_full", the same name the click listener checks
        // and opens.
        ElbeLor.getInstance().cacheInterstitial(MainActivity.this, "main_full");
        ElbeLor.getInstance().setListener(new ElbeLor.ElbeLorListener() {
            @Override
            public void onCompleteConversion(ElbeLor vp, String iid) {
            }

            @Override
            public void onRequestedPurchase(ElbeLor vp, String i, VPPurchase vpPurchase) {
            }

            @Override
            public void onRequestedReward(ElbeLor vp, String i, ArrayList<VPReward> arrayList) {
            }

            @Override
            public void onCachedInterstitial(ElbeLor vp, String iid) {
            }

            @Override
            public void onReadyToOpenInterstitial(ElbeLor vp, String iid) {
            }

            @Override
            public void onRequestedOpen(ElbeLor vp, String iid, String uri) {
            }

            @Override
            public void onFailedToCacheInterstitial(ElbeLor vp, String iid, String error) {
            }

            @Override
            public void onFailedToOpenInterstitial(ElbeLor vp, String iid, String error) {
            }

            // Of all these callbacks, only this one acts: it opens the tapped item after the
            // interstitial is dismissed.
            @Override
            public void onClosedInterstitial(ElbeLor vp, String iid) {
               showMenuDetail();
            }
        });
    }


    /**
     * The first argument of each entry is the id that showMenuDetail matches, and list order
     * differs from id order. For example, the sixth row, "Favorite Conversations", has id "5", and
     * the last two rows use "7" and "8".
     */
    private void createMenu() {

        data = new ArrayList<MyMenuItem>();
        data.add(new MyMenuItem("0", "Conversations - Level 1", "Basic conversations for starters.", R.drawable.main));
        data.add(new MyMenuItem("10", "Conversations - Level 2", "At the restaurant, Ordering flowers,...", R.drawable.main));
        data.add(new MyMenuItem("11", "Conversations - Level 3", "Taking a taxi, English at work, ...", R.drawable.main));
        data.add(new MyMenuItem("12", "Necessary Idioms and Phrases", "Get fluent in speaking English by using more idioms and phrases.", R.drawable.main));
        data.add(new MyMenuItem("13", "Favorite Idioms & Phrases", "Manage your favorite idioms & phrases.", R.drawable.main));
        data.add(new MyMenuItem("5", "Favorite Conversations", "Manage your favorite conversations", R.drawable.main));
        data.add(new MyMenuItem("1", "Common Words by Categories", "List of 1200 most commonly used words in daily conversations", R.drawable.main));
        data.add(new MyMenuItem("2", "Common Words by Alphabets", "List of common words sorting alphabetically.", R.drawable.main));
        data.add(new MyMenuItem("3", "Common Phrases by Categories", "List of 1000 most commonly used phrases.", R.drawable.main));
        data.add(new MyMenuItem("4", "Common Phrases by Alphabets", "List of common phrases sorting alphabetically.", R.drawable.main));
        data.add(new MyMenuItem("14", "Irregular Verbs", "600+ irregular verbs.", R.drawable.main));
        data.add(new MyMenuItem("6", "Configurations", "Config Audio Streaming, Manage cached data.", R.drawable.main));
        data.add(new MyMenuItem("7", "Rate This App", "If you like this app, rate it 5 stars on Google Play", R.drawable.main));
        data.add(new MyMenuItem("8", "More Free English Apps", "Download more helpful apps.", R.drawable.main));
    }

    private void loadData() {

        try {
            MenuAdapter adapter = new MenuAdapter(MainActivity.this, R.layout.row_menu, data);
            lstList.setAdapter(adapter);
        } catch (Exception err) {
        }
    }

    class menuSelected implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View itemSelected, int selectedItemPosition, long selectedId) {

            // The item is kept in a field because opening it may be deferred until an ad's close
            // callback fires.
            selectedMenu = (MyMenuItem) lstList.getItemAtPosition(selectedItemPosition);

            // adsFlag may still hold its initial "1" if the fetch has not finished, which sends
            // the tap to the Google branch.
            if (adsFlag.equals("2")) {

                // When nothing is cached, the item opens at once. Otherwise opening waits for
                // onClosedInterstitial.
                if (ElbeLor.getInstance().hasCachedInterstitial("main_full"))
                    ElbeLor.getInstance().openInterstitial(MainActivity.this, "main_full");
                else
                    showMenuDetail();

            } else {

                // mInterstitialAd is null before the handler has run, and isLoaded is false until
                // loading completes. In both cases the item opens directly.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    showMenuDetail();
                }
            }
        }
    }

    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdClosed() {

            // Only a shown ad reaches this close callback. If loading failed, isLoaded stays false
            // and the click listener opens the item itself.
            showMenuDetail();

        }
    }

    /**
     * Maps selectedMenu.menuID to a screen, and every id built in createMenu has a branch. For
     * example, "0", "10" and "11" open LessonLookupActivity with Favorite 0 and Level 1, 2 and 3.
     * "5" opens the same screen with Favorite 1 and Level 0.
     */
    private void showMenuDetail() {

        if (selectedMenu != null) {
            if (selectedMenu.menuID.equals("0")) {

                Intent intent = new Intent(MainActivity.this, LessonLookupActivity.class);
                intent.putExtra("Favorite", 0);
                intent.putExtra("Level", 1);
                startActivity(intent);

            } else if (selectedMenu.menuID.equals("10")) {

                Intent intent = new Intent(MainActivity.this, LessonLookupActivity.class);
                intent.putExtra("Favorite", 0);
                intent.putExtra("Level", 2);
                startActivity(intent);

            } else if (selectedMenu.menuID.equals("11")) {

                Intent intent = new Intent(MainActivity.this, LessonLookupActivity.class);
                intent.putExtra("Favorite", 0);
                intent.putExtra("Level", 3);
                startActivity(intent);

            } else if (selectedMenu.menuID.equals("12")) {
                Intent intent = new Intent(MainActivity.this, IdiomsListActivity.class);
                startActivity(intent);

            } else if (selectedMenu.menuID.equals("13")) {
                Intent intent = new Intent(MainActivity.this, IdiomSearchActivity.class);
                intent.putExtra("Favorite", 1);
                startActivity(intent);

            } else if (selectedMenu.menuID.equals("14")) {
                Intent intent = new Intent(MainActivity.this, IVActivity.class);
                startActivity(intent);

            } else if (selectedMenu.menuID.equals("1")) {
                // "1" and "3" both open CategoryListActivity and differ only in LoadWords, 1
                // versus 0. "2" and "4" do the same with WordPlayActivity and CatID 0.
                Intent intent = new Intent(MainActivity.this, CategoryListActivity.class);
                intent.putExtra("LoadWords", 1);
                startActivity(intent);
            } else if (selectedMenu.menuID.equals("2")) {

                Intent intent = new Intent(MainActivity.this, WordPlayActivity.class);
                intent.putExtra("LoadWords", 1);
                intent.putExtra("CatID", 0);
                startActivity(intent);

            } else if (selectedMenu.menuID.equals("3")) {
                Intent intent = new Intent(MainActivity.this, CategoryListActivity.class);
                intent.putExtra("LoadWords", 0);
                startActivity(intent);
            } else if (selectedMenu.menuID.equals("4")) {
                Intent intent = new Intent(MainActivity.this, WordPlayActivity.class);
                intent.putExtra("LoadWords", 0);
                intent.putExtra("CatID", 0);
                startActivity(intent);
            } else if (selectedMenu.menuID.equals("5")) {

                Intent intent = new Intent(MainActivity.this, LessonLookupActivity.class);
                intent.putExtra("Favorite", 1);
                intent.putExtra("Level", 0);
                startActivity(intent);
            } else if (selectedMenu.menuID.equals("6")) {

                Intent intent = new Intent(MainActivity.this, Settings.class);
                startActivity(intent);
            } else if (selectedMenu.menuID.equals("8")) {

                Intent myIntentMore = new Intent(Intent.ACTION_VIEW);
                // Opens the store's publisher search, listing the publisher's other apps.
                myIntentMore.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
                startActivity(myIntentMore);

            } else if (selectedMenu.menuID.equals("7")) {

                String appId = getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
            }
        }
    }

    /**
     * The asset is opened before the try, so if opening fails no output file is created. The
     * finally block closes both streams even when the copy throws, and onCreate then deletes the
     * partial file.
     */
    private void CopyFromAssetsToStorage(Context appContext,
                                         String sourcePath, String destPath) throws IOException {

        InputStream mInput = appContext.getAssets().open(sourcePath);

        OutputStream mOutput = null;
        try {
            mOutput = new FileOutputStream(destPath);

            CopyStream(mInput, mOutput);

            mOutput.flush();
        } finally {
            if (mOutput != null) mOutput.close();
            mInput.close();
        }
    }

    private void CopyStream(InputStream Input, OutputStream Output)
            throws IOException {
        // Copies in 5120-byte chunks. A 12000-byte asset, for example, is read as 5120, 5120 and
        // 1760 bytes, and the next read returns -1, which ends the loop.
        int size = 5 * 1024;

        byte[] buffer = new byte[size];
        int bytesRead = Input.read(buffer);

        while (bytesRead > 0) {
            Output.write(buffer, 0, bytesRead);
            bytesRead = Input.read(buffer);
        }
    }


    @Override
    public void onBackPressed() {
        // Back does not finish this activity; it launches the home screen, so the activity stays
        // in its task with its state. The Up button also comes here through onOptionsItemSelected.
        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);

        startActivity(a);
    }

    private class MenuAdapter extends ArrayAdapter<MyMenuItem> {

        /**
         * This is the same list passed to super, so positions index the same rows the ArrayAdapter
         * reports.
         */
        private ArrayList<MyMenuItem> items;

        public MenuAdapter(Context context, int textViewResourceId, ArrayList<MyMenuItem> items) {
            super(context, textViewResourceId, items);
            this.items = items;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Recycled rows are reused, and a row is inflated only when none is supplied. With a
            // null root, the layout parameters on the XML root are not applied.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_menu, null);
            }

            // A null entry leaves the row's views as they were, including content from a recycled
            // row.
            MyMenuItem it = items.get(position);

            if (it != null) {

                TextView toptext = (TextView) v.findViewById(R.id.toptext);
                toptext.setText(it.text);

                TextView bottomText = (TextView) v.findViewById(R.id.bottomtext);
                bottomText.setText(it.desc);

                ImageView imgIcon = (ImageView) v.findViewById(R.id.icon);
                imgIcon.setImageResource(it.iconResourceID);
            }
            return v;
        }
    }

    /**
     * Called once per handler message. Each call creates a new AdView and adds it to the
     * container, and the field keeps it for the lifecycle methods below.
     */
    private void loadbannerAd() {

        LinearLayout adCont = (LinearLayout) findViewById(R.id.adViewContainerMain);
        // Create an ad.
        adView = new AdView(MainActivity.this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        adView.setAdListener(new BannerAdListener());
        adView.setVisibility(View.VISIBLE);
        adCont.addView(adView);

        // Initiate a generic request to load it with an ad.
        AdRequest.Builder builder = new AdRequest.Builder();
        adView.loadAd(builder.build());
    }

    class BannerAdListener extends AdListener {

        @Override
        public void onAdLoaded() {
            adView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // GONE makes the banner take no space in the container when no ad loads; a later
            // successful load sets it visible again.
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls that happen before the handler has created the
        // banner. Resume runs after super here, while pause runs before super in onPause.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // The banner is released before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
