package com.pritetor.vcplmobile;

/**
 * One library event. The text fields start empty, so a key missing from the server's reply leaves
 * "" rather than null. It travels to EventDetails as Gson JSON.
 */
public class ObjEvent {
	public String eventName = "";
	public String eventDescription = "";
	public String eventLocation = "";
	public String eventLibrary = "";
	public String eventDate = "";
	public String eventTime = "";
	public String eventLink = "";
	/**
	 * 0 when the event needs no online registration.
	 */
	public int eventSignup;
}
