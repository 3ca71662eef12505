/*
 * Shows one event that the caller passes as JSON text in the "event" extra; Gson turns that text
 * back into an ObjEvent. onCreate copies its fields into the text views and hides the register
 * button when the event needs no online sign-up. registerOnline logs a click and opens the event's
 * link.
 */
package com.pritetor.vcplmobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

public class EventDetails extends BaseActivity {

    ObjEvent event;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventdetails);

        Bundle extras = getIntent().getExtras();
        // The intent must carry an "event" extra holding JSON whose keys match ObjEvent's field
        // names; Gson fills the fields that match.
        event = new Gson().fromJson(extras.getString("event"), ObjEvent.class);

        //Create Textviews to show the event details
        TextView eventName = (TextView) findViewById(R.id.eventTitle);
        TextView eventDescription = (TextView) findViewById(R.id.eventDetails);
        TextView eventDate = (TextView) findViewById(R.id.eventDate);
        TextView eventTime = (TextView) findViewById(R.id.eventTime);
        TextView eventLocation = (TextView) findViewById(R.id.eventLocation);
        TextView eventLibrary = (TextView) findViewById(R.id.eventLibrary);

        //Set the contents of the textviews to the details of the event
        eventName.setText(event.eventName);
        eventDescription.setText(event.eventDescription);
        eventDate.setText(event.eventDate);
        eventTime.setText(event.eventTime);
        eventLocation.setText(event.eventLocation);
        eventLibrary.setText(event.eventLibrary);

        //Hide the Register button if the event does not require online registration
        if (event.eventSignup == 0) {
            Button btnRegister = (Button) findViewById(R.id.btnRegister);
            // INVISIBLE keeps the button's space in the layout, so the other views do not shift;
            // any eventSignup other than 0 leaves the button shown.
            btnRegister.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Event Details", "Event Details");
    }

    public void registerOnline(View v) {
        //Log Event Register Online Click in Google Analytics
        Bundle params = new Bundle();
        params.putString("name", "Event Register Online");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // Reads the event set in onCreate and hands its link, parsed as given, to whatever app
        // handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(event.eventLink));
        startActivity(intent);
    }
}
