/*
 * A menu screen of library information. Each handler logs a user_interaction event naming the
 * choice, then opens another activity or hands a library web page to the browser.
 */
package com.pritetor.vcplmobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class LibraryInformationActivity extends BaseActivity {
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_libraryinformation);
		
	    
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Reports this screen to analytics each time the activity is resumed.
        mFirebaseAnalytics.setCurrentScreen(this, "Library Information", "Library Information");
    }

    /**
     * The handlers are public and take a View, so the layout can bind them as click handlers.
     */
    public void menuSocialMedia(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Social Media");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);


        Intent i = new Intent(this, SocialMediaActivity.class);
        startActivity(i);
    }

    public void showBorrowingGuidelines(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Borrowing Guidelines");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);


        // ACTION_VIEW with an http URI lets the device's browser open the page outside the app.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.library.example/about/policies/circ"));
        startActivity(i);
    }

    public void showHours(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Library Hours");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);


        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.library.example/about/hours"));
        startActivity(i);
    }

    public void showGeneralInformation(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "General Information");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);


        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.library.example/about"));
        startActivity(i);
    }

    public void showDepartments(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Departments");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        startActivity(new Intent(this, DepartmentsActivity.class));

    }
}
