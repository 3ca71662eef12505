/*
 * Lets the user enter a library barcode and PIN, and checks them with the server before saving
 * them. validate rejects empty fields, then sendPostRequest runs a background task that posts both
 * values as a form. That task reads the JSON reply and sets strCode, strMessage and strTitle on
 * the activity, and onPostExecute reads those fields on the UI thread. On success the barcode, PIN
 * and CONFIGURED flag go into the default shared preferences, where BaseActivity's getters and
 * isAccountConfigured read them. A "first_setup" extra of true also shows a Skip button, which
 * records SKIPPED and closes the screen.
 */
package com.pritetor.vcplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSetupActivity extends BaseActivity {
	
	Button btnValidate;
	Button btnSkip;
	EditText txtBarcode;
	EditText txtPIN;
	
	// ProgressBar Dialog
	ProgressDialog pDialog;
	
	JSONArray jsonItems = null;
	/**
	 * Holds the text for the result dialog. It is set to a connection error before each request
	 * and replaced by the reply's "message" when the reply parses.
	 */
	String strMessage;
	String strTitle;
	/**
	 * "0" means failure in onPostExecute, and any other result string counts as success. Because
	 * each request starts strCode at "0", a request that fails or cannot be parsed shows the
	 * invalid dialog.
	 */
	String strCode = "0";
	
	boolean blnFirstSetup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountsetup);
        
        btnValidate = (Button)findViewById(R.id.btnValidate);
        btnSkip = (Button)findViewById(R.id.btnSkip);
        txtBarcode = (EditText)findViewById(R.id.txtBarcode);
        txtPIN = (EditText)findViewById(R.id.txtPIN);
        
        // On a return visit the saved values are filled in, so the user can edit them and validate
        // again.
        if(isAccountConfigured()){
        	txtPIN.setText(getUserPIN());
       	 txtBarcode.setText(getUserBarcode());
        }
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        
        if(bundle != null){
        	// A missing extra counts as false, so only a caller that passes first_setup as true
        	// sees Skip.
        	blnFirstSetup = bundle.getBoolean("first_setup", false);
        }
        
        if(blnFirstSetup){
        	btnSkip.setVisibility(View.VISIBLE);
        }
        else{
        	btnSkip.setVisibility(View.GONE);
        }
        
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Account Setup", "Account Setup");
    }

	public void forgotPIN(View v){
		Bundle params = new Bundle();
        params.putString("name", "Forgot Account Pin");
        mFirebaseAnalytics.logEvent("user_interaction", params);
		// Opens the catalog's PIN reset page in an outside browser app.
		Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://catalog.example/pinreset"));
        startActivity(i1);
	}
	
	/**
	 * Bound to btnSkip, which only the first run shows. The home screen stops opening this screen.
	 */
	public void skip(View v){
		// commit writes synchronously, so the flag is stored before finish closes the screen.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("SKIPPED", true).commit();
		finish();
	}
	
	public void validate(View v){
		Bundle params = new Bundle();
        params.putString("name", "Validate Account");
        mFirebaseAnalytics.logEvent("user_interaction", params);
		// Checks length only, so a field holding just spaces passes and is sent as typed.
		if(txtBarcode.getText().length() < 1){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AccountSetupActivity.this);

			alertDialogBuilder.setTitle("No Barcode Entered");
			alertDialogBuilder.setMessage("You must enter a barcode.");
			alertDialogBuilder.setPositiveButton("Close", null);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			return;
		}
		if(txtPIN.getText().length() < 1){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AccountSetupActivity.this);

			alertDialogBuilder.setTitle("No PIN Entered");
			alertDialogBuilder.setMessage("You must enter a PIN.");
			alertDialogBuilder.setPositiveButton("Close", null);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			return;
		}
		
		// Reached only when both fields hold text. The request runs off the UI thread, because
		// Android does not allow network calls on the main thread.
		sendPostRequest(txtBarcode.getText().toString(), txtPIN.getText().toString());
	}
	
	/**
	 * Validates the barcode and PIN with the server in a background task
	 * */
	private void sendPostRequest(String barcode, String pin) {
 		// Declared inside the method so it can write the activity's fields and show dialogs
 		// through AccountSetupActivity.this.
 		class SendPostReqAsyncTask extends AsyncTask<String, Void, String>	{
 			
 			@Override
 		    protected void onPreExecute() {
 		        super.onPreExecute();
 		       // Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so a
 		       // second Validate tap cannot start another request before onPostExecute dismisses
 		       // it.
 		       pDialog = new ProgressDialog(AccountSetupActivity.this);
 		       pDialog.setMessage("Validating...");
 		       pDialog.setCancelable(false);
 		       pDialog.show();

 		    }
 			
 		    @Override
 		    protected String doInBackground(String... params){

 			 // The order matches the execute(barcode, pin) call at the end of sendPostRequest.
 			 String strBarcode = params[0];
 			 String strPIN = params[1];
 			 System.out.println("*** doInBackground ** paramUsername "+strBarcode);
 			 // Kept unless the server's reply replaces them, so a failed request is not taken for
 			 // an earlier success.
 			 strCode = "0";
 			 strMessage = "The library could not be reached. Please check your connection and try again.";

 			// Creating HTTP client and the URL where to send data
 			 HttpClient httpClient = new DefaultHttpClient();
 			 HttpPost httpPost = new HttpPost("https://appserver.example/mobile/v1/validate/");
      


 			// Building post parameters
 			//  barcode and pin key value pairs
 			 BasicNameValuePair barcodeBasicNameValuePair = new BasicNameValuePair("barcode", strBarcode);
 			 BasicNameValuePair pinBasicNameValuePair = new BasicNameValuePair("pin", strPIN);

 			// Building the parameters to the POST request
 			  List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
 			   nameValuePairList.add(barcodeBasicNameValuePair);
 			   nameValuePairList.add(pinBasicNameValuePair);

 			// Url Encoding the POST parameters
 			  try {
 				          // Encodes the pairs as an application/x-www-form-urlencoded body; for
 				          // example, barcode "12 34" and pin "9" become barcode=12+34&pin=9.
 				          httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));
 				        } catch (UnsupportedEncodingException e) {
 				          // writing error to Log
 				      	System.out.println("An Exception given because of UrlEncodedFormEntity argument :"+e);
 				      	e.printStackTrace();
 				      	// onPostExecute still runs, and because strCode is "0" it shows the
 				      	// connection message set above.
 				      	return null;
 				        }

 			// Making HTTP Request
 			   try {
 				          HttpResponse response = httpClient.execute(httpPost);

						InputStream is = response.getEntity().getContent();
 						
 						InputStreamReader isr = new InputStreamReader(is);
 						
 						 BufferedReader reader = new BufferedReader(isr);
 						 StringBuilder sb = new StringBuilder();
 						 String line = null;
 						 // readLine drops line breaks, so a reply split over several lines is
 						 // joined into one string, which JSON parsing still accepts.
 						 while ((line = reader.readLine()) != null) {
 						 sb.append(line);
 						 }
 						
 						 String json = sb.toString();
 						 Log.e("T", json);
 						
 						// try parse the string to a JSON object
 						 try {

 							JSONObject jsonObject = new JSONObject(json);   
 							Log.e("T", jsonObject.toString());
 							
 							// getString turns a numeric result such as 1 into "1", which counts as
 							// success. A missing key throws and leaves that field and the ones
 							// after it unchanged, so a reply without "message" keeps the
 							// connection text.
 							strCode = jsonObject.getString("result");

 							Log.e("T", strCode);
 							strMessage = jsonObject.getString("message");
 							
 							strTitle = jsonObject.getString("title");
 						  
 						
 						} catch (JSONException e) {
 							// If the reply is not valid JSON, strCode stays "0" and the invalid
 							// dialog shows.
 							e.printStackTrace();
 						}
 				 
 				        } catch (ClientProtocolException e) {
 				        	System.out.println("First Exception caz of HttpResponese :"+e);
 				          e.printStackTrace();

 				        } catch (IOException e) {
 				        	System.out.println("Second Exception caz of HttpResponse :"+e);
 				          e.printStackTrace();

 				        }
 			   // Releases the client's connections once the reply has been read or the request has
 			   // failed.
 			   httpClient.getConnectionManager().shutdown();
 			   // The return value is not used; onPostExecute reads the fields set above instead.
 			   return null;
 		    }
 		  
 		    /**
 		     * Runs on the UI thread after doInBackground returns.
 		     */
 		    protected void onPostExecute(String result) {
 		 	    super.onPostExecute(result);

 		        // updating UI from Background Thread
 		    	if(pDialog.isShowing()){
 					pDialog.dismiss();
 		    	}
 	        	if(strCode.equals("0")){
 	    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AccountSetupActivity.this);

 	    			alertDialogBuilder.setTitle("Invalid Information");
 	    			alertDialogBuilder.setMessage(strMessage);
 	    			alertDialogBuilder.setPositiveButton("Close", null);
 	    			AlertDialog alertDialog = alertDialogBuilder.create();
 	    			alertDialog.show();
 	    			return;
 	    		}
        		else{
        			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AccountSetupActivity.this);
	    			// The values saved are read from the fields now; while the request ran, the
	    			// progress dialog blocked any edits to them.
	    			preferences.edit().putString("BARCODE", txtBarcode.getText().toString()).commit();
	    			preferences.edit().putString("PIN", txtPIN.getText().toString()).commit();
	    			// CONFIGURED is the flag isAccountConfigured checks before it opens the gated
	    			// account screens.
	    			preferences.edit().putBoolean("CONFIGURED", true).commit();
        			
        			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AccountSetupActivity.this);

        			alertDialogBuilder.setTitle("Success");
        			alertDialogBuilder.setMessage(strMessage);
        			alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
        		  		public void onClick(DialogInterface dialog,int id) {
        		  				// if this button is clicked, close
        		  				// current activity
        		  				dialog.cancel();
        		  			  	// The screen closes only after the user dismisses the success
        		  			  	// dialog; on failure it stays open for another try.
        		  			  	AccountSetupActivity.this.finish();
        		  			  }
        		  		});
        			AlertDialog alertDialog = alertDialogBuilder.create();
        			alertDialog.show();
        			return;
        		}
 		     }
 		}

		// Initiating AsyncTask class i.e. SendPostReqAsyncTask
 		SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
 		 
 		// Passing barcode and PIN to doInBackground
 		sendPostReqAsyncTask.execute(barcode, pin);
 	}
}
