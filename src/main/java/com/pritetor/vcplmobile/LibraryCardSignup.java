/*
 * Collects a library card application or renewal: name, address, phones, email, apply or renew,
 * and two camera photos (an ID and a utility bill). Each camera result comes back in
 * onActivityResult, keyed by request code, which stores the bitmap and sets a flag. onSubmit
 * checks both flags and the required fields, then SubmitData posts the form with the photos as
 * Base64 JPEGs. The reply's title and message appear in an alert, and a result of "1" closes the
 * screen when the user taps Close.
 */
package com.pritetor.vcplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryCardSignup extends BaseActivity {

    /**
     * These two request codes tell onActivityResult which photo a camera result belongs to.
     */
    private static final int CAMERA_REQUEST_ID = 200;
    private static final int CAMERA_REQUEST_UTILITY = 300;
    /**
     * Holds the server reply for onPostExecute; it is null when sending or parsing failed.
     */
    JSONObject jsonResponse;
    EditText txtFirstName, txtLastName, txtAddress, txtHomePhone, txtMobilePhone, txtEmail;
    ProgressDialog pDialog;
    RadioGroup rg;
    RadioButton rbApply, rbRenew;

    /**
     * Each flag is set only by an OK camera result; onSubmit requires both before uploading.
     */
    boolean tookPhotoID = false, tookPhotoUtility = false;

    /**
     * Small bitmaps returned by the camera; they are encoded only at submit time.
     */
    Bitmap bmpPhotoId, bmpUtility;

    ImageView imgPhotoUtility;
    ImageView imgPhotoID;

    ImageView background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cardsignup);

        imgPhotoID = (ImageView) findViewById(R.id.imgPhoto);
        imgPhotoUtility = (ImageView) findViewById(R.id.imgUtility);

        txtFirstName = (EditText) findViewById(R.id.txtFirstName);
        txtLastName = (EditText) findViewById(R.id.txtLastName);
        txtAddress = (EditText) findViewById(R.id.txtStreetAddress);
        txtHomePhone = (EditText) findViewById(R.id.txtHomePhone);
        txtMobilePhone = (EditText) findViewById(R.id.txtMobilePhone);
        txtEmail = (EditText) findViewById(R.id.txtEmail);

        rbApply = (RadioButton) findViewById(R.id.rbApply);
        rbRenew = (RadioButton) findViewById(R.id.rbRenew);

        // Renew starts checked, and onSubmit sends "1" while it stays checked and "0" otherwise.
        rbRenew.setChecked(true);

        // In test mode the form starts filled with sample values.
        if (isTestMode) {
            txtFirstName.setText("John");
            txtLastName.setText("Doe");
            txtAddress.setText("100 Main Street");
            txtHomePhone.setText("5550100000");
            txtMobilePhone.setText("5550100001");
            txtEmail.setText("jdoe@mail.example");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ACTION_IMAGE_CAPTURE without an output URI returns a thumbnail in the "data" extra. A
        // cancelled capture fails the RESULT_OK check and leaves the flag unchanged.
        if (requestCode == CAMERA_REQUEST_ID && resultCode == RESULT_OK) {
            bmpPhotoId = (Bitmap) data.getExtras().get("data");
            imgPhotoID.setImageBitmap(bmpPhotoId);

            tookPhotoID = true;
        }

        if (requestCode == CAMERA_REQUEST_UTILITY && resultCode == RESULT_OK) {
            bmpUtility = (Bitmap) data.getExtras().get("data");
            imgPhotoUtility.setImageBitmap(bmpUtility);

            tookPhotoUtility = true;
        }
    }

    public void onIDPhoto(View view) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_ID);
    }

    public void onUtilityPhoto(View view) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_UTILITY);
    }


    public void onSubmit(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Submit Card Application");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);


        // Photos are checked first. First name, last name, address and home phone are then
        // required, while mobile phone and email may be empty.
        if (tookPhotoUtility && tookPhotoID) {
            if (txtFirstName.getText().length() == 0 || txtLastName.getText().length() == 0 || txtAddress.getText().length() == 0 || txtHomePhone.getText().length() == 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(LibraryCardSignup.this);
                builder.setTitle("Missing Fields");
                builder.setMessage("You must fill out all required fields");
                builder.setPositiveButton("Close", null);
                builder.show();
            } else {
                SubmitData submitData = new SubmitData();
                // The full name joins the first and last names with a space, so "John" and "Doe"
                // give "John Doe". The argument order matches the indices in doInBackground.
                submitData.execute(txtFirstName.getText().toString() + " " + txtLastName.getText().toString(), txtAddress.getText().toString(), txtHomePhone.getText().toString(), txtMobilePhone.getText().toString(), txtEmail.getText().toString(), (rbRenew.isChecked() ? "1" : "0"));
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(LibraryCardSignup.this);
            builder.setTitle("Missing Photo");
            builder.setMessage("You must provide a photo ID and Utility Bill.");
            builder.setPositiveButton("Close", null);
            builder.show();

        }
    }


    /**
     * Uploads the application off the main thread and reports the server's reply.
     */
    private class SubmitData extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This dialog cannot be cancelled, so the form stays blocked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(LibraryCardSignup.this);
            pDialog.setMessage("Submitting...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            String fullname = params[0];
            String address = params[1];
            String homephone = params[2];
            String cellphone = params[3];
            String email = params[4];
            String isRenewing = params[5];

            // Each submission starts without a reply, so a failed one can't show an earlier reply.
            jsonResponse = null;

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://appserver01.example/vcplmobile/v1/cardapplication/");

            /* Name value pairs which will be sent as form data */
            List<NameValuePair> spReqNameValuePairs = new ArrayList<NameValuePair>();

            spReqNameValuePairs.add(new BasicNameValuePair("isRenewing", isRenewing));
            spReqNameValuePairs.add(new BasicNameValuePair("fullname", fullname));
            spReqNameValuePairs.add(new BasicNameValuePair("address", address));
            spReqNameValuePairs.add(new BasicNameValuePair("homephone", homephone));
            spReqNameValuePairs.add(new BasicNameValuePair("cellphone", cellphone));
            spReqNameValuePairs.add(new BasicNameValuePair("email", email));

            // Each bitmap becomes JPEG bytes, then Base64 text, and the entity form-encodes that
            // text again.
            spReqNameValuePairs.add(new BasicNameValuePair("photo1", encodeTobase64(bmpPhotoId)));
            spReqNameValuePairs.add(new BasicNameValuePair("photo2", encodeTobase64(bmpUtility)));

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
						 * will be now converted into JSON Object
						 */

                    String jsonString = stringBuilder.toString();
                    // The body must be a single JSON object with result, title and message. If
                    // parsing fails, jsonResponse stays null.
                    try {
                        // The body must be a single JSON object with result, title and message. If
                        // parsing fails, jsonResponse stays null.
                        jsonResponse = new JSONObject(jsonString);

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

            // Runs after any caught failure too, releasing the client's connections.
            httpClient.getConnectionManager().shutdown();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pDialog.isShowing())
                pDialog.dismiss();

            // A null jsonResponse or a missing key lands in the catch, which says the submission
            // failed.
            try {

                // strResult is final because the Close listener reads it later.
                final String strResult = jsonResponse.getString("result");
                String strTitle = jsonResponse.getString("title");
                String strMessage = jsonResponse.getString("message");

                AlertDialog.Builder builder = new AlertDialog.Builder(LibraryCardSignup.this);
                builder.setTitle(strTitle);
                builder.setMessage(strMessage);
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Only a result of "1" closes the form; any other value keeps the entries
                        // so the user can try again.
                        if (strResult.equalsIgnoreCase("1")) {
                            finish();
                        }
                    }
                });
                builder.show();
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LibraryCardSignup.this);
                builder.setTitle("Submission Failed");
                builder.setMessage("Your application could not be sent. Please check your connection and try again.");
                builder.setPositiveButton("Close", null);
                builder.show();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Apply or Renew Library Card", "Apply or Renew Library Card");
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and returns it as Base64 text. With
     * the DEFAULT flag, Android wraps the output with line breaks. The image must not be null,
     * which holds here because SubmitData only runs after both photos are taken.
     */
    public static String encodeTobase64(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Inverse of encodeTobase64. decodeByteArray returns null if the bytes are not a decodable
     * image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }


}
