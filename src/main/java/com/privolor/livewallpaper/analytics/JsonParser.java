/*
 * Each method parses the whole response afresh and pulls out one or more known keys. None of them
 * throws: text that is not a JSON object is printed and gives a default, either "" or an empty
 * map. A key missing from the object also leaves that default in place.
 */
package com.privolor.livewallpaper.analytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * ServerRequestTask treats the "" default as "no new token" and stores nothing.
     */
    public static String parseToken(String response) {
        String newToken = "";
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("t")){
                newToken = obj.getString("t");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newToken;
    }

    /**
     * Copies only those of "s", "t" and "e" that are present. Example: {"s":"a","t":"b"} gives a
     * two-entry map, while any reply containing "e" is treated by ServerRequestTask as a failed
     * session.
     */
    public static Map<String, String> parseSessionInfo(String response) {
        Map<String, String> result = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("s"))
                result.put("s", obj.getString("s"));
            if (obj.has("t"))
                result.put("t", obj.getString("t"));
            if (obj.has("e"))
                result.put("e", obj.getString("e"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns "" when "m" is missing, so only an explicit "invalid" message triggers a session
     * check in ServerRequestTask.
     */
    public static String parseMessage(String response) {
        String message = "";
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("m"))
                message = obj.getString("m");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    public static String parsePremiumAppName(String response) {
        String premiumAppName = "";
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("premium_app_name"))
                premiumAppName = obj.getString("premium_app_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return premiumAppName;
    }

    /**
     * The value is returned unchecked; ServerRequestTask keeps it only when it is exactly two
     * characters long.
     */
    public static String parseCountryCode(String response) {
        String countryCode = "";
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("country_code"))
                countryCode = obj.getString("country_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countryCode;
    }
}
