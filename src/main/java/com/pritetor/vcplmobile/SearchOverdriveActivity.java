/*
 * Runs a keyword search against a second HTTP endpoint and lists the results with their
 * availability, using an OverdriveAdapter over the shared items list. onCreate sets up the list,
 * resolves the "search_type" extra to a SearchType and makes the keyboard's Done action call
 * startSearch. startSearch needs at least two characters before it starts GetItems. GetItems shows
 * a non-cancelable progress dialog, fetches and parses JSON on a worker thread, and on the main
 * thread replaces items and refreshes the adapter. Tapping a row opens its link with an
 * ACTION_VIEW intent, and onDestroy passes the current task and dialog to dropTask.
 */
package com.pritetor.vcplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchOverdriveActivity extends BaseActivity {

	/**
	 * Resolved with valueOf, so the "search_type" extra must spell a constant exactly or onCreate
	 * throws.
	 */
	public static enum SearchType {
		SEARCH_ALL,
		SEARCH_BOOKS,
		SEARCH_MUSIC,
		SEARCH_EBOOKS,
		SEARCH_MOVIES,
		SEARCH_AUDIOBOOKS,
	}
	
	/**
	 * Typed as TextView, which is enough here because only getText and the editor-action listener
	 * are used.
	 */
	TextView txtSearchTerms;
	OverdriveAdapter arrayAdapter;
	ListView listView;
	LinearLayout layoutBG;
	Button btnSearch;
	TextView txtSearchLabel;
	private ProgressDialog pDialog;
	private AsyncTask<Void, Void, Void> task;
	/**
	 * The request URL is this base plus the URL-encoded terms, "&m=" and strMaterial.
	 */
	private static String url = "https://api.example/mobile/v1/overdrive/?query=";
	int totalResults = 0;
	ArrayList<ObjOverdriveItem> items = null;
	JSONObject jsonResponse = null;
	private SearchType searchType;
	/**
	 * Appended as the m parameter of every request. It starts empty.
	 */
	private String strMaterial = "";
	private String strCollection = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_searchoverdrive);
		
		txtSearchTerms = (TextView) findViewById(R.id.txtSearchTerms);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		listView = (ListView) findViewById(R.id.listView);
        
        items = new ArrayList<ObjOverdriveItem>();
        
        arrayAdapter = new OverdriveAdapter(this, R.layout.cell_overdrive, items);
        listView.setAdapter(arrayAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            
        	@Override
        	public void onItemClick(AdapterView<?> a, View v, int position, long id) { 
        		// position indexes items directly because the adapter wraps the same list.
        		ObjOverdriveItem item = items.get(position);
        		
        		// Uri.parse does not check the link. startActivity throws
        		// ActivityNotFoundException if no installed app can view it.
        		Intent viewOverdriveItemLink = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
        		startActivity(viewOverdriveItemLink);
    		}
    	});
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	searchType = SearchType.valueOf(extras.getString("search_type"));
        }
        
        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	Log.e("PRESSED", "PRESSED");
	        	// Only Done starts a search, and returning false lets the default editor handling
	        	// still run.
	        	if (actionId == EditorInfo.IME_ACTION_DONE) {
	        		startSearch(null);
	        	}
	        	return false;
	        }
	    });
	}
	
	/**
	 * Takes a View so it can be a click handler; the editor listener passes null. Inputs of one
	 * character, such as "x", get the two-character alert.
	 */
	public void startSearch(View view) {
		
		if (txtSearchTerms.getText().length() < 1) {
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Invalid Search Terms");
			builder.setMessage("You have not entered any terms to search for.");
			
			builder.setPositiveButton("Close", null);
			builder.show();
			
		} else if (txtSearchTerms.getText().length() < 2) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Invalid Search Terms");
			builder.setMessage("You must enter at least 2 characters.");
			
			builder.setPositiveButton("Close", null);
			builder.show();
		} else {

			// A new task replaces the previous reference, so onDestroy drops only the most recent
			// one.
			task = new GetItems().execute();
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dropTask(task, pDialog);
	}
	
	private class GetItems extends AsyncTask<Void, Void, Void> {
        
        // Filled off the main thread and copied into items in onPostExecute, so the list that the
        // adapter shows only changes on the main thread.
        ArrayList<ObjOverdriveItem> found = new ArrayList<ObjOverdriveItem>();
        
    	/**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Showing progress dialog
            pDialog = new ProgressDialog(SearchOverdriveActivity.this);
            pDialog.setMessage("Searching...");
            // The dialog cannot be dismissed by the user; onPostExecute closes it when the request
            // ends.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        
        @Override
        protected Void doInBackground(Void... arg0) {
            WebService wService = new WebService();
            
            String searchQuery = "";
    		try {
    			// Encodes in UTF-8 form style, for example "jazz hits" becomes "jazz+hits".
    			searchQuery = URLEncoder.encode(txtSearchTerms.getText().toString(), "utf-8");
    		} catch (UnsupportedEncodingException e1) {
    		}
            String jsonStr = wService.makeServiceCall(url + searchQuery + "&m=" + strMaterial, WebService.GET);
            // The count is reset before parsing, even when the response is null.
            totalResults = 0;
            Log.d("Response: ", "> " + jsonStr);
 
            if (jsonStr != null) {
                try {
                    jsonResponse = new JSONObject(jsonStr);
                    
                    // totalResults stays 0 when the response is null or fails to parse first.
                    totalResults = jsonResponse.getInt("count");
                    JSONArray results = jsonResponse.getJSONArray("results");
                    
                    // looping through all results
                    for (int i = 0; i < totalResults; i++) {
                        JSONObject result = results.getJSONObject(i);
                        
                        ObjOverdriveItem item = new ObjOverdriveItem();
                        item.title = result.getString("title");
                        item.coverImage = result.getString("coverImage");
                        item.mediaType = result.getString("mediaType");
                        item.link = result.getString("link");
                        
                        // Availability is a nested object, and copies is read as a string, not a
                        // number.
                        JSONObject availability = result.getJSONObject("availability");
                        item.isAvailable = availability.getBoolean("available");
                        item.copiesAvailable = availability.getString("copies");
                        
                        Log.e("T", jsonStr);
                        found.add(item);
                    } 
                } catch (JSONException e) {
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
            /**
             * Updating parsed JSON data into ListView
             * */
            if (totalResults == 0) {
            	final AlertDialog.Builder builder = new AlertDialog.Builder(SearchOverdriveActivity.this);
				builder.setTitle("No Results");
				builder.setMessage("Your search query returned no results.");
				
				builder.setPositiveButton("Close", null);
				builder.show();
            }
            // Clearing first means each search replaces the previous results, and a failed or
            // empty search leaves an empty list.
            items.clear();
            items.addAll(found);
            arrayAdapter.notifyDataSetChanged();
            listView.setAdapter(arrayAdapter);
            
            arrayAdapter.notifyDataSetChanged();
        }
	}
}
