/*
 * Shows each ObjEvent as a row inflated from the layout resource given at construction, with a
 * title, a date-and-time line and a location line. A recycled row is reused as it is, and a new
 * row wraps the inflated layout in a LinearLayout, so every row it returns is a LinearLayout.
 */
package com.pritetor.vcplmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class EventsAdapter extends ArrayAdapter<ObjEvent> {
	int resource;
	String response;
	Context context;

	public EventsAdapter(Context context, int resource,
			List<ObjEvent> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ObjEvent ev = getItem(position);

		LinearLayout newView;

		if (convertView == null) {
			newView = new LinearLayout(getContext());
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With attachToRoot true, the layout becomes a child of newView, and the R.id lookups
			// below search inside it.
			inflater.inflate(resource, newView, true);
		} else {
			newView = (LinearLayout) convertView;
		}

		TextView eventName = (TextView) newView.findViewById(R.id.eventTitle);
		TextView eventDateTime = (TextView) newView
				.findViewById(R.id.eventDateTime);
		TextView eventLocationType = (TextView) newView
				.findViewById(R.id.eventLocationType);

		eventName.setText(ev.eventName);

		eventDateTime.setText(ev.eventDate + " at " + ev.eventTime);

		// A location of two or more characters is shown with the library, so "Room B" and "Main"
		// give "Room B at Main"; a shorter location shows only the library.
		if (ev.eventLocation.length() > 1) {
			eventLocationType.setText(ev.eventLocation + " at "
					+ ev.eventLibrary);
		} else {
			eventLocationType.setText(ev.eventLibrary);
		}

		return newView;
	}
}
