/*
 * Exercises the Online Services screen reached from home: services that open a page directly,
 * services whose AlertDialog offers a site, app or store page, the database list with its search,
 * and the OverDrive quick search. choose presses one button of that dialog, and each check then
 * reads the intent that the screen started.
 */
package com.pritetor.vcplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Online services, the databases search and the OverDrive quick search.
 */
public class OnlineServicesTest extends LibraryAppTest {

	static DigitalServicesActivity open() {
		return MenusTest.open("Online Services", DigitalServicesActivity.class);
	}

	/**
	 * button is AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; the latest dialog
	 * shown is the one pressed, so the click on the service has to raise it first.
	 */
	static void choose(DigitalServicesActivity services, String service, int button) {
		click(services, service);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void servicesOpenTheirSitesAppsOrStorePages() {
		DigitalServicesActivity services = open();
		assertOpens(services, "Gale Courses", "https://education.gale.com/l-library_main/");
		assertOpens(services, "Rosetta Stone", "http://inspire.in.gov/");
		choose(services, "Zinio Magazines", AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://www.rbdigital.com/library/service/magazines/landing", started(services).getDataString());
		choose(services, "Zinio Magazines", AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://details?id=com.ocd", started(services).getDataString());
		choose(services, "OverDrive", AlertDialog.BUTTON_NEUTRAL);
		assertEquals("http://idm.lib.overdrive.com/F6DB9C93-50E9-4312-8791-DF41DC20412F/10/50/en/Default.htm", started(services).getDataString());
		choose(services, "Hoopla", AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://www.hoopladigital.com/home", started(services).getDataString());

		// A MAIN/LAUNCHER filter on this component makes the Hoopla package look installed, so its
		// negative button is now expected to start that component instead of opening a page.
		ComponentName hoopla = new ComponentName("com.hoopladigital.android", "com.hoopladigital.android.Main");
		ShadowPackageManager packages = shadowOf(services.getPackageManager());
		packages.addActivityIfNotPresent(hoopla);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(hoopla, launcher);
		choose(services, "Hoopla", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(hoopla, started(services).getComponent());
		MenusTest.assertGoesHome(services);
	}

	@Test
	public void databasesSearch() {
		DigitalServicesActivity services = open();
		click(services, "Databases");
		DatabasesActivity databases = follow(services, DatabasesActivity.class);
		ListView list = databases.findViewById(R.id.listView);
		// Four rows are the whole list, before any query is entered.
		waitFor(() -> rows(list) == 4);

		// The query mixes case and has two words; Consumer Health is the one database expected to
		// match it.
		search(databases, "HEALTH science");
		waitFor(() -> rows(list) == 1);
		View row = row(list, 0);
		assertEquals("Consumer Health", text(row, R.id.databaseName));
		assertEquals("Health, Science", text(row, R.id.databaseSubjects));
		list.performItemClick(row, 0, 0);
		assertEquals("https://databases.library.example/health", started(databases).getDataString());

		// A tap on row 0 while the chess search is running still opens the row already shown; that
		// search then finds nothing, giving the No Results dialog and an empty list.
		assertEquals("https://databases.library.example/health", tapDuringSearch(databases, "chess", 0).getDataString());
		assertDialog("No Results", "Your search query returned no results.");
		assertEquals(0, rows(list));
	}

	@Test
	public void turningTheScreenDuringADatabaseSearchClosesItsDialog() {
		DigitalServicesActivity services = open();
		click(services, "Databases");
		// Built through an ActivityController because recreate is needed to simulate turning the
		// screen.
		ActivityController<DatabasesActivity> screen = Robolectric.buildActivity(DatabasesActivity.class, started(services)).setup();
		idle();
		((EditText) screen.get().findViewById(R.id.txtSearchTerms)).setText("chess");
		find(screen.get().getWindow().getDecorView(), "Search").performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The recreated screen must have dropped the progress dialog, show no alert from the
		// interrupted search, and hold the full list of four.
		screen.recreate();
		assertFalse(progress.isShowing());
		idle();
		assertNull(shownAlert());
		assertEquals(4, rows(screen.get().findViewById(R.id.listView)));
	}

	@Test
	public void overdriveQuickSearch() {
		DigitalServicesActivity services = open();
		choose(services, "OverDrive", AlertDialog.BUTTON_POSITIVE);
		SearchOverdriveActivity overdrive = follow(services, SearchOverdriveActivity.class);
		// One character is below the two-character minimum.
		search(overdrive, "m");
		assertDialog("Invalid Search Terms", "You must enter at least 2 characters.");

		search(overdrive, "moon");
		ListView list = overdrive.findViewById(R.id.listView);
		waitFor(() -> rows(list) == 2);
		assertEquals("Available (2 copies)", text(row(list, 0), R.id.lblAvailability));
		assertEquals("Audiobook", text(row(list, 1), R.id.lblMaterial));
		assertEquals("Not Available", text(row(list, 1), R.id.lblAvailability));
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("https://overdrive.library.example/media/od2", started(overdrive).getDataString());
		// As with databases, a tap during the baking search opens the row shown before it; the
		// baking search then leaves one row.
		assertEquals("https://overdrive.library.example/media/od2", tapDuringSearch(overdrive, "baking", 1).getDataString());
		assertEquals(1, rows(list));
	}
}
