/*
 * Drives account setup, the account menu and the digital card screen the way a user would,
 * starting each from a freshly launched home screen. Validation is checked through the dialogs it
 * shows and the BARCODE, PIN and CONFIGURED preferences it writes. Menu items that need an account
 * are checked before and after one is stored, and the card's barcode is checked by decoding it
 * with ZXing.
 */
package com.pritetor.vcplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;

/**
 * Account setup, the account menu and the digital library card.
 */
public class AccountTest extends LibraryAppTest {

	static AccountActivity accountMenu() {
		return fromHome("My Account", AccountActivity.class);
	}

	/**
	 * Each call opens a new menu and setup screen, so no field text carries over between attempts;
	 * callers read the resulting dialog with assertDialog, which waits for it.
	 */
	static AccountSetupActivity setup(String barcode, String pin) {
		AccountActivity menu = accountMenu();
		click(menu, "Account Setup");
		AccountSetupActivity setup = follow(menu, AccountSetupActivity.class);
		((EditText) setup.findViewById(R.id.txtBarcode)).setText(barcode);
		((EditText) setup.findViewById(R.id.txtPIN)).setText(pin);
		click(setup, "Validate");
		return setup;
	}

	@Test
	public void validatedAccountIsStored() {
		AccountSetupActivity setup = setup(JANE, "1234");
		// Opened from the menu rather than on first run, setup hides Skip.
		assertEquals(View.GONE, setup.findViewById(R.id.btnSkip).getVisibility());
		assertDialog("Success", "Welcome, Jane Reader. Your account is set up.");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(setup);
		assertEquals(JANE, preferences.getString("BARCODE", null));
		assertEquals("1234", preferences.getString("PIN", null));
		assertTrue(preferences.getBoolean("CONFIGURED", false));
	}

	@Test
	public void setupRefusesEmptyFieldsAndWrongPin() {
		setup("", "1234");
		assertDialog("No Barcode Entered", "You must enter a barcode.");
		setup(JANE, "");
		assertDialog("No PIN Entered", "You must enter a PIN.");
		AccountSetupActivity setup = setup(JANE, "9999");
		assertDialog("Invalid Information", "The barcode or PIN you entered is not correct.");
		assertFalse(setup.isAccountConfigured());
		assertOpens(setup, "Forgot PIN?", "https://catalog.example/pinreset");
	}

	@Test
	public void menuNeedsAValidatedAccount() {
		AccountActivity menu = accountMenu();
		// Takes the intent the menu starts as it opens with no account, so each assertNull below
		// sees only what a click started.
		started(menu);
		for (String item : new String[] {"Event Notifications", "Get or Renew a Library Card", "View My Record", "Digital Library Card"}) {
			click(menu, item);
			assertDialog("Account Not Configured", "You must validate your information before you can access this.");
			assertNull(shadowOf(menu).getNextStartedActivity());
		}
		// This item needs no account.
		assertOpens(menu, "Pay My Fines", "https://catalog.example/patroninfo");

		// Stored straight into preferences; the same menu sees it at the next click.
		account(JANE, "1234");
		click(menu, "Get or Renew a Library Card");
		// Robolectric reports no camera until the feature is set, so the first click is refused
		// and the second opens the signup form.
		assertDialog("No Camera", "This feature requires a camera.");
		shadowOf(menu.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		click(menu, "Get or Renew a Library Card");
		follow(menu, LibraryCardSignup.class);
	}

	@Test
	public void digitalCardShowsTheStoredBarcode() throws Exception {
		account(JANE, "1234");
		AccountActivity menu = accountMenu();
		click(menu, "Digital Library Card");
		DigitalCardActivity card = follow(menu, DigitalCardActivity.class);

		assertEquals(JANE, ((TextView) card.findViewById(R.id.barcodeNum)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.barcode)).getDrawable()).getBitmap();
		assertTrue("turned to run down the screen", shown.getHeight() > shown.getWidth());
		// Robolectric's bitmaps keep no pixels through the turn: read the code the screen draws.
		Bitmap code = card.encodeAsBitmap(card.getUserBarcode(), BarcodeFormat.CODE_128, 400, 100);
		// getPixels fills one int per pixel, row by row; a 400 by 100 bitmap needs 40,000.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// HybridBinarizer turns the luminance into black and white before MultiFormatReader tries
		// its formats, Code 128 among them.
		String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals(JANE, read);
	}
}
