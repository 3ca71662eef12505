package com.pritetor.vcplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric against the app server replacement, which the build starts on
 * 127.0.0.1:443. Screens are opened the way the app opens them: by clicking the views that the
 * layouts bind and following the intents they start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LibraryAppTest {

	static final String JANE = "21234000000001";
	static final String SAM = "21234000000002";
	static final String ANA = "21234000000003";

	@BeforeClass
	public static void waitForServer() throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			try (Socket socket = new Socket("127.0.0.1", 443)) {
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		fail("the app server replacement is not listening on 127.0.0.1:443");
	}

	/**
	 * Runs each AsyncTask's background work where it is started, so that a reply can't change a
	 * list's rows between a screen's first steps and its first layout.
	 */
	@Before
	public void runBackgroundWorkInPlace() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Stores an account as a successful validation does. */
	static void account(String barcode, String pin) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("BARCODE", barcode).putString("PIN", pin).putBoolean("CONFIGURED", true).commit();
	}

	/** The home screen as the launcher starts it. */
	static MainActivity home() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pritetor.vcplmobile");
		return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** Opens a screen from the home screen's menu. */
	static <T extends Activity> T fromHome(String menu, Class<T> screen) {
		MainActivity home = home();
		click(home, menu);
		return follow(home, screen);
	}

	/** Types terms into a search screen's box and presses Search. */
	static void search(BaseActivity screen, String terms) {
		((EditText) screen.findViewById(R.id.txtSearchTerms)).setText(terms);
		click(screen, "Search");
	}

	/**
	 * Taps the row at position while a new search for terms is under way, before its reply is
	 * shown, then lets the reply in. Returns the intent that the tap started.
	 */
	static Intent tapDuringSearch(BaseActivity screen, String terms, int position) {
		ListView list = screen.findViewById(R.id.listView);
		View row = row(list, position);
		((EditText) screen.findViewById(R.id.txtSearchTerms)).setText(terms);
		find(screen.getWindow().getDecorView(), "Search").performClick();
		list.performItemClick(row, position, position);
		idle();
		return started(screen);
	}

	/** Runs steps while the library's server can't be reached: every HTTPS connection fails. */
	static void offline(Runnable steps) {
		SSLSocketFactory https = SSLSocketFactory.getSocketFactory();
		X509HostnameVerifier verifier = https.getHostnameVerifier();
		https.setHostnameVerifier(new AbstractVerifier() {
			@Override
			public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
				throw new SSLException("the network is down");
			}
		});
		try {
			steps.run();
		} finally {
			https.setHostnameVerifier(verifier);
		}
	}

	/** Clicks the view showing text, as a user would. */
	static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, view);
		view.performClick();
		idle();
	}

	static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The intent the activity started last. */
	static Intent started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		return intent;
	}

	/** Opens the screen the activity started, with its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent = started(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void assertOpens(Activity activity, String text, String url) {
		click(activity, text);
		Intent intent = started(activity);
		assertEquals(url, intent.getDataString());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work and its replies on the main thread run until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 300; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Waits for an alert dialog, not a progress dialog, checks its title and message and closes it. */
	static AlertDialog assertDialog(String title, String message) {
		waitFor(() -> shownAlert() != null);
		AlertDialog dialog = shownAlert();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		if (message != null) {
			assertEquals(message, shadowOf(dialog).getMessage().toString());
		}
		Button close = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (close != null && close.getVisibility() == View.VISIBLE) {
			close.performClick();
		} else {
			dialog.dismiss();
		}
		idle();
		ShadowDialog.reset();
		return dialog;
	}

	static AlertDialog shownAlert() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	static int rows(ListView list) {
		return list.getAdapter().getCount();
	}

	/** The row at position, laid out as the list shows it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
