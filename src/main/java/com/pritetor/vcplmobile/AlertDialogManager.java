package com.pritetor.vcplmobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Helper for one-off alert dialogs.
 */
public class AlertDialogManager{
    /**
     * Function to display simple Alert Dialog
     * @param context - application context
     * @param title - alert dialog title
     * @param message - alert message
     * @param status - when not null, an OK button is added
     * */
    public void showAlertDialog(Context context, String title, String message,
            Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Setting Dialog Title and Message
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        
        // Only the nullness of status matters; true and false behave alike. Without a button the
        // dialog can still be closed by Back or an outside touch.
        if(status!=null)
            // Setting OK Button
        	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                // Empty on purpose, since pressing the button dismisses the dialog by itself.
                public void onClick(DialogInterface dialog, int which) {
                }
            });
 
        // Showing Alert Message
        alertDialog.show();
    }
}
