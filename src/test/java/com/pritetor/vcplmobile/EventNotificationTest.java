/*
 * Checks the event notification form: saved choices come back when the screen is opened again, and
 * blank, malformed or unsent email saves show a dialog and leave the form open.
 */
package com.pritetor.vcplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;

public class EventNotificationTest extends LibraryAppTest {

	/**
	 * Each call stores the account, opens a fresh screen from the menu and waits for its loading
	 * dialog to close, so the fields hold the loaded choices.
	 */
	static EventNotificationActivity open() {
		account(SAM, "5678");
		AccountActivity menu = AccountTest.accountMenu();
		click(menu, "Event Notifications");
		EventNotificationActivity notifications = follow(menu, EventNotificationActivity.class);
		waitFor(() -> !notifications.pDialog.isShowing());
		return notifications;
	}

	@Test
	public void savedChoicesLoadAgain() {
		EventNotificationActivity notifications = open();
		((EditText) notifications.findViewById(R.id.txtEmail)).setText("sam@mail.example");
		((Switch) notifications.findViewById(R.id.swKids)).setChecked(true);
		((Switch) notifications.findViewById(R.id.swLibrarySpeaker)).setChecked(true);
		click(notifications, "Save");
		// The count matches the two switches turned on.
		assertDialog("Saved", "Notices of 2 kinds of events will be sent to sam@mail.example.");
		assertTrue(notifications.isFinishing());

		EventNotificationActivity again = open();
		assertEquals("sam@mail.example", ((EditText) again.findViewById(R.id.txtEmail)).getText().toString());
		assertTrue(((Switch) again.findViewById(R.id.swKids)).isChecked());
		assertTrue(((Switch) again.findViewById(R.id.swLibrarySpeaker)).isChecked());
		// A switch left alone stays off after the reload.
		assertFalse(((Switch) again.findViewById(R.id.swMovies)).isChecked());
	}

	@Test
	public void refusedOrFailedSavesKeepTheForm() {
		EventNotificationActivity notifications = open();
		((EditText) notifications.findViewById(R.id.txtEmail)).setText("");
		click(notifications, "Save");
		assertDialog("No Email", "Email cannot be blank.");

		((EditText) notifications.findViewById(R.id.txtEmail)).setText("sam at home");
		click(notifications, "Save");
		assertDialog("Invalid Email", "\"sam at home\" is not an email address.");

		((EditText) notifications.findViewById(R.id.txtEmail)).setText("sam@mail.example");
		// The save fails on the network, so the form stays open with what was typed.
		offline(() -> click(notifications, "Save"));
		assertDialog("Save Failed", "Your preferences could not be saved. Please check your connection and try again.");
		assertFalse(notifications.isFinishing());
	}
}
