/*
 * Binds catalog search results to list rows, showing each ObjItem's title, material and cover
 * image. Rows are inflated into a LinearLayout from the resource given to the constructor, and are
 * reused through convertView. The cover loads through FetchableImageView. It shows defaultcover
 * while the image loads, when the fetch fails, and when the fetched image is under 5 pixels wide.
 */
package com.pritetor.vcplmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;

import java.util.List;

public class CatalogAdapter extends ArrayAdapter<ObjItem> {

	Context context;
	int resource;
	String response;
	
	public CatalogAdapter(Context context, int textViewResourceId, List<ObjItem> items) {
		super(context, textViewResourceId, items);
		this.resource = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LinearLayout layout;
		
		ObjItem item = getItem(position);
		
		if (convertView == null) {
	         layout = new LinearLayout(getContext());
	         LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         li.inflate(resource, layout, true);
	     } 
		else {
	         // A recycled row was built by this method, so the cast to LinearLayout holds.
	         layout = (LinearLayout) convertView;
	     }
		
		
		TextView lblTitle = (TextView) layout.findViewById(R.id.lblTitle);
		TextView lblMaterial = (TextView) layout.findViewById(R.id.lblMaterial);
		
		lblTitle.setText(item.title);
		lblMaterial.setText(item.material);
		
		// Each row's callbacks keep that row's own view.
		final FetchableImageView image = (FetchableImageView) layout.findViewById(R.id.coverImage);
		 // A new listener is set on each bind, replacing the one a recycled row had for its
		 // earlier item.
		 image.setListener(new FetchableImageView.FetchableImageViewListener() {
				@Override
				public void onImageFetched(Bitmap pBitmap, String pUrl) {
					// Very narrow images are placeholders; show the default cover instead
					if(pBitmap.getWidth() < 5f){
						image.setImageResource(R.drawable.defaultcover);
					}
					
				}
				@Override
				public void onImageFailure(String pUrl) {
					image.setImageResource(R.drawable.defaultcover);
				}
			});
		 // defaultcover is the placeholder shown until the fetched image arrives.
		 image.setImage(item.coverImage, R.drawable.defaultcover);
		
		return layout;
	}
	
}
