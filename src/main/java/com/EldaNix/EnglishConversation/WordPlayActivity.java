/*
 * Shows a searchable list of words or phrases from one category and plays each entry's audio clip
 * through one MediaPlayer, with a play/pause button and a seek bar. onCreate picks words or
 * phrases from the LoadWords extra, fills the list, and takes the first entry whose AudioURL is
 * not "_" as the default clip. Depending on General.USING_STREAMING_AUDIO, a clip is either
 * prepared straight from its URL by PreparingAudio or played from external storage, after
 * DownloadFileFromURL fetches it when no file exists yet. The fields player, paused, prepared,
 * file_url and audioFileName carry state between the click handlers, the background tasks and
 * their UI-thread callbacks. While a clip plays, UpdateAudioTimeTask reposts itself every 100 ms
 * through myHandler to move the seek bar.
 */
package com.EldaNix.EnglishConversation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * onCreate builds the player and list, onResume restarts seek-bar updates if audio is still
 * playing, onStop removes them, and onDestroy releases the player.
 */
public class WordPlayActivity extends Activity {
		
	//Audio Player
	private TextProgressBar progressBar;
	/**
	 * Keeps the last PreparingAudio task so that cancelling the loading dialog can stop it; it
	 * stays null until playStreaming first starts one.
	 */
	private AsyncTask<String, String, String> streamingTask;
	/**
	 * Set by PreparingAudio once the player holds file_url; while true, playStreaming starts
	 * playback directly instead of preparing again.
	 */
	private boolean prepared;
	private MediaPlayer player;
	/**
	 * URL of the current clip: empty at first, set in onCreate to the first playable entry and by
	 * ListenClickListener to the tapped row's tag.
	 */
	private String file_url =""; 
    public static final int  progress_bar_type = 0;
    /**
     * Makes the first play press in non-streaming mode load the default clip through
     * loadFirstAudio; after that, presses only resume.
     */
    private boolean isFirstTime = true; 
	/**
	 * Both times are in milliseconds, as MediaPlayer reports positions and durations.
	 */
	private double startTime = 0;
    private double finalTime = 0;
    private Handler myHandler = new Handler();
    private SeekBar seekBar;
    /**
     * 0 tells play to set the seek bar maximum to the clip's duration and attach its listener;
     * play then sets it to 1, and ListenClickListener resets it to 0 for each newly chosen clip.
     */
    private int oneTimeOnly = 0;
    private ImageButton imgPlay;
    /**
     * Toggled on each play press; true means the next press starts or resumes playback.
     */
    private boolean paused = true;
    
    //List
    private ArrayList<Word> data;
    private EditText txtSearch;
    private ListView lstList;
    /**
     * File name of the current clip inside the EXTERNAL_PATH folder of external storage, set
     * before each load or download.
     */
    private String audioFileName;
    //AD
    private AdView adView;
    
    //streaming preparation dialog
    private ProgressDialog mediaPlayerLoadingBar;
    
    /**
     * One shared Runnable, so removeCallbacks in onStop can find and drop the pending update.
     */
    private Runnable UpdateAudioTime = new UpdateAudioTimeTask();
    
