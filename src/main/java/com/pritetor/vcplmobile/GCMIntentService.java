package com.pritetor.vcplmobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Random;

/**
 * Handles GCM registration and incoming messages, and turns each message into a notification.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);  
		String savedBarcode = settings.getString("BARCODE", "0");
		
		Log.i(TAG, "Device registered: regId = " + registrationId);
				
		// Registers with the device's ANDROID_ID, the GCM registration id, the stored library code
		// (default "") and the barcode (default "0" when none is saved).
		ServerUtilities.register(context, Settings.Secure.getString(getContentResolver(),
	            Settings.Secure.ANDROID_ID), registrationId, settings.getString("Library Code", ""), savedBarcode);
		
	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		ServerUtilities.unregister(context, registrationId);
		
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// The payload is read from the "message" extra. It goes to the in-app display first, then
		// to a notification.
		String message = intent.getExtras().getString("message");
		CommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotification(context, message);
	}

	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		// The base class's return value decides whether registration is retried.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message) {
		// Every message gets its own notification. The id passed to notify is random, so a new
		// message does not replace the last one, though two ids could collide.
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent();
		// Tapping the notification broadcasts the message to GCMReceiver rather than opening an
		// activity directly.
		intent.setClassName(context, GCMReceiver.class.getName()); 
		intent.setAction("Test");
		intent.putExtra("message", message);

		// The request code is the message's time, so FLAG_CANCEL_CURRENT leaves the PendingIntents
		// of earlier notifications working.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) when, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		//initialize the builder
		//build the actual notification...
		Notification notification = new NotificationCompat.Builder(context)
		    .setStyle(new NotificationCompat.BigTextStyle()
		    .bigText(message))
		    .setContentTitle("Library Mobile")
		    .setContentText(message)
		    .setSmallIcon(R.mipmap.ic_launcher)
		    .setContentIntent(contentIntent)
		    .build();

		//notify via the notification manager
		notificationManager.notify(new Random().nextInt(), notification);

	}

}
