/*
 * Application subclass whose onCreate adds nothing to the platform's startup; it declares a
 * PROPERTY_ID constant, a GENERAL_TRACKER integer, a TrackerName enum and a raw mTrackers map.
 */
package com.pritetor.vcplmobile;

import android.app.Application;

import java.util.HashMap;

public class VCPLMobileApplication extends Application {

    private static final String PROPERTY_ID = "YOUR_PROPERTY_ID";
    public static int GENERAL_TRACKER = 0;

    public static enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
    public HashMap mTrackers = new HashMap();
    /**
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
