/*
 * Holds one idiom row, with name, description, example, a favorite flag string and ROWID, and
 * fixes its favorite icon once in the constructor.
 */
package com.EldaNix.EnglishConversation;

public class Idiom {	
	private String name;
	private String desc;
	private String example;
	private int FavoriteImageID=0;
	public String Favorite;
	public int ROWID;
	
	public Idiom(int rowid, String idiomName, String desc, String ex, String favorite){
		this.ROWID = rowid;
		this.name = idiomName;
		this.desc = desc;
		this.example = ex;	
		this.Favorite = favorite;
		
		// "1" in any case selects the favorite drawable and any other text selects the other; the
		// icon is fixed here, so later edits to Favorite do not change it.
		if (Favorite.equalsIgnoreCase("1")){
			this.FavoriteImageID = R.drawable.favorite;
		}
		else{
			this.FavoriteImageID = R.drawable.infavorite;
		}
	}
	
	
	public int getFavoriteImageID(){
		return this.FavoriteImageID;
	}
	
	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getExample(){
		return example;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setEx(String ex){
		this.example = ex;
	}
}
