/*
 * Searches library events by keyword, lists them, and opens a detail screen for a tapped row.
 * GetEvents runs once from onCreate with the empty search box, and again from startSearch for each
 * non-empty query. It URL-encodes the box text, fetches JSON through WebService, turns each result
 * into an ObjEvent and, back on the main thread, replaces the contents of the events list that
 * EventsAdapter displays. The latest task and its progress dialog are kept in fields so that
 * onDestroy can pass them to dropTask.
 */
package com.pritetor.vcplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsActivity extends	BaseActivity {

	/**
	 * The encoded search text is appended directly to this string, so query must stay the last
	 * parameter.
	 */
	private static String url = "https://appserver.example/mobile/v1/events/?query=";

	// TAG
	private static final String TAG_NAME = "title";
	/**
	 * Each of these keys is read inside its own try, so a missing key leaves that ObjEvent field
	 * at its default and the event is still listed.
	 */
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_LOCATION = "location";
	private static final String TAG_LIBRARY = "library";
	private static final String TAG_TIME = "time";
	private static final String TAG_DATE = "date";
	private static final String TAG_SIGNUP = "signup";
	private static final String TAG_LINK = "link";

	ListView listView;
	ArrayList<ObjEvent> events = null;
	EventsAdapter arrayAdapter;
	EditText txtSearchTerms;
	/**
	 * The count from the last parsed reply; it sets how many results are read and whether No
	 * Results shows. It keeps its earlier value when a later request returns null or the reply
	 * fails to parse before count is read.
	 */
	int totalResults = 0;
	JSONObject jsonResponse = null;
	Button btnSearch;
	private ProgressDialog pDialog;
	private AsyncTask<Void, Void, Void> task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events);

		listView = (ListView) findViewById(R.id.listView);
		events = new ArrayList<ObjEvent>();
		arrayAdapter = new EventsAdapter(this,
				R.layout.cell_event, events);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

				// position indexes events directly, which matches the rows because the adapter
				// wraps this same list.
				ObjEvent ev = events.get(position);

				Intent detailsIntent = new Intent(getApplicationContext(),
						EventDetails.class);
				// The event travels to EventDetails as a Gson JSON string in the "event" extra, so
				// the receiver must decode it into the same ObjEvent fields.
				String eventJSON = new Gson().toJson(ev);
				detailsIntent.putExtra("event", eventJSON);
				startActivity(detailsIntent);
			}
		});

		txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);
		btnSearch = (Button) findViewById(R.id.btnSearch);

		txtSearchTerms.setHint("Enter Event Keywords");

		// The first search runs with the empty box, so the server's answer to an empty query
		// decides the starting list.
		task = new GetEvents().execute();

	}

	@Override
	protected void onResume()
	{
	    super.onResume();		
		mFirebaseAnalytics.setCurrentScreen(this, "Events", "Events");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// task holds only the most recent GetEvents, and pDialog holds the dialog that task's
		// onPreExecute made.
		dropTask(task, pDialog);
	}

	public void startSearch(View view) {

		if (txtSearchTerms.getText().length() < 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Invalid Search");
			builder.setMessage("You have not entered any event keywords to search for.");
			builder.setPositiveButton("Close", null);
			builder.show();
			return;
		} else {
			Bundle params = new Bundle();
			params.putString("event_query", txtSearchTerms.getText().toString());
			mFirebaseAnalytics.logEvent("event_search", params);

			task = new GetEvents().execute();
		}
	}

	private class GetEvents extends AsyncTask<Void, Void, Void> {
		// Filled off the main thread and copied into events in onPostExecute, so the list that the
		// adapter shows only changes on the main thread. It stays null unless the search has hits.
		ArrayList<ObjEvent> found = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(EventsActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			WebService wService = new WebService();
			String search = txtSearchTerms.getText().toString();
			String encodedText = "";
			try {
				// URLEncoder turns spaces into + and escapes reserved characters, so "book club"
				// becomes "book+club". If the encoding throws, the empty string is sent.
				encodedText = URLEncoder.encode(search, "utf-8");
			} catch (UnsupportedEncodingException e) {

			}
			// Making a request to url and getting response
			String jsonStr = wService.makeServiceCall(url + encodedText, WebService.GET);

			Log.e("Response: ", "> " + jsonStr);

			if (jsonStr != null) {
				try {
					jsonResponse = new JSONObject(jsonStr);
					// The loop below runs count times; if results holds fewer elements,
					// getJSONObject throws JSONException, which ends parsing and leaves found with
					// the events read so far.
					totalResults = jsonResponse.getInt("count");

					// found is created only for a positive count, so with zero hits the loop does
					// not run, found stays null, and onPostExecute keeps the old list.
					if (totalResults > 0) {
						found = new ArrayList<ObjEvent>();
					}

					JSONArray eventData = jsonResponse.getJSONArray("results");

					// looping through all events
					for (int i = 0; i < totalResults; i++) {
						JSONObject c = eventData.getJSONObject(i);

						ObjEvent ev = new ObjEvent();

						try {
							ev.eventName = c.getString(TAG_NAME);
						} catch (Exception e) {
							Log.e("EROR", "Name");
						}
						try {
							ev.eventDescription = c.getString(TAG_DESCRIPTION);
						} catch (Exception e) {
							Log.e("EROR", "desc");
						}

						try {
							ev.eventLocation = c.getString(TAG_LOCATION);
						} catch (Exception e) {
							Log.e("EROR", "location");
						}
						try {
							ev.eventDate = c.getString(TAG_DATE);
						} catch (Exception e) {
							Log.e("EROR", "date");
						}
						try {
							ev.eventTime = c.getString(TAG_TIME);
						} catch (Exception e) {
							Log.e("EROR", "date");
						}
						try {
							ev.eventLink = c.getString(TAG_LINK);
						} catch (Exception e) {
							Log.e("EROR", "Link");
						}
						try {
							ev.eventLibrary = c.getString(TAG_LIBRARY);
						} catch (Exception e) {
							Log.e("EROR", "Link");
						}

						try {
							// signup is read as an int, unlike the other keys, which are read as
							// strings.
							ev.eventSignup = c.getInt(TAG_SIGNUP);
						} catch (Exception e) {
							Log.e("EROR", "Link");
						}

						found.add(ev);
					}
					Log.e("D", "D");
				} catch (final JSONException e) {
					e.printStackTrace();
					Log.e("ERRZ", "ERRZ");
				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();

			// The dialog depends only on count. For example, a count of 0 shows No Results, and
			// the previous rows stay because found is null.
			if (totalResults == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EventsActivity.this);
				builder.setTitle("No Results");
				builder.setMessage("Your search query returned no results.");
				builder.setPositiveButton("Close", null);
				builder.show();
			}

			if (found != null) {
				events.clear();
				events.addAll(found);
			}
			// The list is changed in place, so the adapter must be told before the rows redraw.
			arrayAdapter.notifyDataSetChanged();
			listView.setAdapter(arrayAdapter);
			arrayAdapter.notifyDataSetChanged();

		}

	}
}
