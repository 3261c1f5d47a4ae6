package com.EldaNix.EnglishConversation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class ViewDetail extends Activity {
	private ImageButton imgFavor;
	private TextView txtContent;
	private TextProgressBar progressBar;
	private SeekBar seekBar;
	private ImageButton imgPlay;
	private ImageButton imgDownload;
	private Lesson lesson;
	
	private AdView adView;//ad
	private ProgressDialog mediaPlayerLoadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_detail);
		
		// Forces AsyncTask's class initialization here on the UI thread, before any task is
		// created; any failure is ignored because nothing depends on the result.
		try{
        	Class.forName("android.os.AsyncTask");
        }
        catch(Throwable ignore){}
		
		General.createDBHelper(this);
		playingNormal=true;
		
		//favor icon
		imgFavor=(ImageButton)findViewById(R.id.imgFavorite);
		// The stored status is compared as the string "1". The button tag mirrors it so
		// favorite_click can toggle without another database read.
		if (General.dbHelper.getBookmarkStatus(getIntent().getExtras().getInt("LessonID"))
				.equalsIgnoreCase("1")){
			imgFavor.setTag("1");
			imgFavor.setImageResource(R.drawable.favorite);
		}
		else{
			imgFavor.setTag("0");
			imgFavor.setImageResource(R.drawable.infavorite);
		}
		
		txtContent=(TextView) findViewById(R.id.txtContent);
		
		progressBar=(TextProgressBar)findViewById(R.id.progressBar1);
		
		seekBar=(SeekBar)findViewById(R.id.seekBar1);
		imgPlay=(ImageButton)findViewById(R.id.imgPlay);
		imgDownload=(ImageButton)findViewById(R.id.imgDownload);
		
		// In streaming mode nothing is saved locally, so the download button is hidden.
		if (General.USING_STREAMING_AUDIO) imgDownload.setVisibility(View.GONE);
		else imgDownload.setVisibility(View.VISIBLE);
		
		prepared=false;
		
		progressBar.setMax(100);
		progressBar.setIndeterminate(false);
		
		//for playing media
		player=new MediaPlayer();
		player.setLooping(true); // Set looping
		if( General.USING_STREAMING_AUDIO){
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
				
        loadData();
        
        loadAd();
        
        //loading bar
        mediaPlayerLoadingBar=new ProgressDialog(this);
		mediaPlayerLoadingBar.setCancelable(true);
		mediaPlayerLoadingBar.setMessage("Loading Audio. Please wait...");
		// streamingTask may still be null here; cancelling it lets PreparingAudio.onCancelled
		// dismiss this dialog and replace the player.
		mediaPlayerLoadingBar.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				if(streamingTask!=null){
					streamingTask.cancel(true);
				}
			}	
		});
	}
	
	private void loadAd()
	{
	    LinearLayout layout = (LinearLayout)findViewById(R.id.adViewContainer);
	 
	    // Create the adView
	    adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	 
	    adView.setAdListener(new AdListener() {
	       @Override
	       public void onAdLoaded() {
	    	   //New ads have arrived
	    	   adView.setVisibility(View.VISIBLE);
	       }
	       
	       @Override
	       public void onAdFailedToLoad(int errorCode) {
	    	   //No ad to show
	    	   adView.setVisibility(View.GONE);
	       }

	    });
	    // Shown before any ad arrives; the listener hides it again if loading fails.
	    adView.setVisibility(View.VISIBLE);
	    // Add the AdView to the view hierarchy
	    layout.addView(adView);
	 
	    // Initiate a generic request to load it with an ad
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest); 
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if (adView!=null) adView.resume(); 
		
		// Restarts the 100 ms seek-bar loop that onStop removed, but only while audio is actually
		// playing.
		if (player != null && player.isPlaying()){
			seekBar.setProgress((int)startTime);
			myHandler.postDelayed(UpdateAudioTime, 100);
		}
	}

	@Override
	protected void onDestroy() {
		if (adView!=null) adView.destroy();
		super.onDestroy();
		
		// validatePlayer looks this view up again if it is needed after this point.
		seekBar=null;
		
		if (player != null) {
			if (player.isPlaying()) player.stop();
            player.release();
            player = null;
        }
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops the UpdateAudioTime loop, which otherwise reposts itself every 100 ms.
		myHandler.removeCallbacks(UpdateAudioTime);
	}
	
	@Override
	public void onPause(){
		 super.onPause();	 		 
	}
	
	public void downloadClick(View v){
		progressBar.setVisibility(View.VISIBLE);
		new DownloadFileFromURL().execute(file_url);
	}
	
	//use for load the file when the last downloading is failed
	private String audioFileName;
	//using for switching normal or slow
	private boolean playingNormal;
	
	//file url to download or playing
	private static String file_url="";
	// Progress Dialog Type for download file from Internet
	public static final int progress_bar_type = 0; 
	
	/**
	 * The old MediaPlayer is released and a new one created, so a fresh data source can be
	 * set. It keeps the looping and stream settings from onCreate. Nothing happens when player is
	 * null.
	 */
	private void stopPlaying(){
		if(player != null) {
	        if (player.isPlaying()) player.stop();
	        player.release();
	        player = new MediaPlayer();
	        player.setLooping(true); // Set looping
	        if( General.USING_STREAMING_AUDIO){
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
		}
	}
	
	/**
	 * Slow audio lives in a "slow100" subfolder under the same external path. A missing local file
	 * starts a download instead of playback.
	 */
	private void loadAudio(){
		stopPlaying();
		seekBar.setEnabled(false);
		
		audioFileName=General.getFileName(file_url);
		File f;
		//check if audio file is downloaded or not?
		if (playingNormal){
			f=new File(Environment.getExternalStorageDirectory().toString() + "/" + 
					General.EXTERNAL_PATH + "/" + audioFileName);
		}
		else{
			f=new File(Environment.getExternalStorageDirectory().toString() + "/" + 
					General.EXTERNAL_PATH + "/slow100/" + audioFileName);
		}
		
		if (General.USING_STREAMING_AUDIO){
			progressBar.setVisibility(View.GONE);
			//streaming audio
			try{
				prepared=false;
				paused=false;
				playStreaming();
			}
			catch(Exception e){
			}
		}
		else{		
			//using downloaded file
			if (f.exists() || f.isFile()){
				progressBar.setVisibility(View.GONE);
				try {
					if (playingNormal){
						player.setDataSource(Environment.getExternalStorageDirectory().toString() + "/"
								+ General.EXTERNAL_PATH + "/" + audioFileName);						
					}
					else{
						player.setDataSource(Environment.getExternalStorageDirectory().toString() + "/"
								+ General.EXTERNAL_PATH + "/slow100/" + audioFileName);	
					}
		
					player.prepare();
									
					// play() does not change paused, so it is set here to record that the
					// audio plays.
					paused=false;			
					play();
				} catch (IOException e) {
				}
			}
			else{//use online file
				progressBar.setVisibility(View.VISIBLE);
				imgPlay.setEnabled(false);
				
				new DownloadFileFromURL().execute(file_url);					
			}
		}
	}

	//event handle
	public void playClick_Normal(View v){
		// Pressing the speed that is not current switches the source and reloads. Pressing the
		// current speed while stopped resumes through playClick.
		if (lesson!=null){
			if (!playingNormal){//change to another player
				playingNormal=true;
				file_url=lesson.NormalAudioURL;
							
				loadAudio();
			}
			else if (player!=null && !player.isPlaying()){//continue playing
				playClick(null);
			}
		}
	}
	
	public void playClick_Slow(View v){
		if (lesson!=null){
			if (playingNormal){//change to another player
				playingNormal=false;
				file_url=lesson.SlowAudioURL;
				
				loadAudio();
			}
			else if (player!=null && !player.isPlaying()){
				playClick(null);
			}
		}
	}
	
	/**
	 * Each press flips paused. In streaming mode, resuming goes through playStreaming, which
	 * prepares the source first if it is not ready.
	 */
	public void playClick(View v){
		paused=!paused;
		if (General.USING_STREAMING_AUDIO){
			if (paused){
				imgPlay.setImageResource(R.drawable.play);
				pause();
			}
			else{
				playStreaming();
			}
		}
		else{
			if (paused){
				imgPlay.setImageResource(R.drawable.play);
				pause();
			}
			else{
				imgPlay.setImageResource(R.drawable.pause);
				play();
			}
		}				
	}
	
	public void favorite_click(View v){
		// The tag holds "1" for bookmarked and "0" otherwise; the icon, tag and database are
		// updated together.
		if (v.getTag().toString().equalsIgnoreCase("1")){
			//remove from favorite
			((ImageButton)v).setImageResource(R.drawable.infavorite);
			v.setTag("0");
			
			General.dbHelper.bookmark(getIntent().getExtras().getInt("LessonID"), false);
		}
		else{
			//add to favorite
			((ImageButton)v).setImageResource(R.drawable.favorite);
			v.setTag("1");
			
			General.dbHelper.bookmark(getIntent().getExtras().getInt("LessonID"), true);
		}
	}
	
	/**
	 * Bolds the speaker name on each line, for example "A: Hi" becomes "<b>A</b>: Hi<br>". Every
	 * line, including a blank one, must contain ':' because indexOf returns -1 otherwise and
	 * substring throws.
	 */
	private String processContent(String content){
		String result="";
		//make the speaker name before ':' bold on each line
		String[] arr=content.split("\\r?\\n");
		for(int i=0;i<arr.length;i++){
			String e=arr[i];
			int a=e.indexOf(':');
			String bold=e.substring(0, a);
			bold="<b>"+bold+"</b>";
			
			result+=bold+":"+e.substring(a+1)+"<br>";
		}
		
		return result;
	}
	
	private void loadData(){
		// Requires the "LessonID" extra; the same ID also selects the conversation text file.
		lesson=General.dbHelper.getLessonDetail(getIntent().getExtras().getInt("LessonID"));
		((TextView)findViewById(R.id.txtTitle)).setText(lesson.Title);
		
		//get content of the file
		txtContent.setText(Html.fromHtml(processContent(General.readContentFile(this,"conversations/"+General.toFileName(getIntent().getExtras().getInt("LessonID"))))));
		//play
		seekBar.setEnabled(false);
		
		file_url=lesson.NormalAudioURL;
		//mp3 file name		
		audioFileName=General.getFileName(file_url);
		
		File f=new File(Environment.getExternalStorageDirectory().toString() + "/" + 
				General.EXTERNAL_PATH + "/" + audioFileName);
		
		if (General.USING_STREAMING_AUDIO){
			//streaming audio
			progressBar.setVisibility(View.GONE);
			
			try{
				// Only created, not executed; it gives the dialog's cancel listener a target.
				// playStreaming creates and runs a new one.
				streamingTask=new PreparingAudio(); 
			}
			catch(Exception e){				
			}
		}
		else{		
			//using downloaded file
			if (f.exists() || f.isFile()){
				progressBar.setVisibility(View.GONE);
				try {
					player.setDataSource(Environment.getExternalStorageDirectory().toString() + "/"
							+ General.EXTERNAL_PATH + "/" + audioFileName);
					player.prepare();
									
				} catch (IOException e) {
				}
			}
			else{
				//download mp3 file
				imgPlay.setEnabled(false);
				
				new DownloadFileFromURL().execute(file_url);					
			}
		}
	}
	
	/**
	 * Prepares the streamed source off the UI thread, because prepare() blocks until enough data
	 * has been buffered. A failure replaces the player with a fresh one.
	 */
	private AsyncTask<String, String, String> streamingTask;
	
	/**
	 * Background Async Task to prepare the streamed audio
	 * */
	class PreparingAudio extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread
		 * Show the loading dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
					
			mediaPlayerLoadingBar.show();
		}

		/**
		 * Preparing the player in background thread
		 * */
		@Override
		protected String doInBackground(String... linkURL) {
			try {			
				// Skips the blocking prepare if the task was cancelled before it started.
				if (!this.isCancelled()){
					player.setDataSource(linkURL[0]);
					player.prepare();
				}
				
			} catch (Exception e) {
				// onCancelled then runs on the UI thread instead of onPostExecute, so nothing
				// starts the unprepared player.
				cancel(false);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}
		
		/**
		 * Runs after a cancel or a failed prepare. Sets paused so the next play press tries to
		 * prepare again.
		 */
		protected void onCancelled(){
			mediaPlayerLoadingBar.dismiss();
			
			prepared=false;
			paused=true;
			
			resetPlayer();
		}

		/**
		 * After completing background task
		 * Dismiss the loading dialog and start playing
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// Marks the source as prepared so later plays skip preparing.
			mediaPlayerLoadingBar.dismiss();
			
			prepared=true;
			
			play();		
		}

	}
	
	/**
	 * Background Async Task to download file
	 * */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread
		 * */
		@Override
		protected void onPreExecute() {
			// Downloads file_url into the normal or slow100 folder, chosen by playingNormal at the
			// time of writing.
			super.onPreExecute();
			
			seekBar.setEnabled(false);
			imgDownload.setEnabled(false);
			
			// Returns the player to its idle state before the file is rewritten.
			player.reset();
			
			imgPlay.setEnabled(false);
			
			Toast.makeText(getApplicationContext(), "Please wait for downloading audio file...", Toast.LENGTH_LONG).show();			
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			// getContentLength gives -1 when the server does not send a length, so the percentage
			// is computed only for positive lengths.
			int count;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				input = new BufferedInputStream(url.openStream(), 8192);

				// Output stream to write file
				audioFileName=General.getFileName(f_url[0]);
				
				if (playingNormal){
					output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/"
							+ General.EXTERNAL_PATH + "/" + audioFileName);
				}
				else{
					output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/"
						+ General.EXTERNAL_PATH + "/slow100/" + audioFileName);
				}

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					if (lenghtOfFile>0){
						// For example, 512000 of 1024000 bytes gives 50. The long product keeps
						// total*100 from overflowing an int.
						publishProgress(""+(int)((total*100)/lenghtOfFile), ""+total, ""+lenghtOfFile);
					}
					else{
						//unknown length: no percentage, only the bytes received
						publishProgress("0", ""+total, ""+lenghtOfFile);
					}

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				// Closes what was opened and drops the partly written file, so the next play
				// downloads it again instead of preparing a broken file.
				try {
					if (input!=null) input.close();
					if (output!=null){
						output.close();
						new File(Environment.getExternalStorageDirectory().toString() + "/" + General.EXTERNAL_PATH
								+ (playingNormal ? "/" : "/slow100/") + audioFileName).delete();
					}
				} catch (IOException ignore) {
				}
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, which
				// shows the error toast.
				this.cancel(false);
			}

			return null;
		}

		/**
		 * Updating progress bar
		 * */
		@Override
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			progressBar.setProgress(Integer.parseInt(progress[0]));
			// Shows bytes received over the reported length.
			progressBar.setText(progress[1] + " / " + progress[2]);
		}
		
		protected void onCancelled(){
			progressBar.setVisibility(View.GONE);
			imgDownload.setEnabled(true);
			
			Toast.makeText(ViewDetail.this.getApplicationContext(), "Audio Download Error! Please try again.", Toast.LENGTH_LONG).show();
		}

		/**
		 * After completing background task
		 * Play the downloaded file
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// Plays the new file straight away, unless the activity is gone: the file stays stored
			// and nothing plays.
			if (isDestroyed()) return;
			progressBar.setVisibility(View.GONE);
			imgPlay.setEnabled(true);
			imgDownload.setEnabled(true);
			
			Toast.makeText(ViewDetail.this.getApplicationContext(), "Audio Downloaded", Toast.LENGTH_LONG).show();
			
			try{
				if (player!=null){
					stopPlaying();
					
					if (playingNormal){
						player.setDataSource(Environment.getExternalStorageDirectory().toString() + "/"
								+ General.EXTERNAL_PATH + "/" + audioFileName);						
					}
					else{
						player.setDataSource(Environment.getExternalStorageDirectory().toString() + "/"
								+ General.EXTERNAL_PATH + "/slow100/" + audioFileName);						
					}
					
					player.prepare();
												
					paused=false;
					play();
					
				}
				else{
					//reinit
					validatePlayer();
					
					stopPlaying();
					if (playingNormal){
						player.setDataSource(Environment.getExternalStorageDirectory().toString() + "/"
								+ General.EXTERNAL_PATH + "/" + audioFileName);
					}
					else{
						player.setDataSource(Environment.getExternalStorageDirectory().toString() + "/"
								+ General.EXTERNAL_PATH + "/slow100/" + audioFileName);						
					}
								
					player.prepare();
												
					paused=false;			
					play();
				}
			}	
			catch(IllegalArgumentException e){imgDownload.setEnabled(true);}
			catch(SecurityException e){imgDownload.setEnabled(true);}
			catch(IllegalStateException e){imgDownload.setEnabled(true);}
			catch(IOException ioException){imgDownload.setEnabled(true);
			Toast.makeText(ViewDetail.this.getApplicationContext(), "Audio Download Error! Please try again.", Toast.LENGTH_LONG).show();
			}
		}

	}
	
	private double finalTime=0;
	/**
	 * Times are in milliseconds, as returned by MediaPlayer. startTime is reused by onResume to
	 * restore the bar.
	 */
	private Handler myHandler=new Handler();
	private int oneTimeOnly = 0;
	private double startTime=0;
	
	//keeps the seek bar in step with the playing position
	private Runnable UpdateAudioTime = new Runnable(){
		@Override
		public void run() {
			if (player!=null){
				startTime = player.getCurrentPosition();
				seekBar.setProgress((int)startTime);
				myHandler.postDelayed(this, 100);
			}
		}
	};
	
	//recreate the player or views if they were released
	private void validatePlayer(){
		// Recreates the player with the same looping and stream settings as onCreate, and looks up
		// any views that were cleared.
		if (player==null){
			player=new MediaPlayer();
			player.setLooping(true);
			if( General.USING_STREAMING_AUDIO){
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
		}
		if (progressBar==null){
			progressBar=(TextProgressBar)findViewById(R.id.progressBar1);
		}
		if (seekBar==null){
			seekBar=(SeekBar)findViewById(R.id.seekBar1);
		}
		if (imgPlay==null){
			imgPlay=(ImageButton)findViewById(R.id.imgPlay);
		}
	}
	
	/**
	 * Releases the player and replaces it with a fresh, unprepared one after a failed or cancelled
	 * stream.
	 */
	private void resetPlayer(){
		if (player!=null) player.release();
		player=new MediaPlayer();
		player.setLooping(true);
		if( General.USING_STREAMING_AUDIO){
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
	}
	
	private void playStreaming(){
		// Reuses an already prepared stream; otherwise a new preparation task runs and plays the
		// audio when it finishes.
		if (prepared){
			play();
			return;
		}
		streamingTask=new PreparingAudio();
		streamingTask.execute(file_url);
	}
	
	private void play(){
		// Starts playback and binds the seek bar range to the track duration in milliseconds.
		imgPlay.setImageResource(R.drawable.pause);
		
		validatePlayer();
		
		player.start();
			
		finalTime = player.getDuration();
		startTime = player.getCurrentPosition();
				
		// The maximum follows the track that plays; the listener is set only on the first play in
		// this activity.
		seekBar.setMax((int) finalTime);
		if(oneTimeOnly == 0){
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seek, int progress, boolean fromTouch) {
					// Only user drags seek the player. Progress set by UpdateAudioTime also fires
					// this callback, and seeking on it would make playback stutter.
					if (player!=null && fromTouch) player.seekTo(progress);
				}
	
				@Override
				public void onStartTrackingTouch(SeekBar seek) {
				}
	
				@Override
				public void onStopTrackingTouch(SeekBar seek) {
				}});
			oneTimeOnly = 1;
		}
		
		seekBar.setEnabled(true);
		seekBar.setProgress((int)startTime);
		myHandler.postDelayed(UpdateAudioTime, 100);
	}
	
	private void pause(){
		player.pause();
	}
	
	public void goMainClick(View v){
		Intent intent=new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void share_click(View v){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + this.getPackageName());
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Improve your English Conversation ability on Android with this powerful app from SampleLearn");
		sendIntent.setType("text/plain");
		
		startActivity(Intent.createChooser(sendIntent, "Share with your friends"));		
	}

	
	private MediaPlayer player;
	private boolean paused=true;
	private boolean prepared=false;
}
