/*
 * Fills each OverDrive result row with the item's title, media type and availability, and starts
 * loading its cover, reusing a recycled row when the list passes one.
 */
package com.pritetor.vcplmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;

import java.util.List;

/**
 * OverDrive result rows built from ObjOverdriveItem, in the same way as CatalogAdapter. The
 * default cover stays when a cover can't be fetched.
 */
public class OverdriveAdapter extends ArrayAdapter<ObjOverdriveItem> {

	/**
	 * Layout inflated into every new row.
	 */
	int resource;

	public OverdriveAdapter(Context context, int textViewResourceId, List<ObjOverdriveItem> items) {
		super(context, textViewResourceId, items);
		this.resource = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LinearLayout layout;

		ObjOverdriveItem item = getItem(position);

		// A new row is a LinearLayout wrapper with the layout attached inside it, which is why a
		// recycled row can be cast back to LinearLayout below.
		if (convertView == null) {
			layout = new LinearLayout(getContext());
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(resource, layout, true);
		} else {
			layout = (LinearLayout) convertView;
		}

		TextView lblTitle = (TextView) layout.findViewById(R.id.lblTitle);
		TextView lblMaterial = (TextView) layout.findViewById(R.id.lblMaterial);
		TextView lblAvailability = (TextView) layout.findViewById(R.id.lblAvailability);

		lblTitle.setText(item.title);
		lblMaterial.setText(item.mediaType);
		// For example, an available item with copiesAvailable "3" reads "Available (3 copies)";
		// the count is joined as given.
		lblAvailability.setText(item.isAvailable ? "Available (" + item.copiesAvailable + " copies)" : "Not Available");

		FetchableImageView image = (FetchableImageView) layout.findViewById(R.id.coverImage);
		// Set on every call, so a recycled row never keeps the previous item's cover.
		image.setImage(item.coverImage, R.drawable.defaultcover);

		return layout;
	}
}