    /**
     * One listener serves every row's listen button; it learns which clip to play from the
     * button's tag.
     */
    private View.OnClickListener cmdListenOnClick = new ListenClickListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wordplay);
		
		// check if AsyncTask is available
		try{
			Class.forName("android.os.AsyncTask");
		}
		catch(Throwable t){
		}
		
		isFirstTime = true;
		txtSearch = ((EditText)findViewById(R.id.txtSearch));
		txtSearch.addTextChangedListener(new SearchTextWatcher());
		
		
		lstList = ((ListView)findViewById(R.id.lstList));
		
		
		progressBar  = ((TextProgressBar) findViewById(R.id.progressBar1));
		seekBar = ((SeekBar) findViewById(R.id.seekBar1));
		imgPlay = ((ImageButton) findViewById(R.id.imgPlay));
		
		// Hidden until a download starts; the maximum of 100 matches the percentage the download
		// publishes.
		progressBar.setVisibility( View.GONE);
		prepared = false;
		progressBar.setMax(100);
		progressBar.setIndeterminate(false);
		
		player = new MediaPlayer();
		player.setLooping(false); 
		if (General.USING_STREAMING_AUDIO)
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		General.createDBHelper(this);
		
		
		// A LoadWords value of 1 selects words and any other value selects phrases, both from the
		// category in the CatID extra; the intent must carry extras, or getExtras() returns null.
		int LoadWords = getIntent().getExtras().getInt("LoadWords");
		
		if (LoadWords == 1)
			data =  General.dbHelper.getWords(getIntent().getExtras().getInt("CatID"));
		else
			data = General.dbHelper.getPhrases(getIntent().getExtras().getInt("CatID"));
		
		loadData(false);
		
		// Entries whose AudioURL is "_" have no audio, so the loop skips them; when every entry is
		// "_", file_url stays empty.
		if (data.size()> 0)
		{
			for (Word w: data)
			{
				if (!w.AudioURL.equalsIgnoreCase("_"))
				{
					file_url = w.AudioURL;
					break;
				}
			}
		}
		
		loadAd();
		
		// Shown while streamed audio is prepared; cancelling it by the back key runs
		// CancelListener, which cancels streamingTask.
		mediaPlayerLoadingBar = new ProgressDialog(this);
		mediaPlayerLoadingBar.setCancelable(true);
		mediaPlayerLoadingBar.setMessage("Loading Audio. Please wait...");
		mediaPlayerLoadingBar.setOnCancelListener(new CancelListener());
	}	
	
	/**
	 * Builds a new adapter on every call, from the full data list or from filterData applied to
	 * the current search text.
	 */
	private void loadData(boolean isFiltered) {
		
		if (isFiltered) {
			lstList.setAdapter(new ContentAdapter(WordPlayActivity.this, R.layout.row_content, filterData(txtSearch.getText().toString())));
		} else	{
			lstList.setAdapter(new ContentAdapter(WordPlayActivity.this, R.layout.row_content, data));
		}
	}
	
	/**
	 * Matches WordStr case-insensitively as a substring, so the filter "Ta" keeps "table" and
	 * "stay"; a blank or whitespace-only filter returns the data list itself.
	 */
	private ArrayList<Word> filterData(String filter) {
		
		if (filter.trim().isEmpty())
			return data;
		
		ArrayList<Word> filterdData = new ArrayList<Word> ();
		for (Word w: data)
		{
			if (w.WordStr.toLowerCase().contains(filter.toLowerCase()))
				filterdData.add(w);
		}
		
		return filterdData;
	}
	
	
	private void loadAd() {
		//AD
		LinearLayout layout = (LinearLayout) findViewById(R.id.adViewContainer);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdListener(new AdViewListener());     	
		adView.setVisibility( View.VISIBLE );
		layout.addView(adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		   
		adView.loadAd(adRequest);
	}
	  
	/**
	 * Posting the updater again resumes seek-bar movement after onStop removed its callbacks.
	 */
	@Override
	public void onResume() {
	  super.onResume();
	  if (adView != null) 
		  adView.resume();
	  if (player != null && player.isPlaying())
	  {
		  seekBar.setProgress((int) startTime);
		  myHandler.postDelayed(UpdateAudioTime, 100);
	  }
	  
	}
	  
	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
	    super.onDestroy();
	    
	    seekBar = null;
	    
	    if (player != null)
	    {
	    	if (player.isPlaying())
	    		player.stop();
		    player.release();
		    player = null;
	    }
	}
	
	/**
	 * Only instances created here get the CompletionListener that resets the play button when a
	 * clip ends.
	 */
	private void stopPlaying()	{
	
		if (player != null)
		{
			if (player.isPlaying())
				player.stop();
			// The old instance is released and a new one created because a MediaPlayer accepts
			// setDataSource only in its idle state. Nothing happens when player is null.
			player.release();
			player = new MediaPlayer();
			player.setLooping(false);
			if (General.USING_STREAMING_AUDIO)
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(new CompletionListener());
		}
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    // Stops the 100 ms updater while the activity is not visible; onResume posts it again if
	    // the player is still playing.
	    myHandler.removeCallbacks(UpdateAudioTime);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
     
    /**
     * Background Async Task to download file
     * */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Disable the controls and tell the user the download has started
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            seekBar.setEnabled(false);
            // reset returns the player to its idle state before a new file is fetched, and the
            // disabled controls keep the user from using it meanwhile.
            player.reset();
            
            imgPlay.setEnabled(false);
            
            Toast toast = Toast.makeText(getApplicationContext(), "Please wait for downloading audio file...", Toast.LENGTH_LONG);
			toast.show();
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // The URL is opened twice: the connection supplies Content-Length for the
                // percentage, and openStream supplies the bytes.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // Set on the background thread and read later by onPostExecute on the UI thread to
                // find the stored file.
                audioFileName = General.getFileName(f_url[0]);

                // Output stream
                output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() 
                		+ "/" +  General.EXTERNAL_PATH+ "/" + audioFileName); 

                byte data[] = new byte[1024];

                long total = 0;

                // The percentage is computed in long before the int cast, so total*100 does not
                // overflow for large files; 51200 of 102400 bytes publishes 50.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""+(int)((total*100)/lenghtOfFile), ""+total, ""+lenghtOfFile);

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Closes what was opened and drops the partly written file, so the next listen
                // downloads the clip again instead of playing a broken file from storage.
                try {
                	if (input != null)
                		input.close();
                	if (output != null)
                	{
                		output.close();
                		new File(Environment.getExternalStorageDirectory().toString() + "/" + General.EXTERNAL_PATH + "/" + audioFileName).delete();
                	}
                } catch (IOException ignore) {
                }
                // A cancelled task gets onCancelled instead of onPostExecute, which hides the bar
                // and shows the error toast.
                cancel(false);
            }

            return null;
        }

        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
        	progressBar.setProgress(Integer.parseInt(progress[0]));
        	// Shows bytes received so far against the total, such as "51200 / 102400".
        	progressBar.setText(progress[1] + " / " + progress[2]);
        }
        
        @Override
        protected void onCancelled() {
        	progressBar.setVisibility( View.GONE);
        	Toast toast = Toast.makeText(getApplicationContext(), "Audio Download Error! Please try again.", Toast.LENGTH_LONG);
			toast.show();
        }

        /**
         * After completing background task
         * Hide the progress bar and play the downloaded file
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // Once the activity is gone the file stays stored and nothing plays.
            if (isDestroyed())
            	return;
            // hide the progress bar after the file was downloaded
        	progressBar.setVisibility( View.GONE);
        	// Play was disabled in onPreExecute or before the download started; the clip is ready
        	// now.
        	imgPlay.setEnabled(true);
        	
        	
        	Toast toast = Toast.makeText(getApplicationContext(), "Audio Downloaded. Now let's get started.", Toast.LENGTH_LONG);
			toast.show();
        	
        	try {
        		
        		// Both branches play the new file; the else branch first lets validatePlayer
        		// create an instance, since stopPlaying does nothing when player is null.
        		if (player != null)
        		{	        		
        		
					stopPlaying();
					
					player.setDataSource(Environment.getExternalStorageDirectory().toString() + "/" + General.EXTERNAL_PATH + "/" + audioFileName);
					player.prepare();
					// The downloaded clip starts playing, so the next play press pauses it.
					paused = false;
		        	play();
				}
	        	else
	        	{
	        		validatePlayer();
	        		
	        		stopPlaying();
	        		
	        		player.setDataSource(Environment.getExternalStorageDirectory().toString() + "/" + General.EXTERNAL_PATH + "/" + audioFileName);
					player.prepare();
					paused = false;
		        	play();
	        	}
        		
			} catch (IllegalArgumentException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
				// Only an IOException tells the user; the other caught exceptions leave the player
				// unprepared without a message.
				Toast toast1 = Toast.makeText(getApplicationContext(), "Audio Download Error! Please try again.", Toast.LENGTH_LONG);
				toast1.show();
			} catch (SecurityException e){
			}
        }
    }    

    /**
     * Caches the listen button of an inflated row so recycled rows skip findViewById for it.
     */
    private static class ContentViewHolder {
	  	  public ImageButton cmdListen;
    }
    
    private class ContentAdapter extends ArrayAdapter<Word> {
		
		/**
		 * The list passed in, which is either data itself or a filtered copy from filterData.
		 */
		private ArrayList<Word> items;

		public ContentAdapter(Context context, int textViewResourceId, ArrayList<Word> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
	
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        ContentViewHolder holder;
	        // A row is inflated only when there is no recycled view, so its click listener is
	        // attached once; the clip URL travels in the tag, which is refreshed on every bind.
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.row_content, null);
	            
	            holder = new ContentViewHolder();
	            holder.cmdListen = (ImageButton) v.findViewById(R.id.cmdListen);       	    	
	            holder.cmdListen.setOnClickListener(cmdListenOnClick);
	            
	            v.setTag(holder);
	        }
	        else
	        {
	        	holder = (ContentViewHolder)v.getTag();
	        }
	        
	        final Word o = items.get(position);
	        if (o != null) {
	        	 holder.cmdListen.setTag(o.AudioURL);
	        	 
	        	 TextView wordStr = (TextView) v.findViewById(R.id.bottomtext);
	        	 wordStr.setText(o.WordStr);
	        	        	        	 
	        	 ImageView imgDownloaded = (ImageView) v.findViewById(R.id.imgDownloaded);	        	        	 
	        	 // Checked on every bind, so the downloaded icon also appears for files fetched
	        	 // after the list was built.
	        	 File file = new File (Environment.getExternalStorageDirectory().toString() + "/" + General.EXTERNAL_PATH + "/" + General.getFileName(o.AudioURL)  );	        	        	 
	        	 if (file.exists())
	        		 imgDownloaded.setVisibility(View.VISIBLE);
	        	 else
	        		 imgDownloaded.setVisibility(View.GONE);
	        	 
	        	 // An AudioURL of "_" marks an entry without audio, so its listen button is
	        	 // hidden.
	        	 if (o.AudioURL.equalsIgnoreCase("_"))
	        		 ((ImageButton) v.findViewById(R.id.cmdListen)).setVisibility(View.GONE);
	        	 else
	        		 ((ImageButton) v.findViewById(R.id.cmdListen)).setVisibility(View.VISIBLE);
	        	
	        }        	        
	        
	        return v;
		}
	}
	
	
	/**
	 * The seek bar range is the clip length in milliseconds, so progress is a playback position in
	 * milliseconds.
	 */
	class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
               
                // Only drags by the user seek; the updater's setProgress calls arrive with
                // fromUser false, so they don't jump playback.
                if( player!=null && fromUser)
                    player.seekTo( progress );
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
   }
	
    //Play
    
    
    public void downloadClick(View view) {	
    	// Fetches the current clip; onPostExecute then plays it from storage.
    	progressBar.setVisibility( View.VISIBLE);
        new DownloadFileFromURL().execute(file_url);
    }
    
    public void playClick(View view) {	
	      
    	// Toggled before branching, so a true value here means this press is a pause.
    	paused = !paused;
		
    	if (General.USING_STREAMING_AUDIO)
    	{
    		if (paused)
    		{
    			imgPlay.setImageResource(R.drawable.play);
    			pause();
    		}
    		else
    			playStreaming();
    	}
    	else
    	{
    		if (paused)
    		{
    			imgPlay.setImageResource(R.drawable.play);
    			pause();
    		}
			else
			{
				imgPlay.setImageResource(R.drawable.pause);
				// The first start loads the default clip; later starts resume the prepared player.
				if (isFirstTime)
				{
					isFirstTime = !isFirstTime;
					loadFirstAudio();
				}
				else
				{
					play();
				}
			}
    	}
    }
    
    
    /// player
    private void loadFirstAudio() {
    	audioFileName = General.getFileName(file_url);
		File file = new File (Environment.getExternalStorageDirectory().toString() + "/" + General.EXTERNAL_PATH + "/" + audioFileName  );	        	        	 
	   
		if (General.USING_STREAMING_AUDIO)
		{
			// nothing to load from storage when streaming
		}
		else
		{
			if (file.exists() || file.isFile())
			{
				progressBar.setVisibility( View.GONE);        	 
		        try {		        		
		        	// stopPlaying leaves a fresh idle player, which setDataSource requires.
		        	stopPlaying();
		        	
		        	player.setDataSource(Environment.getExternalStorageDirectory().toString() + "/" + General.EXTERNAL_PATH + "/" + audioFileName);
					player.prepare();
		        	play();
				} catch (IOException e) {
		        }

			}
			else
			{
				progressBar.setVisibility( View.VISIBLE);
				imgPlay.setEnabled(false);
				
				
		        // Playback then starts from DownloadFileFromURL.onPostExecute once the file is
		        // stored.
		        new DownloadFileFromURL().execute(file_url);
			}
		}
    }
    
    /**
     * Recreates whichever of the player and the three views is null; onDestroy sets player and
     * seekBar to null.
     */
    private void validatePlayer() {
    	
    	if (player == null)
    	{
    		player = new MediaPlayer();
    		player.setLooping(true);
    		if (General.USING_STREAMING_AUDIO)
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	}
    	
    	if (progressBar == null)
			progressBar  = ((TextProgressBar) findViewById(R.id.progressBar1));
    	
    	if (seekBar == null)
			seekBar = ((SeekBar) findViewById(R.id.seekBar1));
    	
    	if (imgPlay == null)
			imgPlay = ((ImageButton) findViewById(R.id.imgPlay));
    }
    
    private void loadAudio() {
    	// A fresh idle player is needed before setDataSource; the seek bar stays disabled until
    	// play enables it again.
    	stopPlaying();
    	seekBar.setEnabled(false);
    	audioFileName = General.getFileName(file_url);
		File file = new File (Environment.getExternalStorageDirectory().toString() + "/" + General.EXTERNAL_PATH + "/" + audioFileName  );	        	        	 
	    	
		if (General.USING_STREAMING_AUDIO)
		{
			progressBar.setVisibility( View.GONE);
			try {
				// Clearing prepared forces PreparingAudio to load the new URL, and paused false
				// makes the next play press count as a pause.
				prepared = false; 
				paused = false;
				playStreaming();
			} catch (Exception e) {
			}
			
		}
		else
		{
			if (file.exists() || file.isFile())
			{
				progressBar.setVisibility( View.GONE);        	 
		        try {
		        	
		        	player.setDataSource(Environment.getExternalStorageDirectory().toString() + "/" + General.EXTERNAL_PATH + "/" + audioFileName);
					player.prepare();
					
					// The clip starts playing, as after a download, so the next play press pauses it.
					paused = false;
		        	play();
		             
				} catch (IllegalStateException e) {
				} catch (IOException e) {
				}
			}
			else
			{
				progressBar.setVisibility( View.VISIBLE);
				imgPlay.setEnabled(false);
		        new DownloadFileFromURL().execute(file_url);
		        
			}
		}
    }
    
	/**
	 * Used after a failed or cancelled preparation; unlike stopPlaying it also works when player
	 * is null, and it sets no completion listener.
	 */
	private void resetPlayer(){
		if (player != null)
			player.release();
		player = new MediaPlayer();
		player.setLooping(false);
		if (General.USING_STREAMING_AUDIO)
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	
    
    /**
     * In streaming mode the player is prepared in the background only once per clip; later presses
     * start it directly.
     */
    private void playStreaming() {
		if (prepared)
			play();
		else
		{
			streamingTask = new PreparingAudio();
			streamingTask.execute(file_url);
		}
    }
    
    /**
     * A 3.5 second clip gives finalTime 3500, so the seek bar runs from 0 to 3500 while the
     * updater moves it along.
     */
    private void play() {  
		imgPlay.setImageResource(R.drawable.pause);
		
		validatePlayer();
		player.start();	

		finalTime = player.getDuration();
		startTime = player.getCurrentPosition();

		// The maximum is set only once per chosen clip, since resuming a paused clip keeps the
		// same duration.
		if (oneTimeOnly == 0) {
			seekBar.setMax((int) finalTime);
			seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
			oneTimeOnly = 1;
		}
	
		seekBar.setEnabled(true);
		seekBar.setProgress((int)startTime);
		myHandler.postDelayed(UpdateAudioTime, 100);
    }
    
    /**
     * The updater keeps running, so the seek bar simply stays at the paused position.
     */
    private void pause() {  
    	player.pause();
    }
    
    
	/**
	 * finish removes this screen, so the back key from MainActivity does not return here.
	 */
	public void goMainClick(View view) {
		Intent myIntent = new Intent(WordPlayActivity.this, MainActivity.class);
		startActivity(myIntent);
		finish();
	}
	
	public void clear_click(View view) {
		txtSearch.setText("");
		loadData(false);
	}
	
	///////////////////////////////EVENTS//////////////////////////////////
	class SearchTextWatcher implements TextWatcher
	{
		/**
		 * Refilters after every edit, so the list follows the search text as it is typed.
		 */
		public void afterTextChanged(Editable s) {
			loadData(true);					
		}
			
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
			
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}		
	}
	
	
	class AdViewListener extends AdListener
	{
		@Override
		public void onAdLoaded() {         		         		         
			// The banner is shown only once an ad has loaded and hidden when loading fails, so an
			// empty banner takes no room.
			adView.setVisibility( View.VISIBLE );
		}
		 			 
		@Override
		public void onAdFailedToLoad(int errorCode) {
			adView.setVisibility( View.GONE );
		}
	}
	
	
	//update audio time
	class UpdateAudioTimeTask implements Runnable 
	{
		   /**
		    * Each run schedules the next one; the loop ends once player is null or onStop removes
		    * the callback.
		    */
		   public void run() {
			   if (player != null)
			   {
			       startTime = player.getCurrentPosition();
		           seekBar.setProgress((int)startTime);
		           myHandler.postDelayed(this, 100);
			   }
		   }
	}

	
	class CancelListener implements DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog) {
			       // cancel(true) makes AsyncTask call onCancelled rather than onPostExecute,
			       // which dismisses the dialog and replaces the player.
			       if (streamingTask != null)
			    	   streamingTask.cancel(true);			       			      
			  }
	}
	
	/**
	 * Prepares player from the stream URL off the UI thread, since prepare blocks until enough
	 * data is buffered.
	 */
	class PreparingAudio extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mediaPlayerLoadingBar.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
									
			try{
				// Skips preparation when the dialog was cancelled before the task began its
				// background work.
				if ( !isCancelled() ){
					player.setDataSource(params[0]);		         
                    player.prepare();
				}					
			} catch (Exception e) {
				// onCancelled then dismisses the dialog and replaces the player on the UI thread,
				// so a half-configured instance is neither reused nor started.
				cancel(false);
			} 
					
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {}
		
		@Override
		protected void onCancelled(){
			// The dialog is dismissed here because onPostExecute does not run for a cancelled
			// task.
			mediaPlayerLoadingBar.dismiss();
			prepared = false;			
			// Sets paused so the next play press again counts as a request to start.
			paused = true;
			resetPlayer();
		}
		
		@Override
		protected void onPostExecute(String result) {
			mediaPlayerLoadingBar.dismiss();
			// Later play presses in streaming mode start this prepared player directly through
			// playStreaming.
			prepared = true;
			play();
		}
	}
	
	class CompletionListener implements MediaPlayer.OnCompletionListener
	{
		    @Override   
		    public void onCompletion(MediaPlayer mp) {
		    	// After the clip ends, the next play press counts as a start request and finds the
		    	// button enabled.
		    	paused = true;
				imgPlay.setImageResource(R.drawable.play);
				imgPlay.setEnabled(true);
		    	
			}
	}
	
	class ListenClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) {
			// The tag was set by ContentAdapter to the row's AudioURL.
			file_url= view.getTag().toString();
	        oneTimeOnly = 0;
	        loadAudio();
		}
	}
	//////////////////////////////END EVENTS////////////////////////////////

}
