/*
 * Holds a word string, a CatID number and an audio URL in public, changeable fields.
 */
package com.EldaNix.EnglishConversation;

public class Word {
	public Word(int catID, String WordStr, String AudioURL){
		this.CatID=catID;
		this.WordStr=WordStr;
		this.AudioURL=AudioURL;
	}
	
	public int CatID;
	public String WordStr;
	public String AudioURL;
}
