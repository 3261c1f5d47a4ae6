/*
 * Shows one idiom whose name, description and example come from intent extras. Its favorite state
 * is read from the table named by the TableName extra. For the idiomlist table it loads that
 * table's idioms and finds the current one by ROWID, so next and previous can step through with
 * wraparound. The favorite button's tag holds "1" or "0"; favorite_click flips it, writes the flag
 * to the database and copies it into the loaded list.
 */
package com.EldaNix.EnglishConversation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class DetailActivity extends Activity 
{
	private TextView txtHeader, txtName, txtExample;
	private ImageButton imgFavor;
	/**
	 * Row currently shown: set from the extra, moved by showIdiom, and used by favorite_click for
	 * the database write.
	 */
	private int ROWID;
	private ArrayList<Idiom> data500;
	private ArrayList<FullIdiom> data3000;
	/**
	 * True only when TableName equals idiomlist ignoring case; it picks the data500 branch
	 * everywhere.
	 */
	private boolean is500Idioms = false;
	/**
	 * Index of the shown idiom in data500; stays 0 if the ROWID is not found in the loaded list.
	 */
	private int currentIdiomIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		
		txtHeader = (TextView)findViewById(R.id.txtHeader);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/love.ttf");
		txtHeader.setTypeface(font);	
		ROWID = getIntent().getExtras().getInt("ROWID");
		
		General.createDBHelper(this);
		// Requires the TableName extra, since equalsIgnoreCase is called on it.
		if (getIntent().getExtras().getString("TableName").equalsIgnoreCase("idiomlist"))
			is500Idioms = true;
		else
			is500Idioms = false;

		imgFavor = (ImageButton)findViewById(R.id.imgFavorite);
		String tableName = getIntent().getExtras().getString("TableName");
		int ROWID = getIntent().getExtras().getInt("ROWID");
		String status = General.dbHelper.getIdiomBookmarkStatus(tableName, ROWID);
		//Favorite?
		if (status.equalsIgnoreCase("1"))
		{
			// The tag mirrors the stored state, and favorite_click reads it to choose the toggle
			// direction.
			imgFavor.setTag("1");
			imgFavor.setImageResource(R.drawable.favorite);
		}
		else
		{
			imgFavor.setTag("0");
			imgFavor.setImageResource(R.drawable.infavorite);
		}
		loadData();
	}

	public void goMainClick(View view)
	{
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);		
	}
	
	private void loadData()
	{
		//Load the description
		try
		{
			// The first idiom is drawn from extras rather than the database; any exception in this
			// block is swallowed.
			txtName = (TextView)findViewById(R.id.txtName);
			txtExample = (TextView)findViewById(R.id.txtExample);
			txtName.setText(getIntent().getExtras().getString("IdiomName"));
			txtExample.setText(processEx(getIntent().getExtras().getString("IdiomDesc"), 
						       getIntent().getExtras().getString("IdiomEx")));
			
			if (is500Idioms)
			{
				// The order of this list defines the order next and previous walk through.
				data500 = General.dbHelper.getIdioms("");
				//Locate the position of the idiom 
				for (int i = 0; i < data500.size(); i++)
				{
					if (data500.get(i).ROWID == getIntent().getExtras().getInt("ROWID"))
					{
						currentIdiomIndex = i;
						break;
					}
				}
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Only one argument is read, chosen by is500Idioms; updating ROWID makes a later
	 * favorite_click hit the shown row.
	 */
	private void showIdiom(Idiom idm, FullIdiom fidm)
	{
		if (is500Idioms)
		{
			ROWID = idm.ROWID;
			txtName.setText(idm.getName());
			txtExample.setText(processEx(idm.getDesc(), idm.getExample()));
		
			if (idm.Favorite.equalsIgnoreCase("1"))
			{
				imgFavor.setTag("1");
				imgFavor.setImageResource(R.drawable.favorite);
			}
			else
			{
				imgFavor.setTag("0");
				imgFavor.setImageResource(R.drawable.infavorite);
			}
		}
		else
		{
			ROWID = fidm.ROWID;
			txtName.setText(fidm.name);
			txtExample.setText(processEx(fidm.desc, fidm.example));
			if (fidm.Favorite.equalsIgnoreCase("1"))
			{
				imgFavor.setTag("1");
				imgFavor.setImageResource(R.drawable.favorite);
			}
			else
			{
				imgFavor.setTag("0");
				imgFavor.setImageResource(R.drawable.infavorite);
			}
		}
	}
	
	/**
	 * Both arguments must be non-null. The ^^^ marker is mapped to **newline** first so both
	 * become <br>, and only then is "<br>o" replaced; ex "a^^^ob" becomes "a<br>ob" and then
	 * "a<br><font color='blue'>&#9679;</font>b".
	 */
	private Spanned processEx(String desc, String ex)
	{
		String str = desc.trim().replace("**newline**", "<br>");
		str += "<br><br><b><font color='green'>Example</font></b>";
		str += "<br><i>" + ex.trim().replace("^^^", "**newline**").replace("**newline**", "<br>").replace("<br>o", "<br><font color='blue'>&#9679;</font>") + "</i>";
		return Html.fromHtml(str);
	}
	
	/**
	 * Keeps the loaded list in step with the database so stepping back to this idiom shows the new
	 * state.
	 */
	private void updateFavoriteStatusOnMemory(String status)
	{
		if (is500Idioms)
		{
			data500.get(currentIdiomIndex).Favorite = status;
		}
		else
		{
			data3000.get(currentIdiomIndex).Favorite = status;
		}
	}
	
	public void favorite_click(View view)
	{
		String tableName = getIntent().getExtras().getString("TableName");
		
		// The tag was set in onCreate or showIdiom, so it tracks the shown idiom.
		if (view.getTag().toString().equalsIgnoreCase("1"))
		{
			((ImageButton)view).setImageResource(R.drawable.infavorite);
			view.setTag("0");			
			General.dbHelper.bookmarkIdiom(tableName, ROWID, false);			
			//Also update the object in the array list
			updateFavoriteStatusOnMemory("0");
		}
		else
		{
			((ImageButton)view).setImageResource(R.drawable.favorite);
			view.setTag("1");			
			General.dbHelper.bookmarkIdiom(tableName, ROWID, true);
			//Also update the object in the array list
			updateFavoriteStatusOnMemory("1");
		}
	}

	public void next_click(View view)
	{
		if (is500Idioms)
		{
			// Wraps to the start: with 3 idioms, index 2 moves to 0.
			if (currentIdiomIndex < data500.size() - 1)
			{
				currentIdiomIndex++;
			}
			else
			{
				//start to top
				currentIdiomIndex = 0;
			}
			showIdiom(data500.get(currentIdiomIndex), null);
		}
		else
		{
			if (currentIdiomIndex < data3000.size() - 1)
			{
				currentIdiomIndex++;
			}
			else
			{
				//start to top
				currentIdiomIndex = 0;
			}
			showIdiom(null, data3000.get(currentIdiomIndex));
		}
	}
	
	public void previous_click(View view)
	{
		if (is500Idioms)
		{
			// Wraps to the end: with 3 idioms, index 0 moves to 2.
			if (currentIdiomIndex > 0)
			{
				currentIdiomIndex--;
			}
			else
			{
				//start to bottom
				currentIdiomIndex = data500.size() - 1;
			}
			showIdiom(data500.get(currentIdiomIndex), null);
		}
		else
		{
			if (currentIdiomIndex > 0)
			{
				currentIdiomIndex--;
			}
			else
			{
				//start to bottom
				currentIdiomIndex = data3000.size() - 1;
			}
			showIdiom(null, data3000.get(currentIdiomIndex));
		}
	}
}
