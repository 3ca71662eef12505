package com.pritetor.vcplmobile;

/**
 * One research database from the databases search.
 */
public class ObjDatabase {
	public String name;
	public String description;
	public String subjects;
	public String link;
}
