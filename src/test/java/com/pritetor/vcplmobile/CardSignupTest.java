/*
 * Walks a library card application from the account menu through refused, failed and accepted
 * submissions, feeding camera results back to the form as if a camera app had returned them. It
 * also checks that the photo's Base64 text never reaches the log.
 */
package com.pritetor.vcplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class CardSignupTest extends LibraryAppTest {

	/**
	 * The button must start ACTION_IMAGE_CAPTURE; the result returns a bitmap under the "data"
	 * extra, the way camera apps return a thumbnail.
	 */
	static void takePhoto(LibraryCardSignup form, String button) {
		click(form, button);
		Intent capture = started(form);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(form).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo()));
	}

	/**
	 * A solid 40 by 30 bitmap, identical on every call, so its encoding can be matched against log
	 * messages later.
	 */
	static Bitmap photo() {
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff336699);
		return photo;
	}

	static void fill(LibraryCardSignup form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	@Test
	public void applicationWithBothPhotosIsReceived() {
		account(SAM, "5678");
		AccountActivity menu = AccountTest.accountMenu();
		shadowOf(menu.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		click(menu, "Get or Renew a Library Card");
		LibraryCardSignup form = follow(menu, LibraryCardSignup.class);

		// The steps walk each rule in turn: no photos, then photos with a required field empty,
		// then a failed send, then success.
		click(form, "Submit");
		assertDialog("Missing Photo", "You must provide a photo ID and Utility Bill.");
		takePhoto(form, "Photo of ID");
		takePhoto(form, "Photo of Utility Bill");
		fill(form, R.id.txtFirstName, "Sam");
		fill(form, R.id.txtLastName, "Patron");
		fill(form, R.id.txtStreetAddress, "12 Elm Street");
		click(form, "Submit");
		assertDialog("Missing Fields", "You must fill out all required fields");

		fill(form, R.id.txtHomePhone, "5550100123");
		click(form, "Apply");
		offline(() -> click(form, "Submit"));
		assertDialog("Submission Failed", "Your application could not be sent. Please check your connection and try again.");
		assertFalse(form.isFinishing());
		click(form, "Submit");
		assertDialog("Application Received", null);
		assertTrue(form.isFinishing());
		String photo = LibraryCardSignup.encodeTobase64(photo());
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse("a photo was logged", log.msg.contains(photo));
		}
	}
}
