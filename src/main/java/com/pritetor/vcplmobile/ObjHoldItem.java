package com.pritetor.vcplmobile;

/**
 * One hold the patron has placed, as the record reply gives it.
 */
public class ObjHoldItem {
	public String itemID;
	public String itemTitle;
	public String itemStatus;
	public boolean isReady;
}
