/*
 * Parses the referrer extra of an incoming broadcast into key-value pairs. If no "referrer" string
 * is yet stored in default shared preferences, it reports one "referrer" event through
 * StatsReporter, with a source and medium chosen from utm_source and utm_medium. Whatever happens
 * while parsing or reporting, the broadcast is then handed on to the campaign tracking receiver.
 */
package com.privolor.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.privolor.livewallpaper.analytics.StatsReporter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class RefCatcher extends BroadcastReceiver
{
  /**
   * Static, so pairs pile up across broadcasts in the same process: a later referrer overwrites
   * keys it repeats but never removes older ones.
   */
  private static HashMap<String, String> params = new HashMap<>();

  @Override
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      if (intent.hasExtra("referrer"))
      {
        // Example: "utm_source=abc&utm_medium=cpc" gives two pairs, stored after URL decoding as
        // utm_source to abc and utm_medium to cpc.
        String[] pairs = intent.getStringExtra("referrer").split("&");
        int count = pairs.length;
        for (int i = 0; i < count; i++)
        {
          // A pair without "=" or with an empty value is stored with the value "".
          String[] keyValue = pairs[i].split("=");
          params.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        // Events are sent only while the stored "referrer" preference is missing or empty; this
        // receiver does not write that preference.
        boolean referrerUnset = PreferenceManager.getDefaultSharedPreferences(context).getString("referrer", "").equals("");
        if (referrerUnset)
        {
          // Either of the two keyboard source names is reported as "wavek" with the raw medium. If
          // utm_source or utm_medium is absent, get returns null and the exception is caught
          // below, so no event is sent but the hand-off still runs.
          if (!params.get("utm_source").contentEquals("com.privolor.keyboard") && !params.get("utm_source").contentEquals("WaveKeyboard"))
          {
            // Checks run in order: a source containing "com.privolor" wins over the medium rules,
            // then a medium of exactly "organic", then a medium containing "not set", and only
            // anything else reaches the encoded branch.
            if (params.get("utm_source").contains("com.privolor"))
            {
              StatsReporter.sendEvent( context, "referrer", "", "", "", params.get("utm_source"), params.get("utm_medium"), System.currentTimeMillis());
            }
            else if (params.get("utm_medium").contentEquals("organic"))
            {
              StatsReporter.sendEvent( context, "referrer", "", "", "", "gplay", "organic", System.currentTimeMillis());
            }
            else if (params.get("utm_medium").contains("not set"))
            {
              StatsReporter.sendEvent( context, "referrer", "", "", "", "other", "notset", System.currentTimeMillis());
            }
            else
            {
              // Example: a source of "my app" is sent as "my+app".
              String publisher = params.get("utm_source");
              try
              {
                publisher = URLEncoder.encode(publisher, "utf-8");
              }
              catch (UnsupportedEncodingException e) {
                e.printStackTrace();
              }
              String param = params.get("utm_medium");
              try
              {
                param = URLEncoder.encode(param, "utf-8");
              }
              catch (UnsupportedEncodingException e) {
                e.printStackTrace();
              }
              StatsReporter.sendEvent( context, "referrer", "", "", "", publisher, param, System.currentTimeMillis());
            }
          }
          else {
            StatsReporter.sendEvent( context, "referrer", "", "", "", "wavek", params.get("utm_medium"), System.currentTimeMillis());
          }
        }
      }
    } catch (Exception e){
      e.printStackTrace();
    }
    // Pass the broadcast on to the analytics campaign receiver
    new CampaignTrackingReceiver().onReceive(context, intent);
  }
}
