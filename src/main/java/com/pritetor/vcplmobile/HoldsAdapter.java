/*
 * Builds list rows for hold items. getView either reuses a recycled row or creates a new
 * LinearLayout and inflates the row layout into it, then looks up the title and material labels
 * inside that row.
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

public class HoldsAdapter extends ArrayAdapter<ObjHoldItem> {

    Context context;
    int resource;
    String response;

    FetchableImageView image;

    public HoldsAdapter(Context context, int resource, List<ObjHoldItem> objects) {
        super(context, resource, objects);

        // Kept so that getView can inflate this same layout id for every new row.
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ObjHoldItem item = getItem(position);

        LinearLayout newView;

        // A recycled row is cast straight to LinearLayout, because each row this method creates is
        // a LinearLayout wrapper.
        if (convertView == null) {
            // Inflate a new view
            newView = new LinearLayout(getContext());
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is true, so the inflated layout goes inside newView and the wrapper is
            // the row that is returned.
            vi.inflate(resource, newView, true);
        } else {
            // Use the reused view instead of creating a new one
            newView = (LinearLayout) convertView;
        }

        TextView lblTitle = (TextView) newView.findViewById(R.id.lblTitle);
        TextView lblMaterial = (TextView) newView.findViewById(R.id.lblMaterial);

        return newView;

    }


}
