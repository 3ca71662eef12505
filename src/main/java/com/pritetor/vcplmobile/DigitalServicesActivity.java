/*
 * Menu of online library services. Every handler first logs a "user_interaction" analytics event
 * named after its button. It then opens a fixed web page, opens the in-app database search, or
 * shows a dialog of choices. The app choices share one flow: ask PackageManager whether the
 * package is installed and launch it if so; otherwise open its store listing through a market:
 * link, and fall back to the store's web page when nothing handles that scheme.
 */
package com.pritetor.vcplmobile;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class DigitalServicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digitalservices);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Online Services", "Online Services");
    }

    /**
     * Plain link: logs the click, then opens a fixed web page in whatever app handles ACTION_VIEW;
     * showRosettaStone below does the same.
     */
    public void showGaleCourses(View view){
        //Log Gale Courses Click in Google Analytics
        Bundle params = new Bundle();
        params.putString("name","Gale Courses");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://education.gale.com/l-library_main/"));
        startActivity(intent);
    }

    public void showRosettaStone(View view){
        //Log Rosetta Stone Click in Google Analytics
        Bundle params = new Bundle();
        params.putString("name","Rosetta Stone");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://inspire.in.gov/"));
        startActivity(intent);
    }

    /**
     * Opens DatabasesActivity with no SUBJECT extra, so its first search runs with an empty query.
     */
    public void menuDatabases(View view) {
        //Log Databases Click in Google Analytics
        Bundle params = new Bundle();
        params.putString("name","Databases");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        startActivity(new Intent(this, DatabasesActivity.class));
    }

    public void showZinio(View view) {
        //Log Zinio Click in Google Analytics
        Bundle params = new Bundle();
        params.putString("name","Zinio");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        //Create an ALertDialog to ask the user if they want to open Zinio in the browser or the RBDigital app
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Zinio App");

        dialog.setPositiveButton("Browse and check out", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.rbdigital.com/library/service/magazines/landing"));
                startActivity(intent);

            }
        });

        dialog.setNegativeButton("Read in RBDigital app", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                PackageManager pm = getPackageManager();
                boolean app_installed;
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent,
                    // which is how app_installed becomes false; the returned info is not used.
                    pm.getPackageInfo("com.ocd", PackageManager.GET_ACTIVITIES);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }


                if(app_installed){
                    // Gets the launch intent for the installed package's main entry activity.
                    Intent appIntent = getPackageManager().getLaunchIntentForPackage("com.ocd");
                    startActivity(appIntent);
                } else {
                    try {
                        // A store app opens the market: scheme when one is present;
                        // ActivityNotFoundException means none is, so the same listing is opened
                        // as a web page instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ocd")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ocd")));
                    }
                }
            }
        });
        dialog.show();
    }

    public void showOverdrive(View view) {
        //Log Overdrive Click in Google Analytics
        Bundle params = new Bundle();
        params.putString("name","Overdrive");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        //Create an ALertDialog to ask the user if they want to open Overdrive search, browser or the app
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("OverDrive");
        dialog.setMessage("How would you like to view Overdrive?");

        // Three choices: positive goes to an in-app quick-search screen, neutral to a web
        // catalogue page, and negative to the companion app, using the same install check as the
        // other dialogs.
        dialog.setPositiveButton("Quick Search", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                // getBaseContext() supplies a Context here because inside the listener this is the
                // listener, not the activity.
                Intent intent = new Intent(getBaseContext(), SearchOverdriveActivity.class);
                startActivity(intent);

            }
        });

        dialog.setNeutralButton("Browse", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://idm.lib.overdrive.com/F6DB9C93-50E9-4312-8791-DF41DC20412F/10/50/en/Default.htm"));
                startActivity(intent);

            }
        });

        dialog.setNegativeButton("Open Overdrive App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                PackageManager pm = getPackageManager();
                boolean app_installed;
                try {
                    // The package id appears again in the launch, market and web fallbacks below,
                    // so all four must change together.
                    pm.getPackageInfo("com.overdrive.mobile.android.mediaconsole", PackageManager.GET_ACTIVITIES);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }

                if(app_installed){
                    Intent appIntent = getPackageManager().getLaunchIntentForPackage("com.overdrive.mobile.android.mediaconsole");
                    startActivity(appIntent);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.overdrive.mobile.android.mediaconsole")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.overdrive.mobile.android.mediaconsole")));
                    }
                }
            }
        });
        dialog.show();
    }

    public void showHoopla(View view) {
        //Log Hoopla Click in Google Analytics
        Bundle params = new Bundle();
        params.putString("name","Hoopla");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        //Create an ALertDialog to ask the user if they want to open Hoopla in the browser or the app
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Hoopla App");

        // Positive opens the service's web page; negative follows the same install-or-store flow
        // as the other app buttons, with this service's package id.
        dialog.setPositiveButton("Browse", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.hoopladigital.com/home"));
                startActivity(intent);

            }
        });

        dialog.setNegativeButton("Open Hoopla App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                PackageManager pm = getPackageManager();
                boolean app_installed;
                try {
                    pm.getPackageInfo("com.hoopladigital.android", PackageManager.GET_ACTIVITIES);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }

                if(app_installed){
                    Intent appIntent = getPackageManager().getLaunchIntentForPackage("com.hoopladigital.android");
                    startActivity(appIntent);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hoopladigital.android")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.hoopladigital.android")));
                    }
                }
            }
        });
        dialog.show();
    }


}
