/*
 * Holds app-wide static state and helpers shared by the screens: the streaming-audio flag and its
 * saved copy in SharedPreferences, the in-memory guide list, and the shared DBHelper. createGuides
 * must run before getGuideDetail, and createDBHelper must run before anything reads dbHelper; each
 * createDBHelper call replaces the shared instance. The other methods are stateless utilities for
 * asset text, file names, folder sizes, byte formatting and clearing the external folder.
 */
package com.EldaNix.EnglishConversation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class General {
	/**
	 * Defaults to true; readConfig overwrites it only when a saved value exists, and saveConfig
	 * stores it.
	 */
	public static boolean USING_STREAMING_AUDIO = true;
	/**
	 * Folder name under the external storage root whose direct children deleteCache removes.
	 */
	public static String EXTERNAL_PATH = "FBDailyEnglish";
	public static ArrayList<Guide> guide_list;
	public static DBHelper dbHelper;
	public static String prefName = "FBDEC2014"; //will be used to save configs of screens
	public static String prefStreamingEnabled = "DEC_StreamingEnabled";  //will be used to save configs of screens

	/**
	 * Reads a whole asset into one buffer sized by available() and decodes it with the platform
	 * default charset; any IOException yields an empty string rather than an error.
	 */
	public static String readContentFile(Context context, String fileName){
		String text = "";
	    try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer);

        } catch (IOException ex) {
	    	return "";
        }
	    
	    return text;
	}
	
	public static void createGuides(){
		guide_list = new ArrayList<Guide>();
		// The third argument is an asset-relative path under guides/, not the text itself.
		guide_list.add(new Guide(1, "10 Tips for speaking English", "guides/10tips.txt"));
		guide_list.add(new Guide(2, "Improve Spoken English", "guides/improve_spoken_en.txt"));
		guide_list.add(new Guide(3, "Learn English Pronunciation", "guides/learn_pronunciation.txt"));
		guide_list.add(new Guide(4, "Silent Letters", "guides/silent_letters.txt"));
		guide_list.add(new Guide(5, "Spoken English Exercises", "guides/spoken_ex.txt"));
		guide_list.add(new Guide(6, "Intonation and Stress", "guides/intonation.txt"));
		guide_list.add(new Guide(7, "Tongue Twisters", "guides/tongue.txt"));
	}
	
	/**
	 * Linear scan by ID; returns null when no guide matches.
	 */
	public static Guide getGuideDetail(int GuideID){
		for (int i=0; i<guide_list.size(); ++i){
			Guide g = guide_list.get(i);
			if (g.GuideID == GuideID){
				return g;
			}
		}
		
		return null;
	}
	
	public static String toFileName(int episode){
		// Pads single digits: 7 gives "07.txt", 12 gives "12.txt".
		return episode<10?"0"+episode+".txt":String.valueOf(episode)+".txt";
	}
	
	public static String getFileName(String path){
		// Keeps the text after the last slash: "guides/tongue.txt" gives "tongue.txt"; with no
		// slash lastIndexOf is -1, so the whole string comes back.
		return path.substring(path.lastIndexOf('/')+1, path.length());
	}
	
    /**
     * Sums file lengths recursively through subfolders; a path that does not exist counts as 0.
     */
    public static long dirSize(File dir) {

        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            for(int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if(fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }
        return 0;
    }	
	
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // Picks the unit power by logarithm: 1536 bytes in binary mode gives exp 1, prefix "Ki",
        // and 1536/1024 formats as "1.5 KiB"; in si mode 1500 gives "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
    
    public static void deleteCache() {
    	String path = Environment.getExternalStorageDirectory().toString() + "/" + EXTERNAL_PATH;
    	File dir = new File(path);
        if (dir.isDirectory()) 
        { 
            String[] children = dir.list(); 
            // Deletes only direct children; File.delete fails on a non-empty subfolder, so nested
            // content stays.
            for (int i = 0; i < children.length; i++) 
            { 
            	File file = new File(dir, children[i]);
                file.delete(); 
            } 
        } 
    } 	
    /**
     * Save some configs for app
     * @param c: context
     */
    public static void saveConfig(Context c){
        SharedPreferences pref = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        // Stored as int 1 or 0; apply writes asynchronously.
        e.putInt(prefStreamingEnabled, USING_STREAMING_AUDIO?1:0);
        e.apply();
    }
    
    /**
     * Read some configs from app
     * @param c: context
     */
    public static void readConfig(Context c){
        SharedPreferences pref = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (pref.contains(prefStreamingEnabled)){
            // Any stored value other than 1 reads as false.
            USING_STREAMING_AUDIO = (pref.getInt(prefStreamingEnabled, 1)==1);
        }
    } 
    
    /**
     * Create (or open new) a db from internal storage
     * @param c: context
     */
    public static void createDBHelper(Context c){
    	// The database file lives in the app's private files directory.
    	String path = c.getFilesDir().getPath() + File.separator + "data8.db";
    	dbHelper = new DBHelper(c, path, null, DBHelper.DB_VERSION);
    }    
}
