package com.EldaNix.EnglishConversation;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One menu entry read from the JSON asset.
 */
public class Menu {

	public String menuName;
	public int menuId;
	public String menuImage;
	public String menuDetails;
	
	/**
	 * Each element needs an int "id" and string "name", "image" and "details". On the first JSON
	 * error the items parsed so far are returned.
	 */
	public static ArrayList<Menu> getMenuFromFile(String filename, Context context) {
		// Create an empty array to hold the menu items
		ArrayList<Menu> menuList = new ArrayList<Menu>();
	
		// Try to parse the JSON file. If there's a problem with the way the
		// JSON is formatted, a JSONException exception object will be thrown
		try {
			// Load the JSONObject from the given asset
			JSONObject jsonObj = new JSONObject(loadJsonFromAsset(filename, context));
	
			// Access the top-level "Menu" array
			JSONArray menuArray = jsonObj.getJSONArray("Menu");
	
			// Iterate through the elements in the array
			for (int i = 0; i < menuArray.length(); i++) {
				Menu menu = new Menu();
				menu.menuId = menuArray.getJSONObject(i).getInt("id");
				menu.menuName = menuArray.getJSONObject(i).getString("name");
				menu.menuImage = menuArray.getJSONObject(i).getString("image");
				menu.menuDetails = menuArray.getJSONObject(i).getString("details");
	
				menuList.add(menu);
			}
		} catch (JSONException e) {
			// This will mean we couldn't parse the JSON for some reason
			e.printStackTrace();
		}
	
		// Return the menuList ArrayList object we just built
		return menuList;
	}

	/**
	 * Returns null on an IOException. The bytes are decoded as UTF-8.
	 */
	private static String loadJsonFromAsset(String filename, Context context) {
		// Using this method to load in JSON data from a file stored in the
		// "assets" directory
		String json = null;
		try {
			InputStream is = context.getAssets().open(filename);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}

		return json;
	}
}
