package com.pritetor.vcplmobile;

/**
 * One OverDrive title from the quick search.
 */
public class ObjOverdriveItem {
	public String title;
	public String coverImage;
	public String mediaType;
	public String link;
	public boolean isAvailable;
	public String copiesAvailable;
}
