/*
 * Searches a catalog over HTTP and lists the matches, and tapping one opens ItemDetailsActivity
 * with the item turned into JSON by Gson. onCreate reads the SearchType from the launching
 * intent's "search_type" extra, which sets the label text and the material code strMaterial added
 * to every query. startSearch runs on the keyboard's Done action or from a view, rejects input
 * shorter than two characters, and otherwise starts GetItems. GetItems shows a progress dialog,
 * fetches and parses results on a worker thread, then on the main thread swaps them into items,
 * the list that the CatalogAdapter draws. onDestroy hands the last task and dialog to dropTask.
 */
package com.pritetor.vcplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCollectionActivity extends BaseActivity {

	/**
	 * The constant name must match the extra exactly: onCreate resolves it with valueOf, which
	 * throws IllegalArgumentException for any other string and NullPointerException when extras
	 * exist but have no "search_type" key.
	 */
	public static enum SearchType {
		SEARCH_ALL,
		SEARCH_MOVIES,
		SEARCH_EBOOKS,
	}
	
	EditText txtSearchTerms;
	CatalogAdapter arrayAdapter;
	ListView listView;
	LinearLayout layoutBG;
	Button btnSearch;
	TextView txtSearchLabel;
	private ProgressDialog pDialog;
	private AsyncTask<Void, Void, Void> task;
	/**
	 * doInBackground appends the URL-encoded terms, then "&m=" and strMaterial, to this base.
	 */
	private static String url = "https://api.example/mobile/v1/search/?query=";
	/**
	 * Written on the worker thread and read in onPostExecute to decide whether to show the
	 * no-results alert.
	 */
	int totalResults = 0;
	ArrayList<ObjItem> items = null;
	JSONObject jsonResponse = null;
	private SearchType searchType;
	/**
	 * Sent as the m parameter. It is empty for SEARCH_ALL and a single letter for the other two
	 * types, as set in onCreate.
	 */
	private String strMaterial = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_searchcollection);
		
		txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);
		txtSearchLabel = (TextView) findViewById(R.id.txtSearchType);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		listView = (ListView) findViewById(R.id.listView);
        
        // The adapter wraps this same list, so later changes to items appear after
        // notifyDataSetChanged without building a new adapter.
        items = new ArrayList<ObjItem>();
        
        arrayAdapter = new CatalogAdapter(this, R.layout.cell_item, items);
        listView.setAdapter(arrayAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            
        	@Override
        	public void onItemClick(AdapterView<?> a, View v, int position, long id) { 
        		// position indexes items directly because the adapter was built over this list.
        		ObjItem item = items.get(position);
        		Intent intent = new Intent(getApplicationContext(), ItemDetailsActivity.class);
        		// The detail screen gets the item as a JSON string under the "item" key, not as a
        		// parcel.
        		intent.putExtra("item", new Gson().toJson(item));
        		startActivity(intent);
    		}
    	});
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	searchType = SearchType.valueOf(extras.getString("search_type"));
        }
        
        // When no branch matches, for example with no extras so that searchType stays null,
        // strMaterial keeps its empty default and the label and hint keep their layout values.
        if (searchType == SearchType.SEARCH_ALL) {
        	
        	strMaterial = "";
        	
        	txtSearchLabel.setText("Search Everything");
        	txtSearchTerms.setHint("Enter keywords");
        	
        } else if (searchType == SearchType.SEARCH_MOVIES) {
        	
        	strMaterial = "g";
        	
        	txtSearchTerms.setHint("Enter keywords");
        	txtSearchLabel.setText("Find Movies");
        	
        } else if (searchType == SearchType.SEARCH_EBOOKS) {
        	
        	strMaterial = "z";
        	
        	txtSearchTerms.setHint("Enter keywords");
        	txtSearchLabel.setText("Find eBooks");
        
        }
        
        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	Log.e("PRESSED", "PRESSED");
	        	// Only the Done action starts a search. Returning false leaves the event
	        	// unconsumed, so the default handling still runs.
	        	if (actionId == EditorInfo.IME_ACTION_DONE) {
	        		startSearch(null);
	        	}
	        	return false;
	        }
	    });
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mFirebaseAnalytics.setCurrentScreen(this, "Search Collection", "Search Collection");
	}
	
	/**
	 * Takes a View so it can act as a click handler; the editor listener passes null because the
	 * argument is never read. The length counts raw characters, so "a" gets the two-character
	 * alert while "ab", or two spaces, starts a search.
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

			// Each accepted search starts a new task and overwrites task, so onDestroy passes only
			// the latest one to dropTask.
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
        ArrayList<ObjItem> found = new ArrayList<ObjItem>();
        
    	/**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Showing progress dialog
            pDialog = new ProgressDialog(SearchCollectionActivity.this);
            pDialog.setMessage("Searching...");
            // Not cancelable, so Back cannot dismiss it while the request runs; onPostExecute
            // closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        
        @Override
        protected Void doInBackground(Void... arg0) {
        	Log.e("URL", url + txtSearchTerms.getText().toString() + "&m=" + strMaterial);
        	
            WebService wService = new WebService();
            String searchQuery = "";
    		try {
    			// Spaces become '+' and reserved characters are escaped, for example "war & peace"
    			// becomes "war+%26+peace".
    			searchQuery = URLEncoder.encode(txtSearchTerms.getText().toString(), "utf-8");
    		} catch (UnsupportedEncodingException e1) {
    		}
            Bundle params = new Bundle();
            params.putString("search_type", strMaterial);
            params.putString("search_query", txtSearchTerms.getText().toString());
            // The analytics event records the raw, unencoded terms along with the material code.
            mFirebaseAnalytics.logEvent("catalog_search", params);
            // This blocking network call runs on the worker thread; a null result means no data
            // came back.
            String jsonStr = wService.makeServiceCall(url + searchQuery + "&m=" + strMaterial, WebService.GET);
            
            // The count is reset even when the request returns null, so a failed search leaves
            // the list empty and shows the no-results alert.
            totalResults = 0;
            Log.d("Response: ", "> " + jsonStr);
 
            if (jsonStr != null) {
                try {
                    jsonResponse = new JSONObject(jsonStr);
                    
                    // A null or unparseable response leaves totalResults at 0.
                    totalResults = jsonResponse.getInt("count");
                    JSONArray results = jsonResponse.getJSONArray("results");
                    
                    // looping through all results
                    for (int i = 0; i < totalResults; i++) {
                        JSONObject result = results.getJSONObject(i);
                        
                        ObjItem item = new ObjItem();
                        // A missing key or a value of the wrong type throws JSONException, which
                        // skips this result and every one after it.
                        item.title = result.getString("title");
                        item.coverImage = result.getString("image");
                        item.link = result.getString("link");
                        item.material = result.getString("material");
                        item.uid = result.getString("bnumber");
                        item.isDigital = result.getBoolean("isDigital");
                        item.isRequestable = result.getBoolean("isRequestable");
                        
                        Log.e("T", jsonStr);
                        found.add(item);
                    } 
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                	ex.printStackTrace();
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
            	final AlertDialog.Builder builder = new AlertDialog.Builder(SearchCollectionActivity.this);
				builder.setTitle("No Results");
				builder.setMessage("Your search query returned no results.");
				
				builder.setPositiveButton("Close", null);
				builder.show();
            }
            // Clearing before adding replaces the old list instead of appending to it, so results
            // from two searches never mix, and an empty or failed search leaves the list empty.
            items.clear();
            items.addAll(found);
            arrayAdapter.notifyDataSetChanged();
            listView.setAdapter(arrayAdapter);
            
            arrayAdapter.notifyDataSetChanged();
        }
	}
}
