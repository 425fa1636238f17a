// Stand-in for the AdColony SDK's AdColony: configuring does nothing, as no ad is shown.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return true;
    }
}
