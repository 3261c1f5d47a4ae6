/*
 * Shows a two-row settings list: one row reports the size of the offline cache folder and clears
 * it after a Yes/No confirmation, the other toggles streaming audio and saves the choice through
 * General. After each change, bindListView builds a new adapter from createMenuItems, so the row
 * titles follow the current flag. The click handler and the adapter both pick a row's behaviour by
 * its id string, so "del" and "stream" must match in both places.
 */
package com.EldaNix.EnglishConversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class Settings extends Activity {

	private ListView lstSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);

		// get list view
		lstSettings = (ListView) findViewById(R.id.lstSettings);
		// A transparent cache color hint keeps the list background from turning solid while
		// scrolling.
		lstSettings.setCacheColorHint(Color.TRANSPARENT);
		bindListView();

		// bind event
		lstSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int idx,
					long rowID) {
				// process setting click
				Setting e = (Setting) lstSettings.getItemAtPosition(idx);
				// Ids are compared ignoring case, and a row with any other id does nothing when
				// tapped.
				if (e.id.equalsIgnoreCase("del")) {
					deleteOfflineFolder();
				} else {
					if(e.id.equalsIgnoreCase("stream")){
						updateStreamConfig();
					}
				}
			}
		});
	}

	private void updateStreamConfig() {
		// Flip the flag, then save it, then rebuild the list, so the title reads the new value;
		// e.g. true becomes false and the row shows "Audio Streaming DISABLED".
		General.USING_STREAMING_AUDIO = !General.USING_STREAMING_AUDIO;
		General.saveConfig(this);
		bindListView();
	}

	private void bindListView() {
		SettingAdapter adapter = new SettingAdapter(Settings.this,
				R.layout.setting_row, createMenuItems());
		lstSettings.setAdapter(adapter);
	}

	private void deleteOfflineFolder() {
		// confirm dialog
		DialogInterface.OnClickListener alertDialog = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// User has agreed
					General.deleteCache();
					// Rebinding makes getView measure the folder again, so the shown size reflects
					// the deletion; No only closes the dialog.
					bindListView();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss(); // Close dialog
					break;
				}
			}
		};

		AlertDialog.Builder question = new AlertDialog.Builder(this);
		question.setMessage("Are you sure to delete cached data?")
				.setPositiveButton("Yes", alertDialog)
				.setNegativeButton("No", alertDialog).show();
	}

	private ArrayList<Setting> createMenuItems() {
		ArrayList<Setting> list = new ArrayList<Setting>();
		// The desc given here is never displayed, because getView writes its own description text
		// for each id.
		list.add(new Setting("del", "Delete cached data", "Current cache size: "));
		if(General.USING_STREAMING_AUDIO){
			list.add(new Setting("stream", "Audio Streaming ENABLED", ""));
		}else{
			list.add(new Setting("stream", "Audio Streaming DISABLED", ""));
		}
		
		return list;
	}

	/**
	 * custom adapter
	 * 
	 */
	private class SettingAdapter extends ArrayAdapter<Setting> {

		/**
		 * Kept so getView can read the Setting for each position directly.
		 */
		private ArrayList<Setting> items;

		public SettingAdapter(Context context, int textViewResourceId,
				ArrayList<Setting> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and a new one is inflated only when the list has none to
			// offer.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.setting_row, null);
			}
			Setting e = items.get(position);
			if (e != null) {

				TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);
				((TextView) v.findViewById(R.id.txtTitle)).setText(e.title);
				
				if(e.id.equalsIgnoreCase("del")){
						// The size is measured every time this row is drawn, not stored, so each
						// rebind or redraw measures the folder again.
						txtDesc.setText("Cache Size: "
								+ General.humanReadableByteCount(
										General.dirSize(new File(Environment.getExternalStorageDirectory().toString()+ "/" + General.EXTERNAL_PATH)), true));
				}else if(e.id.equalsIgnoreCase("stream")){
					// The description is chosen by matching the title text ignoring case, so it
					// relies on the exact title set in createMenuItems.
					if(e.title.equalsIgnoreCase("audio streaming disabled")){
						txtDesc.setText("Tap to enable audio streaming. Download audio for the first time and you'll be able to listen offline in the future.");
					}else{
						txtDesc.setText("Tap to disable audio streaming. You have to download audio to sdcard before listening.");
					}				
				}

			}
			return v;

		}
	}
}

/**
 * One row of the settings list: id is the key the click handler matches ("del" or "stream"),
 * title and desc are the texts the row shows.
 */
class Setting {
	String id;
	String title;
	String desc;

	Setting(String id, String title, String desc) {
		this.id = id;
		this.title = title;
		this.desc = desc;
	}
}
