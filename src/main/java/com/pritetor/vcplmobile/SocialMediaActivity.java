/*
 * Shows links to several social media pages. Each show method takes a View so it can be bound as a
 * click handler. It logs a "user_interaction" analytics event whose name parameter identifies the
 * site, then opens the site's address with an ACTION_VIEW intent, so the system picks the browser
 * or app. onResume reports the screen name to Firebase Analytics each time the screen comes back
 * to the foreground.
 */
package com.pritetor.vcplmobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class SocialMediaActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_socialmedia);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mFirebaseAnalytics.setCurrentScreen(this, "Connect With Us", "Connect With Us");
	}
	
	public void showTumblr(View view) {
		Bundle params = new Bundle();
        params.putString("name", "Tumblr");
        mFirebaseAnalytics.logEvent("user_interaction", params);
        // startActivity throws ActivityNotFoundException if nothing on the device can open the
        // address.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://teens.library.example/")));
	}

	public void showPinterest(View view) {
		Bundle params = new Bundle();
		params.putString("name", "Pinterest");
		mFirebaseAnalytics.logEvent("user_interaction", params);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pinterest.com/examplelibrary/")));
	}
	
	public void showTwitter(View view) {
		Bundle params = new Bundle();
        params.putString("name", "Twitter");
        mFirebaseAnalytics.logEvent("user_interaction", params);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplelibrary")));
	}
	
	public void showFacebook(View view) {
		Bundle params = new Bundle();
        params.putString("name", "Facebook");
        mFirebaseAnalytics.logEvent("user_interaction", params);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplelibrary")));
	}
}
