/*
 * Plain holder pairing a guide ID and title with the asset path of its text.
 */
package com.EldaNix.EnglishConversation;

public class Guide {
	public int GuideID;
	public String Title;
	public String Content;
	
	
	public Guide(int id, String title, String content){
		GuideID = id;
		Title = title;
		Content = content;
	}
}
