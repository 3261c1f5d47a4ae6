/*
 * Plain holder for one category's id and name, filled by DBHelper.getCategories.
 */
package com.EldaNix.EnglishConversation;

public class Category 
{
	public int CatID;
	public String CatName;
	
	public Category(int catID, String catName)
	{
		CatID = catID;
		CatName = catName;
	}
}
