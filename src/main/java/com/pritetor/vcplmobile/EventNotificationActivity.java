/*
 * Lets the user view and change which kinds of library event mail they get, and the address it
 * goes to. onCreate binds nine switches and an email field, then starts CheckExistingPreferences.
 * That task posts the user's barcode with action get and, when the result is "1", fills the field
 * and switches from the reply. onSave checks that the email is not empty and starts
 * SavePreferences with the barcode, the email and nine "1"/"0" flags in a fixed order; that task
 * posts them to the same endpoint, shows the server's title and message, and closes the screen
 * when the result is "1". Both tasks share the pDialog and jsonResponse fields, which are written
 * before or during the background work and read in onPostExecute.
 */
package com.pritetor.vcplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EventNotificationActivity extends	BaseActivity {

	/**
	 * Shared by both tasks: each onPreExecute puts a new dialog here, and its onPostExecute
	 * dismisses whichever dialog the field holds at that moment.
	 */
	ProgressDialog pDialog;

	Switch swFriends, swClosings, swComputer, swKids, swTeen,swMovies, swSpeakers, swSummerReading,swBigRead;
	TextView txtEmail;

	/**
	 * Parsed reply of the latest request, set in a task's doInBackground and read by its
	 * onPostExecute; null means no reply has been parsed (a save clears it first).
	 */
	JSONObject jsonResponse = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_eventnotifications);

		swFriends = (Switch) findViewById(R.id.swFriends);
		swClosings = (Switch) findViewById(R.id.swClosings);
		swComputer = (Switch) findViewById(R.id.swComputer);
		swKids = (Switch) findViewById(R.id.swKids);
		swTeen = (Switch) findViewById(R.id.swTeen);
		swMovies = (Switch) findViewById(R.id.swMovies);
		swSpeakers = (Switch) findViewById(R.id.swLibrarySpeaker);
		swSummerReading = (Switch) findViewById(R.id.swSummerReading);
		swBigRead = (Switch) findViewById(R.id.swBigRead);
		
		txtEmail = (TextView) findViewById(R.id.txtEmail);

		// The stored settings load as soon as the layout is set, so the field and switches are
		// filled in from the server a moment after the screen shows; the barcode from
		// getUserBarcode is the lookup key.
		new CheckExistingPreferences().execute(getUserBarcode());

	}

	public void onSave(View view) {
		// Only the length is tested, so any non-empty text, even a lone space, is sent as it is.
		if (txtEmail.getText().toString().length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No Email");
			builder.setMessage("Email cannot be blank.");
			builder.setPositiveButton("Close", null);
			builder.show();
			return;
		} else {
			// The argument order is the order doInBackground unpacks by index: barcode, email,
			// then friends, closings, computer, kids, teen, movies, speakers, summer reading and
			// big read. Adding a switch means extending both places in step.
			new SavePreferences().execute(getUserBarcode(), txtEmail.getText()
					.toString(), booleanToString(swFriends.isChecked()),
					booleanToString(swClosings.isChecked()),
					booleanToString(swComputer.isChecked()),
					booleanToString(swKids.isChecked()),
					booleanToString(swTeen.isChecked()),
					booleanToString(swMovies.isChecked()),
					booleanToString(swSpeakers.isChecked()),
					booleanToString(swSummerReading.isChecked()),
					booleanToString(swBigRead.isChecked())
					);
		}
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();		
		mFirebaseAnalytics.setCurrentScreen(this, "Event Notifications", "Event Notifications");
	}
	
	/**
	 * Encodes a switch state the way the server stores it: true becomes "1" and false "0". The
	 * load path restores a switch by comparing the stored value with "1".
	 */
	private String booleanToString(boolean value) {
		if (value)
			return "1";
		else
			return "0";
	}

	/**
	 * Posts the form and reports the outcome; its progress dialog cannot be cancelled, so the
	 * screen stays blocked until onPostExecute dismisses it.
	 */
	private class SavePreferences extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EventNotificationActivity.this);
			pDialog.setMessage("Saving...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... args) {

			// args must hold eleven strings in the order onSave passes them; a shorter array
			// throws ArrayIndexOutOfBoundsException on the background thread.
			String barcode = args[0];
			String email = args[1];
			String friends = args[2];
			String closings = args[3];
			String computer = args[4];
			String kids = args[5];
			String teen = args[6];
			String movies  = args[7];
			String speakers = args[8];
			String summerreading = args[9];
			String bigread = args[10];

			// A failed save must not show the reply of an earlier request.
			jsonResponse = null;

			HttpClient Client = new DefaultHttpClient();
			String SetServerString = "";
			HttpPost httppost = new HttpPost(
					"https://appserver.example/mobile/v1/eventnotifier/");

			// These form keys must match the keys read back in CheckExistingPreferences, for
			// example "computers", "teens" and "summer". They differ from the local variable
			// names.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("barcode", barcode));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("friends", friends));
			nameValuePairs.add(new BasicNameValuePair("closings", closings));
			nameValuePairs.add(new BasicNameValuePair("computers", computer));
			nameValuePairs.add(new BasicNameValuePair("kids", kids));
			nameValuePairs.add(new BasicNameValuePair("teens", teen));
			nameValuePairs.add(new BasicNameValuePair("movies", movies));
			nameValuePairs.add(new BasicNameValuePair("speakers", speakers));
			nameValuePairs.add(new BasicNameValuePair("summer", summerreading));
			nameValuePairs.add(new BasicNameValuePair("bigread", bigread));

			try {
				// UrlEncodedFormEntity builds an application/x-www-form-urlencoded body from the
				// pairs; its UnsupportedEncodingException is handled by the outer catch.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				try {
					HttpResponse httpGetServer = Client.execute(httppost);
					HttpEntity entityGetServer = httpGetServer.getEntity();
					InputStream isGetServer = entityGetServer.getContent();
					InputStreamReader isrGetServer = new InputStreamReader(
							isGetServer);
					BufferedReader brGetServer = new BufferedReader(
							isrGetServer);
					StringBuilder sbGetServer = new StringBuilder();
					String lineGetServer = null;
					// Lines are joined without their line breaks; for JSON this is harmless,
					// because newlines between tokens are only whitespace.
					while ((lineGetServer = brGetServer.readLine()) != null) {
						sbGetServer.append(lineGetServer);
					}
					SetServerString = sbGetServer.toString();
					try {
						// If parsing fails, the field stays null.
						jsonResponse = new JSONObject(SetServerString);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (ClientProtocolException cpe) {
					// Network failures are only logged; jsonResponse then stays null, and
					// onPostExecute shows the Save Failed dialog.
					System.out.println("First Exception caz of HttpResponese :"
							+ cpe);
					cpe.printStackTrace();

				} catch (IOException ioe) {
					System.out
							.println("Second Exception caz of HttpResponse :"
									+ ioe);
					ioe.printStackTrace();

				}

			} catch (UnsupportedEncodingException uee) {
				System.out
						.println("An Exception given because of UrlEncodedFormEntity argument :"
								+ uee);
				uee.printStackTrace();
			}
			// Reached after the caught failures as well as after success, so each new client is
			// shut down once its single request is done.
			Client.getConnectionManager().shutdown();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The isShowing check keeps dismiss from running on a dialog that is already closed.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// The reply must carry result, title and message as strings. If any key is missing or
			// there is no parsed reply, a dialog says that the save failed.
			try {
				// A null jsonResponse makes this call throw NullPointerException, which the catch
				// below turns into the same Save Failed dialog as a missing key.
				final String strResult = jsonResponse.getString("result");
				String title = jsonResponse.getString("title");
				String message = jsonResponse.getString("message");

				AlertDialog.Builder builder = new AlertDialog.Builder(
						EventNotificationActivity.this);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton("Close",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// Only a result of "1" closes the screen, and only after the user
								// dismisses the server's message; for example, "0" leaves the form
								// open so the user can edit and save again.
								if (strResult.equalsIgnoreCase("1")) {
									finish();
								}
							}
						});
				builder.show();
			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EventNotificationActivity.this);
				builder.setTitle("Save Failed");
				builder.setMessage("Your preferences could not be saved. Please check your connection and try again.");
				builder.setPositiveButton("Close", null);
				builder.show();
			}

		}
	}

	/**
	 * Loads stored settings for one barcode. It sends the barcode with action "get", while a save
	 * sends the full form and no action key.
	 */
	private class CheckExistingPreferences extends	AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EventNotificationActivity.this);
			pDialog.setMessage("Checking Existing Preferences...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... args) {

			String barcode = args[0];

			HttpClient Client = new DefaultHttpClient();
			String SetServerString = "";
			HttpPost httppost = new HttpPost(
					"https://appserver.example/mobile/v1/eventnotifier/");

			BasicNameValuePair resBarcode = new BasicNameValuePair("barcode",
					barcode);
			BasicNameValuePair resAction = new BasicNameValuePair("action",
					"get");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(resBarcode);
			nameValuePairs.add(resAction);

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				try {
					HttpResponse httpGetServer = Client.execute(httppost);
					HttpEntity entityGetServer = httpGetServer.getEntity();
					InputStream isGetServer = entityGetServer.getContent();
					InputStreamReader isrGetServer = new InputStreamReader(
							isGetServer);
					BufferedReader brGetServer = new BufferedReader(
							isrGetServer);
					StringBuilder sbGetServer = new StringBuilder();
					String lineGetServer = null;
					while ((lineGetServer = brGetServer.readLine()) != null) {
						sbGetServer.append(lineGetServer);
					}
					SetServerString = sbGetServer.toString();
					try {
						// jsonResponse is not cleared here; it starts as null, and this task is
						// started only from onCreate.
						jsonResponse = new JSONObject(SetServerString);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (ClientProtocolException cpe) {
					System.out.println("First Exception caz of HttpResponese :"
							+ cpe);
					cpe.printStackTrace();

				} catch (IOException ioe) {
					System.out
							.println("Second Exception caz of HttpResponse :"
									+ ioe);
					ioe.printStackTrace();

				}

			} catch (UnsupportedEncodingException uee) {
				System.out
						.println("An Exception given because of UrlEncodedFormEntity argument :"
								+ uee);
				uee.printStackTrace();
			}
			Client.getConnectionManager().shutdown();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			try {
				// Any result other than "1" leaves the field and switches as the layout set them.
				String strResult = jsonResponse.getString("result");

				if (strResult.equalsIgnoreCase("1")) {

					// Expected reply shape: message is an object holding email and a types object,
					// with one "1"/"0" string per switch; for example, types.kids = "1" turns
					// swKids on.
					JSONObject message = jsonResponse.getJSONObject("message");
					txtEmail.setText(message.getString("email"));
					JSONObject types = message.getJSONObject("types");

					/**** Set Switches ****/
					swFriends.setChecked(types.getString("friends")
							.equalsIgnoreCase("1"));
					// The switches are set one after another, so a missing key throws and stops
					// the rest silently; for example, without "movies" the speakers, summer and
					// bigread switches keep their layout state, while the email and earlier
					// switches are already set.
					swClosings.setChecked(types.getString("closings")
							.equalsIgnoreCase("1"));
					swComputer.setChecked(types.getString("computers")
							.equalsIgnoreCase("1"));
					swKids.setChecked(types.getString("kids")
							.equalsIgnoreCase("1"));
					swTeen.setChecked(types.getString("teens")
							.equalsIgnoreCase("1"));
					swMovies.setChecked(types.getString("movies")
							.equalsIgnoreCase("1"));
					swSpeakers.setChecked(types.getString("speakers")
							.equalsIgnoreCase("1"));		
					swSummerReading.setChecked(types.getString("summer")
							.equalsIgnoreCase("1"));	
					swBigRead.setChecked(types.getString("bigread")
							.equalsIgnoreCase("1"));				
				}
			} catch (Exception e) {

			}

		}
	}

}
