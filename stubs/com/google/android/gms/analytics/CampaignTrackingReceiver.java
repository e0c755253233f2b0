// Stand-in for Google Analytics' install campaign receiver: a service that can't be had here, so
// it logs the referrer it is handed.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CampaignTrackingReceiver", "referrer " + intent.getStringExtra("referrer"));
    }
}
