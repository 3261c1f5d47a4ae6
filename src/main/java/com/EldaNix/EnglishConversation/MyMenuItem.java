/*
 * Holds one main-menu row: the id that picks its screen, plus its title, description and icon
 * drawable id.
 */
package com.EldaNix.EnglishConversation;

public class MyMenuItem {
	public String text;
	public String desc;
	public int iconResourceID = 0;
	public String menuID = "";

	public MyMenuItem(String menuID, String text, String desc, int iconResourceID) {
		this.menuID = menuID;
		this.text = text;
		this.desc = desc;
		this.iconResourceID = iconResourceID;
	}
}
