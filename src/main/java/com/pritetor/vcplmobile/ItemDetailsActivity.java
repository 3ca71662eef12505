/*
 * Shows one catalog item and lets the user request it. onCreate reads the item from the intent as
 * Gson JSON, loads the server's details page into a WebView and sets up the request button.
 * requestItem opens a digital item's link in the browser. For any other item it asks for a pickup
 * branch, then sends the request with the stored account or asks for a barcode and PIN first.
 * sendItemRequest posts the hold in an AsyncTask. The task writes the reply into shared fields,
 * and onPostExecute reads those fields to build its alert.
 */
package com.pritetor.vcplmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailsActivity extends BaseActivity {

    /**
     * Holds the last parsed hold reply; every object in it overwrites strCode, strMessage and
     * strTitle.
     */
    JSONArray jsonItems = null;


    /**
     * Both request paths pass through the location dialog, which replaces this value with one of
     * two branch codes before a request starts.
     */
    String pickupLocation = "3";
    /**
     * Filled in onCreate from the stored account; these are sent only when isAccountConfigured is
     * true.
     */
    String userBarcode = "";
    String userPIN = "";
    String userName = "";

    TextView txtTitle;
    WebView webView;
    /**
     * Shared by WebView page loads and the request task; onPreExecute swaps in a new dialog that
     * cannot be cancelled.
     */
    ProgressDialog pDialog;

    ObjItem item;

    /**
     * Written on the background thread and read in onPostExecute to fill the result alert.
     */
    String strCode, strMessage, strTitle;

    Button btnRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemdetails);

        webView = (WebView)findViewById(R.id.webView);

        btnRequest = (Button)findViewById(R.id.btnRequest);

        Bundle extras = getIntent().getExtras();

        Gson gson = new Gson();
        // The launching intent must carry the item as Gson JSON under "item", because item.uid is
        // used below without a check.
        item = gson.fromJson(extras.getString("item"), ObjItem.class);

        userBarcode = getUserBarcode();
        userPIN = getUserPIN();
        userName = getUserName();

        pDialog = new ProgressDialog(ItemDetailsActivity.this);

        String header = "" +
                "<html>" +
                "<body>" +
                "Loading..." +
                "</body>" +
                "</html>";

        // A placeholder page stays visible until the server's details page replaces it.
        webView.loadDataWithBaseURL(null, header, "text/html", "utf-8", null);


        // Links clicked inside the page load in this same WebView with the progress dialog shown;
        // onPageFinished dismisses it.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                pDialog.show();
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                pDialog.dismiss();
            }
        });

        // The details page is keyed by the item uid; for example, uid 12345 gives
        // ...details/?itemid=12345.
        String strURL = "https://appserver01.example/vcplmobile/v1/details/?itemid=" + item.uid;
        Log.e("ITEMURL", strURL);

        webView.loadUrl(strURL);


        // Digital items relabel the button to View Online, and physical items that cannot be
        // requested hide it. Any exception is swallowed, which leaves the button as laid out.
        try {
            if (item.isDigital) {
                btnRequest.setText("View Online");
            } else {
                if (!item.isRequestable)
                    btnRequest.setVisibility(View.GONE);
            }
        }catch (Exception e){}

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports this screen to analytics each time the activity comes to the foreground.
        mFirebaseAnalytics.setCurrentScreen(this, "Item Details", "Item Details");
    }

    /**
     * Click handler for the request button. A digital item opens its link in the browser; any
     * other item goes through the pickup dialog.
     */
    public void requestItem(View view) {


        if (item.isDigital) {

            Bundle bundle = new Bundle();
            bundle.putString("name", "View Item Online");
            mFirebaseAnalytics.logEvent("user_interaction", bundle);


            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
            startActivity(browserIntent);
        } else {

            // With a stored account the chosen branch goes straight to sendItemRequest; without
            // one, the user types a barcode and PIN first.
            if (isAccountConfigured()) {
                Bundle bundle = new Bundle();
                bundle.putString("name", "Request Item");
                mFirebaseAnalytics.logEvent("user_interaction", bundle);


                AlertDialog.Builder builder = new AlertDialog.Builder(ItemDetailsActivity.this);
                builder.setTitle("Pickup Location");

                final CharSequence[] locations = new CharSequence[]{"Main Library", "West Branch"};
                builder.setItems(locations, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into locations, so 0 (Main Library) gives "vm" and 1
                        // (West Branch) gives "vw". The code must be set before the background
                        // task reads it.
                        switch (which) {
                            case 0:
                                pickupLocation = "vm";
                                break;
                            case 1:
                                pickupLocation = "vw";
                                break;
                        }

                        // The stored barcode and PIN become the barcode and pin form fields.
                        sendItemRequest(userBarcode, userPIN, userName);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            } else {

                Bundle bundle = new Bundle();
                bundle.putString("name", "Request Item");
                mFirebaseAnalytics.logEvent("user_interaction", bundle);


                AlertDialog.Builder builder = new AlertDialog.Builder(ItemDetailsActivity.this);
                builder.setTitle("Pickup Location");

                final CharSequence[] locations = new CharSequence[]{"Main Library", "West Branch"};
                builder.setItems(locations, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                pickupLocation = "vm";
                                break;
                            case 1:
                                pickupLocation = "vw";
                                break;
                        }

                        // The location is already chosen here; the credentials dialog triggers the
                        // send.
                        askForCredentials();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Collects a barcode and PIN in a dialog. Signing in sends them with an empty name and closes
     * the dialog, and empty fields go out as empty strings.
     */
    private void askForCredentials() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.request);
        dialog.setTitle("Request Item");

        final EditText editTextUserName = (EditText) dialog.findViewById(R.id.editTextUserNameToLogin);
        final EditText editTextPassword = (EditText) dialog.findViewById(R.id.editTextPasswordToLogin);

        Button dialogButton = (Button) dialog.findViewById(R.id.buttonSignIn);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = editTextUserName.getText().toString();
                String password = editTextPassword.getText().toString();
                sendItemRequest(username, password, "");
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Posts the hold request off the main thread. The three arguments are passed to execute and
     * read back by index in doInBackground, while the item and pickupLocation come from activity
     * fields.
     */
    private void sendItemRequest(final String paramUsername, final String paramPassword, final String paramName) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // This replaces the page-load dialog, so onPostExecute dismisses the request
                // dialog, not the earlier one.
                pDialog = new ProgressDialog(ItemDetailsActivity.this);
                pDialog.setMessage("Requesting...");
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                // The order matches the execute call: barcode, PIN, then name.
                String paramUsername = params[0];
                String paramPassword = params[1];
                String paramName = params[2];

                System.out.println("*** doInBackground ** " + "paramUsername " + paramUsername);

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://appserver01.example/vcplmobile/v1/addhold/");

                /* Post name value pair containing username */
                BasicNameValuePair usernameBasicNameValuePair = new BasicNameValuePair("barcode", paramUsername);

                /* Post name value pair containing password  */
                BasicNameValuePair passwordBasicNameValuePair = new BasicNameValuePair("pin", paramPassword);

                // pickupLocation was set in the dialog before the task started, so the background
                // thread reads the chosen code.
                BasicNameValuePair pickupBasicNameValuePair = new BasicNameValuePair("location", pickupLocation);
                BasicNameValuePair uidBasicNameValuePair = new BasicNameValuePair("uid", item.uid);

                // Logged before the post, so the event records every attempt, failed or not.
                Bundle bundle = new Bundle();
                bundle.putString("item_id", item.uid);
                bundle.putString("pickup_location", pickupLocation);
                mFirebaseAnalytics.logEvent("item_request", bundle);


                Log.e("M", paramUsername);
                Log.e("M", pickupLocation);
                Log.e("M", item.uid);

                /* Name value pairs which will be sent as form data */
                List<NameValuePair> spReqNameValuePairs = new ArrayList<NameValuePair>();

                /* Adding username and password to Post paramter */
                spReqNameValuePairs.add(usernameBasicNameValuePair);
                // Form fields go out in the order barcode, pin, uid, location.
                spReqNameValuePairs.add(passwordBasicNameValuePair);
                spReqNameValuePairs.add(uidBasicNameValuePair);
                spReqNameValuePairs.add(pickupBasicNameValuePair);

                // Shown unless the server's reply replaces them, so a failed request says so.
                strTitle = "Request Failed";
                strMessage = "Your request could not be sent. Please check your connection and try again.";

                try {
                    /* Encoding all post data in URL */
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(spReqNameValuePairs);
                    httpPost.setEntity(urlEncodedFormEntity);
                    try {
                        /* Making HTTP Request */
                        HttpResponse httpResponse = httpClient.execute(httpPost);

                        /* Receive Response */
                        InputStream inputStream = httpResponse.getEntity().getContent();

                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        /* Construct a string which will hold our data */
                        StringBuilder stringBuilder = new StringBuilder();

                        String inputString;

                        /*
                         * Loop through input string and append to StringBuilder
                         */
                        while ((inputString = bufferedReader.readLine()) != null) {
                            stringBuilder.append(inputString);
                        }

                        /*
                          * Constructed a data which is in string from server which
                          * will be now converted into JSON Array
                          */

                        String jsonString = stringBuilder.toString();
                        try {
                            // The reply must be a JSON array, and each element overwrites the
                            // three fields, so the last element wins. An empty array keeps the
                            // failure text. A missing key stops mid-element; for example, with
                            // result and message present but no title, the server message shows
                            // under "Request Failed".
                            jsonItems = new JSONArray(jsonString);
                            for (int i = 0; i < jsonItems.length(); i++) {
                                JSONObject jsonObject = jsonItems.getJSONObject(i);
                                strCode = jsonObject.getString("result");
                                strMessage = jsonObject.getString("message");
                                strTitle = jsonObject.getString("title");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch (ClientProtocolException e) {
                        System.out.println("First Exception caz of HttpResponese :" + e);
                        e.printStackTrace();

                    } catch (IOException e) {
                        System.out.println("Second Exception caz of HttpResponse :" + e);
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + e);
                    e.printStackTrace();
                }
                // Reached after each caught exception too, so the client's connections are
                // released however the request ended.
                httpClient.getConnectionManager().shutdown();
                // The return value is unused; onPostExecute reads strTitle and strMessage instead.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Dismisses the dialog that onPreExecute showed before the alert replaces it.
                if (pDialog.isShowing())
                    pDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(ItemDetailsActivity.this);
                // If the post or parse failed, title and message say that the request failed.
                builder.setTitle(strTitle);
                builder.setMessage(strMessage);
                builder.setPositiveButton("Close", null);
                builder.show();
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        // The order here must match the indices read in doInBackground.
        sendPostReqAsyncTask.execute(paramUsername, paramPassword, paramName);
    }

}
