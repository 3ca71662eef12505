package com.pritetor.vcplmobile;

/**
 * One catalog search result. It travels to ItemDetailsActivity as Gson JSON.
 */
public class ObjItem {
	public String title;
	public String coverImage;
	public String link;
	public String material;
	public String uid;
	public boolean isDigital;
	public boolean isRequestable;
}
