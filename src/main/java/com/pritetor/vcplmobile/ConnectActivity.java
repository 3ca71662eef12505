/*
 * Screen of ways to reach library staff: the two librarian handlers each log a "user_interaction"
 * analytics event named after their button, then open a fixed web address in whatever app handles
 * ACTION_VIEW, and menuSocialMedia opens the social-media screen inside the app.
 */
package com.pritetor.vcplmobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class ConnectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

    }

    /**
     * Takes a View so it has the shape of a click handler; the view itself is not used.
     */
    public void menuSocialMedia(View v) {
        Intent socialMediaIntent = new Intent(this,SocialMediaActivity.class);
        startActivity(socialMediaIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on create, so coming back from a browser or the
        // social-media screen counts as a new view of this screen.
        mFirebaseAnalytics.setCurrentScreen(this, "Connect With Us", "Connect With Us");
    }

    public void showBookLibrarian(View view){

        //Log Book a Librarian Click in Google Analytics
        Bundle params = new Bundle();
        params.putString("name","Book a Librarian");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.library.example/book"));
        startActivity(intent);
    }

    public void showAskLibrarian(View view){
        //Log Ask a Librarian Click in Google Analytics
        Bundle params = new Bundle();
        params.putString("name","Ask a Librarian");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.library.example/ask#chat"));
        startActivity(intent);
    }
}
