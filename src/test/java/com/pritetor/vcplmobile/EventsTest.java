/*
 * Checks the events list, its search rules and the details screen an event opens, with the event
 * passed as Gson JSON in the event extra.
 */
package com.pritetor.vcplmobile;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;

public class EventsTest extends LibraryAppTest {

	/**
	 * Returns once the first reply has filled at least one row.
	 */
	static EventsActivity open() {
		EventsActivity events = MenusTest.open("Events", EventsActivity.class);
		waitFor(() -> rows(events.findViewById(R.id.listView)) > 0);
		return events;
	}

	static EventDetails details(EventsActivity events, int position) {
		ListView list = events.findViewById(R.id.listView);
		list.performItemClick(row(list, position), position, position);
		return follow(events, EventDetails.class);
	}

	@Test
	public void searchListsEventsAndOpensTheirDetails() {
		EventsActivity events = open();
		ListView list = events.findViewById(R.id.listView);
		assertEquals(4, rows(list));
		assertEquals("West Branch", text(row(list, 2), R.id.eventLocationType));

		// As in the catalog, a tap during a new search opens the event from the old list, then the
		// single speakers result replaces it.
		String tapped = tapDuringSearch(events, "speakers", 2).getStringExtra("event");
		assertEquals("Teen Movie Night", new Gson().fromJson(tapped, ObjEvent.class).eventName);
		assertEquals(1, rows(list));
		View row = row(list, 0);
		assertEquals("Author Talk: Writing the Midwest", text(row, R.id.eventTitle));
		assertEquals("January 21, 2027 at 7:00 PM", text(row, R.id.eventDateTime));
		// The row joins location and library, while the details screen shows the location alone.
		assertEquals("Auditorium at Main Library", text(row, R.id.eventLocationType));

		EventDetails details = details(events, 0);
		assertEquals("Auditorium", ((TextView) details.findViewById(R.id.eventLocation)).getText().toString());
		assertOpens(details, "Register Online", "https://events.library.example/register/author-talk");
	}

	@Test
	public void searchRules() {
		EventsActivity events = open();
		// INVISIBLE, not GONE: the hidden Register button keeps its space.
		assertEquals(View.INVISIBLE, details(events, 0).findViewById(R.id.btnRegister).getVisibility());

		search(events, "");
		assertDialog("Invalid Search", "You have not entered any event keywords to search for.");
		search(events, "chess");
		assertDialog("No Results", "Your search query returned no results.");
	}
}
