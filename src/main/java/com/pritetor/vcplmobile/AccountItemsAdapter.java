/*
 * Feeds one list view with a mixed list of checkouts and holds, and draws each kind with its own
 * row layout. getView picks the cell_hold or cell_checkout layout by the item's type and fills in
 * the title and status. It colors overdue checkouts and ready holds, and puts the item ID on the
 * row's button tag. A section header shows at position 0 with checkout and overdue counts, and at
 * intHoldsStartIndex with hold and ready counts. Each count comes from a scan of the whole list.
 */
package com.pritetor.vcplmobile;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AccountItemsAdapter extends ArrayAdapter<Object> {

	Context context;
	int resource;
	String response;
	/**
	 * This is the same list passed to the superclass; the counting helpers scan it each time a
	 * header row is bound.
	 */
	private List<Object> items;
	/**
	 * Position of the first hold, read by getView for the holds header. Nothing in this class sets
	 * it, so it stays 0 unless assigned from outside. At 0 both header branches run for position
	 * 0, and the holds label replaces the checkouts one.
	 */
	public int intHoldsStartIndex;
	public int totalCheckouts;
	public int totalHolds;
	
	private int getTotalHolds(){
		int intHolds = 0;
		for(int i = 0; i < items.size(); i++){
			if(items.get(i) instanceof ObjHoldItem){
				intHolds++;
			}
		}
		return intHolds;
	}
	
	private int getTotalCheckouts(){
		int intCheckouts = 0;
		for(int i = 0; i < items.size(); i++){
			if(items.get(i) instanceof ObjCheckoutItem){
				intCheckouts++;
			}
		}
		return intCheckouts;
	}
	
	/**
	 * Counts checkouts that have isOverdue set; holds are skipped by the type check.
	 */
	private int getTotalOverdues(){
		int intOverdues = 0;
		for(int i = 0; i < items.size(); i++){
			Object item = items.get(i);
			
			if(item instanceof ObjCheckoutItem){
				ObjCheckoutItem checkout = (ObjCheckoutItem) item;
				if(checkout.isOverdue){
					intOverdues++;
				}
			}
		}
		return intOverdues;
	}
	
	private int getTotalReadyHolds(){
		int intReadyHolds = 0;
		for(int i = 0; i < items.size(); i++){
			Object item = items.get(i);
			
			if(item instanceof ObjHoldItem){
				ObjHoldItem holditem = (ObjHoldItem) item;
				if(holditem.isReady){
					intReadyHolds++;
				}
			}
		}
		return intReadyHolds;
	}
	
	public AccountItemsAdapter(Context context, int textViewResourceId, List<Object> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.resource = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LinearLayout layout;
		
		Object item = getItem(position);
		
		// Both branches inflate a new row, so colors and button visibility set below never carry
		// over from a recycled view.
		if (convertView == null) {
	         layout = new LinearLayout(getContext());
	         LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         // Every item must be an ObjHoldItem or an ObjCheckoutItem; any other type gets no
	         // inflated cell, and the view lookups below return null.
	         if(item instanceof ObjHoldItem){
	        	 li.inflate(R.layout.cell_hold, layout, true);
	        	 Log.e("HOLD CELL", Integer.toString(position));
	         }
	         else if(item instanceof ObjCheckoutItem){
	        	 li.inflate(R.layout.cell_checkout, layout, true);
	        	 Log.e("CHECKOUT CELL", "CELL");
	         }
	     } 
		else {
	         layout = new LinearLayout(getContext());
	         LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         if(item instanceof ObjHoldItem){
	        	 li.inflate(R.layout.cell_hold, layout, true);
	        	 Log.e("HOLD CELL", Integer.toString(position));
	         }
	         else if(item instanceof ObjCheckoutItem){
	        	 li.inflate(R.layout.cell_checkout, layout, true);
	        	 Log.e("CHECKOUT CELL", "CELL");
	         }
	     }
	
		
		TextView lblTitle = (TextView) layout.findViewById(R.id.lblTitle);
		
		TextView lblStatus = (TextView) layout.findViewById(R.id.lblStatus);
		 TextView lblSectionLabel = (TextView) layout.findViewById(R.id.lblSectionLabel);
		 LinearLayout layoutHeader = (LinearLayout) layout.findViewById(R.id.layoutHeader);
		 LinearLayout layoutMain = (LinearLayout) layout.findViewById(R.id.mainLayout);
	
		 if(position == 0 || position == intHoldsStartIndex){
			 layoutHeader.setVisibility(View.VISIBLE);
			 if(position == 0){
				 // For example, 3 checkouts with 1 overdue gives "3 Checkouts (1 Overdue)".
				 String strCheckouts = Integer.toString(getTotalCheckouts()) + " Checkouts (" + Integer.toString(getTotalOverdues()) + " Overdue)";
				 lblSectionLabel.setText(strCheckouts);
	         }
			 if(position == intHoldsStartIndex){
				 String strHolds = Integer.toString(getTotalHolds()) + " Holds (" + Integer.toString(getTotalReadyHolds()) + " Ready)";
				 lblSectionLabel.setText(strHolds);
			 }
		 }
		 else{
			 layoutHeader.setVisibility(View.GONE);
		 }
		 
		 if(item instanceof ObjHoldItem){
			 ObjHoldItem holditem = (ObjHoldItem) item;
			 
			 Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
			 // Stores itemID on the button, so whatever handles its click can read which hold the
			 // button belongs to.
			 btnCancel.setTag(holditem.itemID);

			 lblTitle.setText(holditem.itemTitle);
			 
			 lblStatus.setText(holditem.itemStatus);
		
			 // A ready hold is shaded green and cannot be cancelled from this row.
			 if(holditem.isReady){
				 layoutMain.setBackgroundColor(Color.parseColor("#c6ffa1"));
				 btnCancel.setVisibility(View.INVISIBLE);
			 }
		 }
		 else{
			 // Any item that is not a hold is treated as a checkout.
			 ObjCheckoutItem checkoutitem = (ObjCheckoutItem) item;
			 
			 Button btnRenew = (Button) layout.findViewById(R.id.btnRenew);
			 btnRenew.setTag(checkoutitem.itemID);

			 lblTitle.setText(checkoutitem.itemTitle);
			 
			 lblStatus.setText(checkoutitem.itemStatus);

			 
			 // Overdue checkouts are shaded red; the others keep the layout's own background.
			 if(checkoutitem.isOverdue){
				 layoutMain.setBackgroundColor(Color.parseColor("#FFB2B2"));
			 }
		 }
		
		 return layout;
	}
	
	
	
}
