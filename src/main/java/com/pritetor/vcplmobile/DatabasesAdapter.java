/*
 * Builds one list row per ObjDatabase, showing its name, description and subjects in a cell laid
 * out from the resource id passed to the constructor.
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

public class DatabasesAdapter extends ArrayAdapter<ObjDatabase> {
    Context context;
    String response;
    int resource;

    public DatabasesAdapter(Context context, int resource, List<ObjDatabase> objects) {
        super(context, resource, objects);
        // Kept because getView inflates the cell itself instead of relying on ArrayAdapter's
        // default row building.
        this.resource = resource;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ObjDatabase p = getItem(position);
        LinearLayout newView;
        if (convertView == null) {
            // A new row is a LinearLayout with the cell layout inflated into it as a child, so
            // every row this adapter creates is a LinearLayout and the cast on recycled rows
            // holds.
            newView = new LinearLayout(getContext());
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(resource, newView, true);
        } else {
            newView = (LinearLayout) convertView;
        }

        //Set cell textviews and views to the database object data
        TextView databaseName = (TextView) newView.findViewById(R.id.databaseName);
        TextView databaseDescription = (TextView) newView.findViewById(R.id.databaseDescription);
        TextView databaseSubjects = (TextView) newView.findViewById(R.id.databaseSubjects);

        databaseName.setText(p.name);
        databaseDescription.setText(p.description);
        databaseSubjects.setText(p.subjects);

        return newView;

    }

}
