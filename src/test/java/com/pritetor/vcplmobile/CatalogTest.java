/*
 * Covers catalog search from the home screen, the item details screen and placing holds. Searches
 * start from the keyboard's Done action on the terms box, and each result list is read only after
 * waitFor sees its rows. Holds are driven through the pick-up location dialog, with and without a
 * stored account, and through failures from the network and from the server.
 */
package com.pritetor.vcplmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CatalogTest extends LibraryAppTest {

	/**
	 * Firing IME_ACTION_DONE is what starts the search here; there is no button click.
	 */
	static SearchCollectionActivity search(String menu, String terms) {
		SearchCollectionActivity search = fromHome(menu, SearchCollectionActivity.class);
		EditText box = search.findViewById(R.id.txtSearchTerms);
		box.setText(terms);
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		return search;
	}

	/**
	 * Waits until the list has a row at position, since the reply arrives after the screen opens.
	 */
	static ItemDetailsActivity item(String terms, int position) {
		SearchCollectionActivity search = search("Search the Catalog", terms);
		ListView list = search.findViewById(R.id.listView);
		waitFor(() -> rows(list) > position);
		list.performItemClick(row(list, position), position, position);
		return follow(search, ItemDetailsActivity.class);
	}

	/**
	 * location is the index in the pick-up list; idle lets the request start.
	 */
	static void pickUpAt(int location) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(location);
		idle();
	}

	@Test
	public void searchShowsResultsWithCovers() {
		account(SAM, "5678");
		SearchCollectionActivity search = search("Search the Catalog", "moon");
		ListView list = search.findViewById(R.id.listView);
		waitFor(() -> rows(list) > 0);
		assertEquals(4, rows(list));
		// Row 1's image is read before any cover arrives, so its drawable is the placeholder it
		// starts with.
		ImageView blank = row(list, 1).findViewById(R.id.coverImage);
		Drawable placeholder = blank.getDrawable();
		View row = row(list, 2);
		assertEquals("Moon Landing: The Documentary", text(row, R.id.lblTitle));
		assertEquals("DVD", text(row, R.id.lblMaterial));
		ImageView cover = row.findViewById(R.id.coverImage);
		waitFor(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 60);
		assertEquals(90, ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight());
		// A 1-pixel cover gives way to the default cover on its own row.
		waitFor(() -> blank.getDrawable() != placeholder);
		assertEquals(40, ((BitmapDrawable) blank.getDrawable()).getBitmap().getWidth());

		// Tapping row 2 while the birds search is under way still opens the item from the moon
		// list, and only then does the new single-row reply replace it.
		String tapped = tapDuringSearch(search, "birds", 2).getStringExtra("item");
		assertEquals("Moon Landing: The Documentary", new Gson().fromJson(tapped, ObjItem.class).title);
		assertEquals(1, rows(list));
	}

	@Test
	public void moviesAndEbooksFromHomeListOnlyTheirMaterial() {
		account(SAM, "5678");
		// Each entry is the home menu label, the one expected title and its material; the label
		// also heads the search screen.
		String[][] cases = {{"Find Movies", "Moon Landing: The Documentary", "DVD"}, {"Find eBooks", "The Moonstone", "eBook"}};
		for (String[] expected : cases) {
			SearchCollectionActivity search = search(expected[0], "moon");
			assertEquals(expected[0], ((TextView) search.findViewById(R.id.txtSearchType)).getText().toString());
			ListView list = search.findViewById(R.id.listView);
			waitFor(() -> rows(list) > 0);
			assertEquals(1, rows(list));
			assertEquals(expected[1], text(row(list, 0), R.id.lblTitle));
			assertEquals(expected[2], text(row(list, 0), R.id.lblMaterial));
		}
	}

	@Test
	public void shortSearchesAreRefused() {
		account(SAM, "5678");
		search("Search the Catalog", "");
		assertDialog("Invalid Search Terms", "You have not entered any terms to search for.");
		// One character is refused, so two is the least accepted.
		search("Search the Catalog", "m");
		assertDialog("Invalid Search Terms", "You must enter at least 2 characters.");
	}

	@Test
	public void holdWithTheStoredAccount() {
		account(SAM, "5678");
		ItemDetailsActivity details = item("moon landing", 0);
		WebView page = details.findViewById(R.id.webView);
		assertEquals("https://appserver01.example/vcplmobile/v1/details/?itemid=b1003", shadowOf(page).getLastLoadedUrl());

		click(details, "Request Item");
		// Location 1 gives West Branch here, and location 0 gives Main Library in the test below.
		pickUpAt(1);
		assertDialog("Request Placed", "Moon Landing: The Documentary will be held for you at West Branch.");
		offline(() -> {
			click(details, "Request Item");
			pickUpAt(0);
		});
		assertDialog("Request Failed", "Your request could not be sent. Please check your connection and try again.");
		// The hold from the first request is still in place, so this attempt is refused by the
		// server rather than the network.
		click(details, "Request Item");
		pickUpAt(0);
		assertDialog("Request Failed", "You already have a hold on Moon Landing: The Documentary.");
	}

	@Test
	public void holdAsksForBarcodeAndPinWithoutAnAccount() {
		// Drains the setup intent of a first run with no account.
		started(home());
		ItemDetailsActivity details = item("sonatas", 0);
		// With no account stored, each request asks for barcode and PIN; the wrong PIN 0000 fails
		// first, then 5678 places the hold.
		for (String pin : new String[] {"0000", "5678"}) {
			click(details, "Request Item");
			pickUpAt(0);
			Dialog login = ShadowDialog.getLatestDialog();
			((EditText) login.findViewById(R.id.editTextUserNameToLogin)).setText(SAM);
			((EditText) login.findViewById(R.id.editTextPasswordToLogin)).setText(pin);
			login.findViewById(R.id.buttonSignIn).performClick();
			if (pin.equals("0000")) {
				assertDialog("Request Failed", "The barcode or PIN you entered is not correct.");
			}
		}
		assertDialog("Request Placed", "Moonlight Sonatas will be held for you at Main Library.");
	}

	@Test
	public void digitalItemsOpenOnlineAndReferenceItemsCantBeRequested() {
		account(SAM, "5678");
		ItemDetailsActivity ebook = item("moonstone", 0);
		assertOpens(ebook, "View Online", "https://ebooks.library.example/title/b1004");
		ItemDetailsActivity reference = item("birds", 0);
		assertEquals(View.GONE, reference.findViewById(R.id.btnRequest).getVisibility());
	}
}
