/*
 * Serves as the parent of the app's screens. It gets the FirebaseAnalytics instance in onCreate,
 * provides click handlers for shared navigation buttons and the contact menu, and reads saved
 * account values from the default shared preferences. Subclasses must call super.onCreate before
 * they use mFirebaseAnalytics. The preference getters only read: AccountSetupActivity writes
 * BARCODE, PIN, CONFIGURED and SKIPPED, and a key never written returns the getter's default.
 */
package com.pritetor.vcplmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseActivity extends Activity{

	protected boolean isTestMode = false;
	protected static final String PREF_OVERDRIVE = "PREF_OVERDRIVE1";
	protected static final String PREF_ZINIO = "PREF_ZINIO1";
	protected static final String PREF_MANGO = "PREF_OVERDRIVE1";
	protected static final String PREF_FREEGAL = "PREF_FREEGAL1";
	/**
	 * Null until onCreate runs.
	 */
	public FirebaseAnalytics mFirebaseAnalytics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Obtain the FirebaseAnalytics instance.
        
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        
    }
	
	public void events(View v){
		Intent i1 = new Intent(this, EventsActivity.class);
		startActivity(i1);
	}
	
	public void account(View v){
		Intent i1 = new Intent(this, AccountActivity.class);
		startActivity(i1);
	}
	
	public void catalog(View v){
		Intent i1 = new Intent(this, SearchCollectionActivity.class);
		startActivity(i1);
	}
	
	public void card(View v){
		// Uses the same gate and dialog text as the gated items on the account menu.
		if(isAccountConfigured()){
			Intent i1 = new Intent(this, DigitalCardActivity.class);
			startActivity(i1);
		}
		else{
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
	
	public void showWebsite(View v){
		// Opens the library website in an outside browser app.
		Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://library.example"));
        startActivity(i1);
	}
	
	public void home(View v){
		Intent intent = new Intent(this, MainActivity.class);
		// If MainActivity is already in the back stack, every screen above it is closed instead of
		// a new copy being stacked on top. Without a single-top flag, the existing MainActivity is
		// itself finished and recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * For onDestroy: a task still running, for example when the screen turns, is dropped with its
	 * dialog.
	 */
	protected static void dropTask(AsyncTask<?, ?, ?> task, Dialog dialog) {
		// cancel(false) lets a running doInBackground finish, but the task then calls onCancelled
		// instead of onPostExecute, so no result dialog is shown on a destroyed screen.
		if (task != null)
			task.cancel(false);
		// Both null checks let this accept a task or dialog that was never created, or a dialog
		// already closed.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	public boolean isAccountConfigured(){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Stays false until a validation succeeds and stores the flag.
		return preferences.getBoolean("CONFIGURED", false);
	}
	
	public boolean didSkipConfiguration(){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		return preferences.getBoolean("SKIPPED", false);
	}
	
	public String getUserBarcode(){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A barcode that was never saved reads as "0"; getUserPIN and getUserType use the same
		// default.
		return preferences.getString("BARCODE", "0");
	}
	
	public String getUserPIN(){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		return preferences.getString("PIN", "0");
	}
	
	public String getUserName(){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The name, expiration and home library getters default to an empty string instead.
		return preferences.getString("NAME", "");
	}
	
	public String getUserType(){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		return preferences.getString("PTYPE", "0");
	}
	
	public String getUserExpiration(){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		return preferences.getString("EXPIRATION", "");
	}
	
	public String getUserHome(){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		return preferences.getString("HOMELIBRARY", "");
	}
	
	public void showContactOptions(View v){
		Bundle params = new Bundle();
        params.putString("name", "Contact Options");
        mFirebaseAnalytics.logEvent("user_interaction", params);
		// The index passed to onClick is the position in this array: 0 places a call and 1 opens
		// email.
		final CharSequence[] items = {"Call Us","Email Us"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("How would you like to reach us?");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        if(item == 0){
		        	
		        	// ACTION_CALL places the call without a dialer confirmation step, and it needs
		        	// the CALL_PHONE permission.
		        	Intent intent = new Intent(Intent.ACTION_CALL);
		        	intent.setData(Uri.parse("tel:5555550100"));
		        	startActivity(intent);
		        }
		        else if(item == 1){
		        	Intent email = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type limits the apps offered to ones that handle email.
					email.setType("message/rfc822");
					email.putExtra(Intent.EXTRA_EMAIL, new String[]{"questions@library.example"});
					try {
					    startActivity(email);
					} catch (ActivityNotFoundException ex) {
					    Toast.makeText(BaseActivity.this, "You have no email clients installed or configured.", Toast.LENGTH_LONG).show();
					}
		        }
		    }
		});
		builder.show();
	}
	
	
	
}
