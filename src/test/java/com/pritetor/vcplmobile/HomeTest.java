/*
 * Checks first-run account setup and every home menu entry: the screens it starts, the links it
 * opens, the card item that needs an account, and the call and email choices under Contact Us.
 */
package com.pritetor.vcplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends LibraryAppTest {

	@Test
	public void firstRunOpensAccountSetupWithSkipAndSkippingIsRemembered() {
		MainActivity home = home();
		AccountSetupActivity setup = follow(home, AccountSetupActivity.class);
		assertEquals(View.VISIBLE, setup.findViewById(R.id.btnSkip).getVisibility());

		click(setup, "Skip");
		assertTrue(setup.isFinishing());
		// A second launch starts nothing, so the skip was stored.
		assertNull(shadowOf(home()).getNextStartedActivity());
	}

	@Test
	public void menuOpensEveryScreen() {
		MainActivity home = home();
		// Drains the first-run setup intent so each started() below returns the screen a click
		// opened.
		started(home);

		// Each pair is a menu label and the activity class it must start.
		String[][] screens = {{"Events", "EventsActivity"}, {"My Account", "AccountActivity"},
				{"Search the Catalog", "SearchCollectionActivity"}, {"Library Information", "LibraryInformationActivity"},
				{"Online Services", "DigitalServicesActivity"}, {"Connect With Us", "ConnectActivity"}};
		for (String[] screen : screens) {
			click(home, screen[0]);
			assertEquals("com.pritetor.vcplmobile." + screen[1], started(home).getComponent().getClassName());
		}
		assertOpens(home, "Library Website", "http://library.example");

		click(home, "Digital Library Card");
		assertDialog("Account Not Configured", "You must validate your information before you can access this.");
		// Refused for lack of an account, it starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());

		click(home, "Contact Us");
		AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the call choice and item 1 email.
		shadowOf(contact).clickOnItem(0);
		Intent call = started(home);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5555550100", call.getDataString());
		click(home, "Contact Us");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent email = started(home);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("questions@library.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
