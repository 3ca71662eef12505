package com.pritetor.vcplmobile;

/**
 * One item the patron has checked out, as the record reply gives it.
 */
public class ObjCheckoutItem {
	public String itemID;
	public String itemTitle;
	public String itemStatus;
	public boolean isOverdue;
}
