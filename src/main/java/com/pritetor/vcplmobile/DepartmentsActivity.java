/*
 * Shows the departments layout and reports the "Departments" screen name to analytics on each
 * resume.
 */
package com.pritetor.vcplmobile;

import android.content.SharedPreferences;
import android.os.Bundle;

public class DepartmentsActivity extends BaseActivity {
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_departments);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Departments", "Departments");
    }
}
