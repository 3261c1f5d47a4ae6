/*
 * Holds one idiom row with its text fields and a Favorite flag. The 7-argument constructor also
 * picks the favorite or infavorite drawable that getFavoriteImageID returns. The 6-argument one
 * leaves Favorite null and the image id 0.
 */
package com.EldaNix.EnglishConversation;

public class FullIdiom 
{
	public int ROWID;
	public String name, desc, example, Favorite, category, subcategory;
	private int FavoriteImageID;
	
	public FullIdiom(int ROWID, String name, String desc, String example, String category, String subcategory)
	{
		this.ROWID = ROWID;
		this.name = name;
		this.desc = desc;
		this.example = example;
		this.category = category;
		this.subcategory = subcategory;
	}

	public FullIdiom(int ROWID, String name, String desc, String example, String category, String subcategory, String Favorite)
	{
		this.ROWID = ROWID;
		this.name = name;
		this.desc = desc;
		this.example = example;
		this.category = category;
		this.subcategory = subcategory;		
		this.Favorite = Favorite;

		// Favorite must be non-null; "1" in any case selects the favorite drawable.
		if (this.Favorite.equalsIgnoreCase("1"))
			FavoriteImageID = R.drawable.favorite;
		else
			FavoriteImageID = R.drawable.infavorite;
	}	
	
	public String getDesc()
	{
		return desc;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getFavoriteImageID()
	{
		return FavoriteImageID;
	}
	
}
