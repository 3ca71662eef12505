package com.pritetor.vcplmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tap on a push notification and opens the home screen, which shows the message.
 */
public class GCMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent home = new Intent(context, MainActivity.class);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.putExtra(CommonUtilities.EXTRA_MESSAGE, intent.getStringExtra("message"));
		context.startActivity(home);
	}
}
