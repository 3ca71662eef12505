/*
 * Checks the patron record screen reached from the account menu: checkouts come first and then
 * holds, each section headed by a count on its first row, overdue and ready rows get their own
 * background, and title text stays readable on every row. It also checks renewing and cancelling.
 */
package com.pritetor.vcplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import org.junit.Test;

public class ViewRecordTest extends LibraryAppTest {

	/**
	 * Waits until the list has at least one row before returning, so callers can read rows
	 * straight away.
	 */
	static ViewRecordActivity open(String barcode, String pin) {
		account(barcode, pin);
		AccountActivity menu = AccountTest.accountMenu();
		click(menu, "View My Record");
		ViewRecordActivity record = follow(menu, ViewRecordActivity.class);
		ListView list = record.findViewById(R.id.listView);
		waitFor(() -> rows(list) > 0);
		return record;
	}

	static int background(View row) {
		// Throws ClassCastException, failing the test, if the row's main layout background is not
		// a plain colour.
		return ((ColorDrawable) row.findViewById(R.id.mainLayout).getBackground()).getColor();
	}

	@Test
	public void showsCheckoutsThenHoldsWithTheirHeadersAndColours() {
		ListView list = open(JANE, "1234").findViewById(R.id.listView);
		assertEquals(5, rows(list));

		View overdue = row(list, 0);
		assertEquals("3 Checkouts (1 Overdue)", text(overdue, R.id.lblSectionLabel));
		assertEquals("The Moon and Sixpence", text(overdue, R.id.lblTitle));
		assertEquals("Due 01/06/2020", text(overdue, R.id.lblStatus));
		assertEquals(Color.parseColor("#FFB2B2"), background(overdue));
		// The second checkout row has its header hidden; the count appears only on row 0 of this
		// section.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.layoutHeader).getVisibility());

		View ready = row(list, 3);
		assertEquals("2 Holds (1 Ready)", text(ready, R.id.lblSectionLabel));
		assertEquals("Ready for pickup at Main Library", text(ready, R.id.lblStatus));
		assertEquals(Color.parseColor("#c6ffa1"), background(ready));
		assertEquals(View.INVISIBLE, ready.findViewById(R.id.btnCancel).getVisibility());
		assertEquals("Waiting, to be picked up at West Branch", text(row(list, 4), R.id.lblStatus));
		for (int i = 0; i < rows(list); i++) {
			View row = row(list, i);
			int title = ((TextView) row.findViewById(R.id.lblTitle)).getCurrentTextColor();
			// 4.5 to 1 is the WCAG AA minimum contrast for normal text; the message names the row
			// that fails.
			assertTrue("row " + i, ColorUtils.calculateContrast(title, background(row)) >= 4.5);
		}
	}

	@Test
	public void renewingAndCancellingChangeTheRecord() {
		ViewRecordActivity record = open(ANA, "4321");
		ListView list = record.findViewById(R.id.listView);

		row(list, 0).findViewById(R.id.btnRenew).performClick();
		assertDialog("Renewed", null);
		// Waits until the status changes, then expects a due date 21 days past the old 05/01/2099.
		waitFor(() -> !text(row(list, 0), R.id.lblStatus).equals("Due 05/01/2099"));
		assertEquals("Due 05/22/2099", text(row(list, 0), R.id.lblStatus));

		row(list, 1).findViewById(R.id.btnRenew).performClick();
		assertDialog("Not Renewed", "Moonlight Sonatas has been renewed 2 times, the most allowed.");

		row(list, 2).findViewById(R.id.btnCancel).performClick();
		assertDialog("Hold Cancelled", "Your hold on The Moon and Sixpence has been cancelled.");
		// Cancelling row 2, the first hold, leaves three rows, and the remaining ready hold now
		// carries the section header with the new count.
		waitFor(() -> rows(list) == 3);
		assertEquals("1 Holds (1 Ready)", text(row(list, 2), R.id.lblSectionLabel));
	}
}
