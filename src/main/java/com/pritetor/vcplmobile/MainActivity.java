/*
 * Starts first-run account setup when no account is stored and setup wasn't skipped, registers the
 * device for push messages, and shows a message dialog both for a message carried in the launching
 * intent and for broadcasts received while the screen is in front. The broadcast receiver is added
 * in onResume and removed in onPause, so it only runs while the screen is visible. The menu
 * handlers start their screens directly, and the two search entries pass the search type as the
 * enum constant's name.
 */
package com.pritetor.vcplmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

/**
 * Home screen and launcher. BaseActivity's handlers serve most of its menu. A first run with no
 * account opens account setup, and the device registers for push messages, which are shown here.
 */
public class MainActivity extends BaseActivity {

	AlertDialogManager alert = new AlertDialogManager();

	/**
	 * Shows the messages that GCMIntentService broadcasts while this screen is open.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showMessage(intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Home still finishes creating under the setup screen; the first_setup extra tells setup
		// it came from this first launch rather than from the account menu.
		if (!isAccountConfigured() && !didSkipConfiguration()) {
			Intent setup = new Intent(this, AccountSetupActivity.class);
			setup.putExtra("first_setup", true);
			startActivity(setup);
		}

		// Registers only when no registration ID is stored, so later launches don't register
		// again.
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		}

		// Opened from a tapped notification by GCMReceiver.
		String message = getIntent().getStringExtra(CommonUtilities.EXTRA_MESSAGE);
		if (message != null) {
			showMessage(message);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		mFirebaseAnalytics.setCurrentScreen(this, "Home", "Home");
	}

	@Override
	protected void onPause() {
		// Paired with registerReceiver in onResume, so each resume adds exactly one registration
		// and no broadcast reaches a paused screen.
		unregisterReceiver(mHandleMessageReceiver);
		super.onPause();
	}

	private void showMessage(String message) {
		alert.showAlertDialog(this, getString(R.string.app_name), message, false);
	}

	public void menuLibraryInformation(View v) {
		startActivity(new Intent(this, LibraryInformationActivity.class));
	}

	public void menuOnlineServices(View v) {
		startActivity(new Intent(this, DigitalServicesActivity.class));
	}

	public void menuConnect(View v) {
		startActivity(new Intent(this, ConnectActivity.class));
	}

	public void menuFindMovies(View v) {
		// The search type travels as its name, a plain String extra.
		startActivity(new Intent(this, SearchCollectionActivity.class).putExtra("search_type", SearchCollectionActivity.SearchType.SEARCH_MOVIES.name()));
	}

	public void menuFindEbooks(View v) {
		startActivity(new Intent(this, SearchCollectionActivity.class).putExtra("search_type", SearchCollectionActivity.SearchType.SEARCH_EBOOKS.name()));
	}
}
