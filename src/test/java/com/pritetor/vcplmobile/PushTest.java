/*
 * Checks the GCM push path: opening the home screen asks GCMIntentService to register,
 * GCMRegistrar then reports the device as registered on the server until an unregistered intent
 * arrives, a refused registration stops retrying when interrupted, and a pushed message appears
 * both as a dialog in the open app and as a notification that reopens it.
 */
package com.pritetor.vcplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends LibraryAppTest {

	/** Hands the push service's intent to the app's service, as the push service does. */
	static void deliver(Intent intent) {
		// create() only runs onCreate, so the intent reaches the service through a direct
		// onStartCommand call with no flags and start id 1.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onStartCommand(intent, 0, 1);
	}

	@Test
	public void startRegistersTheDeviceWithTheServerUntilItIsUnregistered() {
		Context app = RuntimeEnvironment.getApplication();
		account(JANE, "1234");
		home();
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		deliver(registration);
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
		// The id saved on the device must be the one carried by the registration intent.
		assertEquals(registration.getStringExtra("registration_id"), GCMRegistrar.getRegistrationId(app));

		// Once the device is registered, a second home screen must not ask for registration again.
		home();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", "com.pritetor.vcplmobile"));
		waitFor(() -> !GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void refusedRegistrationIsNotTakenAsRegisteredAndItsRetryCanBeStopped() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		Thread registering = new Thread(() -> ServerUtilities.register(app, "device", "", "", JANE));
		registering.start();
		registering.interrupt();
		// The ten-second bound on join makes a retry loop that ignores the interrupt fail the test
		// instead of hanging it.
		registering.join(10000);
		assertFalse(registering.isAlive());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void messageShowsInTheOpenAppAndAsANotificationWhoseTapShowsIt() throws Exception {
		account(JANE, "1234");
		MainActivity home = home();
		deliver(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", "The library closes at 5 today."));
		assertDialog("Library Mobile", "The library closes at 5 today.");

		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("The library closes at 5 today.", notification.extras.getString(Notification.EXTRA_TEXT));

		notification.contentIntent.send();
		idle();
		Intent opened = started(home);
		// The tap's intent must carry FLAG_ACTIVITY_NEW_TASK, and a MainActivity built from it
		// must show the message again.
		assertFalse((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0);
		Robolectric.buildActivity(MainActivity.class, opened).setup();
		assertDialog("Library Mobile", "The library closes at 5 today.");
	}
}
