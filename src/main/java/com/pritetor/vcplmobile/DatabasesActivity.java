/*
 * Searches a remote list of research databases and shows the matches; tapping a match opens its
 * link in a viewer app. onCreate ties the ListView to the shared databases list through
 * DatabasesAdapter, fills the search box from an optional "SUBJECT" extra and starts a first
 * search at once; startSearch runs later ones. Each search is a GetDatabases task: it shows a
 * progress dialog that cannot be cancelled, fetches and parses JSON in the background, then on the
 * main thread replaces the list contents and shows a no-results alert when the count is zero. The
 * latest task and dialog are kept in fields so onDestroy can pass them to dropTask.
 */
package com.pritetor.vcplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabasesActivity extends BaseActivity {

    EditText txtSearch;
    Button btnSearch;
    DatabasesAdapter arrayAdapter;
    ListView listView;
    int totalResults = 0;
    /**
     * The list the adapter shows; onPostExecute refills this same object rather than assigning a
     * new one, since the adapter holds a reference to it.
     */
    ArrayList<ObjDatabase> databases = null;

    // URL to get JSON Array
    private static String url = "https://appserver.example/mobile/v1/databases/?query=";

    // JSON Node names
    private static final String TAG_NAME = "title";
    /**
     * Keys read from each entry of the "results" array, together with TAG_NAME above.
     */
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_SUBJECTS = "subjects";
    private static final String TAG_LINK = "link";

    // results JSONArray
    JSONArray jsonResults = null;
    JSONObject jsonResponse = null;

    // Progress Dialog
    private ProgressDialog pDialog;
    /**
     * Holds the most recent search task, for onDestroy to pass to dropTask.
     */
    private AsyncTask<Void, Void, Void> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_databases);

        txtSearch = (EditText) findViewById(R.id.txtSearchTerms);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        listView = (ListView) findViewById(R.id.listView);

        databases = new ArrayList<ObjDatabase>();
        arrayAdapter = new DatabasesAdapter(this, R.layout.cell_database, databases);

        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes the same list the adapter shows, so the tapped row maps
                // straight to its ObjDatabase.
                ObjDatabase selectedDatabase = databases.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedDatabase.link));
                startActivity(intent);
            }

        });

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // A caller can pass a subject to search for; without it the first search runs with an
            // empty query.
            txtSearch.setText(extras.getString("SUBJECT"));
        }
        // Calling async task to get json
        task = new GetDatabases().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Databases", "Databases");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dropTask(task, pDialog);
    }

    public void startSearch(View view){
        // An empty box is given one space, which URL-encodes to "+", so the request is sent as
        // query=+ rather than with an empty value.
        if(txtSearch.getText().length() < 1){
            txtSearch.setText(" ");
        }
       task = new GetDatabases().execute();
    }

    private class GetDatabases extends AsyncTask<Void, Void, Void> {

        // Filled off the main thread and copied into databases in onPostExecute, so the list that
        // the adapter shows only changes on the main thread.
        ArrayList<ObjDatabase> found = new ArrayList<ObjDatabase>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(DatabasesActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating the web service instance
            WebService wService = new WebService();

            String searchTerms = txtSearch.getText().toString();
            String query = "";

            try {
                 // Encodes the terms as UTF-8 for the query string, so "art history" becomes
                 // "art+history" before it is appended to url.
                 query = URLEncoder.encode(searchTerms, "utf-8");
            }
            catch(UnsupportedEncodingException e){
            }

            // Making a request to url and getting response
            String jsonStr = wService.makeServiceCall(url + query, WebService.GET);

            // Reset before parsing, so a failed or empty response does not leave the previous
            // search's rows in the list or its count.
            totalResults = 0;
            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    jsonResponse = new JSONObject(jsonStr);
                    // "count" sets how many entries the loop reads from "results", and
                    // onPostExecute tests it to decide on the no-results alert.
                    totalResults = jsonResponse.getInt("count");
                    // Getting JSON Array node
                    JSONArray results = jsonResponse.getJSONArray("results");

                    // looping through all nodes
                    for (int i = 0; i < totalResults; i++) {
                        JSONObject c = results.getJSONObject(i);

                        ObjDatabase objDatabase = new ObjDatabase();
                        objDatabase.name = c.getString(TAG_NAME);
                        objDatabase.description = c.getString(TAG_DESCRIPTION);
                        objDatabase.subjects = c.getString(TAG_SUBJECTS);
                        objDatabase.link = c.getString(TAG_LINK);
                        Log.e("T",jsonStr);
                        found.add(objDatabase);

                    }
                } catch (JSONException e) {
                    // A parse error stops the loop; entries already in found are still shown, and
                    // totalResults keeps whatever value it had reached.
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();



            // The alert appears over the list update below, which still runs, so a zero count also
            // empties the list.
            if (totalResults == 0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DatabasesActivity.this);
                alertDialogBuilder.setTitle("No Results");
                alertDialogBuilder.setMessage("Your search query returned no results.");
                alertDialogBuilder.setPositiveButton("Close",null);
                alertDialogBuilder.show();
            }

            // Clearing and refilling the same list object keeps the adapter pointing at it;
            // notifyDataSetChanged then redraws the rows.
            databases.clear();
            databases.addAll(found);
             arrayAdapter.notifyDataSetChanged();
            listView.setAdapter(arrayAdapter);
            arrayAdapter.notifyDataSetChanged();
        }
    }
}
