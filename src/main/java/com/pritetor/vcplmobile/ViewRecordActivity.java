package com.pritetor.vcplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The patron's record: checkouts, then holds, from the stored barcode and PIN. A checkout can be
 * renewed and a hold that isn't ready cancelled; each shows the server's reply and loads the
 * record again.
 */
public class ViewRecordActivity extends BaseActivity {

	private static final String URL = "https://appserver.example/mobile/v1/";

	ListView listView;
	/**
	 * The adapter wraps this list, so a new record is loaded into it in place.
	 */
	ArrayList<Object> items = new ArrayList<Object>();
	AccountItemsAdapter arrayAdapter;
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewrecord);

		listView = (ListView) findViewById(R.id.listView);
		arrayAdapter = new AccountItemsAdapter(this, R.layout.cell_checkout, items);
		listView.setAdapter(arrayAdapter);

		new RecordRequest("record", "Loading...").execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFirebaseAnalytics.setCurrentScreen(this, "View My Record", "View My Record");
	}

	/**
	 * Bound to btnRenew in cell_checkout, whose tag is the item ID.
	 */
	public void renew(View v) {
		new RecordRequest("renew", "Renewing...").execute((String) v.getTag());
	}

	/**
	 * Bound to btnCancel in cell_hold, whose tag is the item ID.
	 */
	public void cancelHold(View v) {
		new RecordRequest("cancelhold", "Cancelling...").execute((String) v.getTag());
	}

	/**
	 * Posts the barcode, PIN and, for renew and cancelhold, the item ID to the action's URL. The
	 * reply is null when the request or the parse fails.
	 */
	private class RecordRequest extends AsyncTask<String, Void, JSONObject> {

		String action;
		String progressMessage;

		RecordRequest(String action, String progressMessage) {
			this.action = action;
			this.progressMessage = progressMessage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ViewRecordActivity.this);
			pDialog.setMessage(progressMessage);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URL + action + "/");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("barcode", getUserBarcode()));
			nameValuePairs.add(new BasicNameValuePair("pin", getUserPIN()));
			if (params.length > 0) {
				nameValuePairs.add(new BasicNameValuePair("itemid", params[0]));
			}

			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpClient.execute(httpPost);
				return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject reply) {
			super.onPostExecute(reply);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if (reply == null) {
				return;
			}

			try {
				if (action.equals("record") && reply.getString("result").equals("1")) {
					showRecord(reply);
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(ViewRecordActivity.this);
				builder.setTitle(reply.getString("title"));
				builder.setMessage(reply.getString("message"));
				builder.setPositiveButton("Close", null);
				builder.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!action.equals("record")) {
				new RecordRequest("record", "Loading...").execute();
			}
		}
	}

	/**
	 * Checkouts first, then holds, with intHoldsStartIndex at the first hold.
	 */
	private void showRecord(JSONObject reply) throws JSONException {
		Gson gson = new Gson();
		items.clear();
		items.addAll(Arrays.asList(gson.fromJson(reply.getJSONArray("checkouts").toString(), ObjCheckoutItem[].class)));
		arrayAdapter.intHoldsStartIndex = items.size();
		items.addAll(Arrays.asList(gson.fromJson(reply.getJSONArray("holds").toString(), ObjHoldItem[].class)));
		arrayAdapter.notifyDataSetChanged();
	}
}
