package com.privolor.livewallpaper.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.privolor.livewallpaper.Main;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Fetches a URL on a background thread, then acts on the reply on the main thread according to a
 * request type fixed at construction. Type 0 stores a new session and token, then sends an install
 * event and flushes pending events. Type 1 stores a refreshed token and flushes. Type 2 rechecks
 * the session when the server says "invalid", type 3 sets Main.premiumPackage, and type 4 stores a
 * two-letter user country. Results are written to default shared preferences.
 */
public class ServerRequestTask extends AsyncTask {

    private Context context;
    private int requestType;

    public ServerRequestTask(Context context, int requestType) {
        super();
        this.context = context;
        this.requestType = requestType;
    }

    /**
     * Only the first URL is used. Connect and read timeouts are 15 000 ms each. Any IOException is
     * printed and yields null, which handleResponse ignores.
     */
    protected String fetchUrl(String... url) {
        String response = null;
        try {

            URL urlObj = new URL(url[0]);
            URLConnection urlConnection = urlObj.openConnection();
            urlConnection.setReadTimeout(15*1000);
            urlConnection.setConnectTimeout(15*1000);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            response = StatsReporter.readStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The first execute argument must be a String URL, or this cast throws.
        return fetchUrl((String) params[0]);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected void onPostExecute(Object result) {
        handleResponse((String) result);
    }

    protected void handleResponse(String result) {
        super.onPostExecute(result);
        // A null or empty reply ends here for every request type, so none of the branches below
        // sees one.
        if (result == null || result.length() == 0)
            return;

        switch (requestType) {
            case 0: { // session init
                if (result != null && result.length() != 0) {
                    Map<String, String> response = JsonParser.parseSessionInfo(result);
                    // A present "e" key marks a failed session reply, and nothing is stored, sent
                    // or flushed.
                    if (!response.containsKey("e")) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putString("s", response.get("s"));
                        ed.putString("t", response.get("t"));
                        // The time is kept in whole seconds, e.g. 5 500 ms becomes 5.
                        ed.putLong("time", System.currentTimeMillis() / 1000);
                        ed.apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("version", Main.appVersion).apply();
                        // The install event and flush happen only after a successful session reply
                        // has been stored.
                        StatsReporter.sendEvent(context, "install", "", "", "", "", "", System.currentTimeMillis());
                        StatsReporter.flushPendingEvents(context);
                    }
                }
                break;
            }
            case 1: { // token refresh
                String newToken = JsonParser.parseToken(result);
                if (newToken.length() > 0) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("t", newToken);
                    ed.putLong("time", System.currentTimeMillis() / 1000);
                    ed.apply();
                    StatsReporter.flushPendingEvents(context);
                }

                break;
            }
            case 2: { // event log
                String message = JsonParser.parseMessage(result);
                // Any other message, including the "" returned for an unparsable reply, leaves the
                // session alone.
                if(message.equals("invalid")){
                    StatsReporter.checkSession(context);
                }
                break;
            }
            case 3: { // premium app name
                String premPack = JsonParser.parsePremiumAppName(result);
                // An empty name, or the app's own package, leaves Main.premiumPackage unchanged.
                if (!premPack.equals("") && !premPack.equals(Main.appPackage)) {
                    Main.premiumPackage = premPack;
                }
                break;
            }
            case 4: { // user country
                String countryCode = JsonParser.parseCountryCode(result);
                // Example: "US" is stored, while "USA" or "" is not.
                if (countryCode != null && countryCode.length() == 2) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("userCountry", countryCode).apply();
                }
            }
        }

    }

}
