package com.privolor.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Receives package-install broadcasts and logs an install event to both Facebook and Firebase for
 * packages whose name contains "com.privolor".
 */
public class NewInstallsCatcher extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only PACKAGE_ADDED is handled; a null action throws here before the comparison.
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
        {
            String dataString = intent.getData().toString();
            // data has the form "package:<name>"
            String packageName = dataString.substring(dataString.lastIndexOf(":") + 1);
            // This is a substring match, so any package with "com.privolor" anywhere in its name is
            // counted.
            if (packageName.contains("com.privolor"))
            {
                Bundle bundle = new Bundle();
                bundle.putString("App_Name", packageName);
                // The SDK is initialised before the logger is created, on every matching
                // broadcast.
                FacebookSdk.sdkInitialize(context);
                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                // Order matters: theme packages contain "com.privolor.keyboard", so the theme check
                // must come before the exact keyboard match.
                if (packageName.contains("com.privolor.keyboard.theme")) {
                    logger.logEvent("Keyboard_Theme_Installed",bundle);
                    mFirebaseAnalytics.logEvent( "Keyboard_Theme_Installed",bundle);
                } else if (packageName.contentEquals("com.privolor.keyboard")) {
                    logger.logEvent("Wave_Keyboard_Installed",bundle);
                    mFirebaseAnalytics.logEvent( "Wave_Keyboard_Installed",bundle);
                } else if (packageName.contains("com.privolor.livewallpaper")) {
                    logger.logEvent("Live_Wallpaper_Installed",bundle);
                    mFirebaseAnalytics.logEvent( "Live_Wallpaper_Installed",bundle);
                }
                // Every matching package also gets the generic event, in addition to any specific
                // one above.
                logger.logEvent("Wave_App_Installed",bundle);
                mFirebaseAnalytics.logEvent( "Wave_App_Installed",bundle);
            }
        }
    }
}
