/*
 * Shows the account menu: each menu handler logs a "user_interaction" analytics event with the
 * item's name, then opens the matching screen. The handlers for event notification, card signup,
 * record and digital card first check the CONFIGURED preference through isAccountConfigured, and
 * show a dialog instead when it is not set. Account setup and the fees page open without that
 * check. mFirebaseAnalytics is set in BaseActivity.onCreate, so super.onCreate must run before any
 * handler or onResume uses it.
 */
package com.pritetor.vcplmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AccountActivity extends BaseActivity {

	ImageView background;
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        
        // Kept so onWindowFocusChanged can read the image's laid-out height.
        background = (ImageView)findViewById(R.id.imgBackground);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		// Runs both when the window gains focus and when it loses it. In onCreate the image is not
		// yet measured and getHeight would give 0; once the window has focus it has been laid out,
		// so its real height is read here.
		int intHeight = background.getHeight();
		// Match the content area's height to the background image
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.content);
		mainLayout.getLayoutParams().height = intHeight;
		// Changing the LayoutParams height in place does not remeasure the view by itself;
		// requestLayout makes the new height take effect.
		mainLayout.requestLayout();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Account Menu", "Account Menu");
    }
	
	public void menuEventNotifier(View v){
		Bundle params = new Bundle();
        params.putString("name", "Event Notification");
        // The event is logged before the configuration check, so it is recorded even when the
        // dialog blocks the screen.
        mFirebaseAnalytics.logEvent("user_interaction", params);
		if(isAccountConfigured()){
			Intent i1 = new Intent(this, EventNotificationActivity.class);
			startActivity(i1);
		}
		else{
			showAccountConfigureMessage();
		}
			
	}
	

	public void menuGetAndRenewCard(View v){
		Bundle params = new Bundle();
        params.putString("name", "Get Renew Card");
        mFirebaseAnalytics.logEvent("user_interaction", params);
		if(isAccountConfigured()){
			// Card signup needs a camera, so a device without one gets a dialog instead of the
			// screen.
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				 Intent i1 = new Intent(this, LibraryCardSignup.class);
					startActivity(i1);
				}
				else{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

					alertDialogBuilder.setTitle("No Camera");
					alertDialogBuilder.setMessage("This feature requires a camera.");
					alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				  		public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							  }
						});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			
		}
		else{
			showAccountConfigureMessage();
		}
			
	}

	public void menuViewRecord(View v){
		Bundle params = new Bundle();
        params.putString("name", "View My Record");
        mFirebaseAnalytics.logEvent("user_interaction", params);
		if(isAccountConfigured()){
			Intent i1 = new Intent(this, ViewRecordActivity.class);
			startActivity(i1);
		}
		else{
			showAccountConfigureMessage();
		}
			
	}
	
	public void menuDigitalCard(View v){
		Bundle params = new Bundle();
        params.putString("name", "Digital Library Card");
        mFirebaseAnalytics.logEvent("user_interaction", params);
		if(isAccountConfigured()){
			Intent i1 = new Intent(this, DigitalCardActivity.class);
			startActivity(i1);
		}
		else{
			showAccountConfigureMessage();
		}
			
	}
	
	public void menuAccountSetup(View v){
		Bundle params = new Bundle();
        params.putString("name", "Account Setup");
        mFirebaseAnalytics.logEvent("user_interaction", params);
		// Opens with no configuration check, since this is the screen where the account gets
		// configured.
		Intent i1 = new Intent(this, AccountSetupActivity.class);
		startActivity(i1);
	}
	
	public void payMyFees(View v){
		Bundle params = new Bundle();
        params.putString("name", "Pay My Fines");
        mFirebaseAnalytics.logEvent("user_interaction", params);
        // Opens the catalog's patron page in an outside browser app.
        Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://catalog.example/patroninfo"));
        startActivity(i1);
	}
	
	/**
	 * Used by each gated menu handler; Close only dismisses the dialog, and the user stays on the
	 * menu.
	 */
	private void showAccountConfigureMessage(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Account Not Configured");
		alertDialogBuilder.setMessage("You must validate your information before you can access this.");
		alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
	  		public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				  }
			});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}


	
	
}
