package com.privolor.livewallpaper.config;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privolor.livewallpaper.ResultCallback;
import com.privolor.livewallpaper.analytics.ApiUrls;
import com.privolor.livewallpaper.volley.VolleyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the app's config to a callback twice: first the cached copy from preferences, then the
 * result of a server request made through VolleyManager. The request URL is built from the package
 * name with the shared prefix stripped. A server reply that yields a premium package name
 * overwrites the cache. A failure or timeout delivers an empty config and leaves the cache as it
 * is.
 */
public class ConfigManager {
    public static String packagePrefix = "com.privolor.livewallpaper";

    private static ConfigManager instance;

    private ConfigManager() {
    }

    /**
     * Created lazily on first use; unlike VolleyManager.getInstance, this method is not
     * synchronized.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    List<String> entries = new ArrayList<>();

    /**
     * Delivers the cached config first, then fetches a fresh one from the server.
     *
     * @param context
     * @param callback
     */
    public void loadConfig(final Context context, final ResultCallback<AppConfig> callback) {
        // This can be an empty, not-loaded config when nothing has been cached yet.
        AppConfig config = AppConfig.loadFromPrefs(context);
        if (callback != null) {
            callback.onResult(config);
        }
        // VolleyManager may answer from its own hour-long cache, so the second callback can run
        // synchronously before this method returns.
        fetchConfig(context, callback);

    }

    private void fetchConfig(final Context context, final ResultCallback<AppConfig> callback) {
        String configUrl = buildConfigUrl(context);
        VolleyManager.addStringRequest(configUrl, context, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("ConfigManager", "onResponse " + response);
                AppConfig appConfig = AppConfig.fromJson(response);
                // Only a loaded config replaces the stored one, so an empty or bad reply keeps it.
                if (appConfig.isLoaded()) {
                    appConfig.saveToPrefs(context);
                }
                if (callback != null) {
                    callback.onResult(appConfig);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // The callback gets a new, empty config whose isLoaded is false, so callers
                    // can tell a failure apart from a real reply.
                    callback.onResult(new AppConfig());
                }
            }
        }, "livewallpaper/getconfig_livewallpaper.php");
    }

    /**
     * Example: "com.privolor.livewallpaper.ocean" gives "...?app=ocean".
     */
    public String buildConfigUrl(Context context) {
        String pkg = context.getPackageName();
        pkg = removePackagePrefix(pkg);
        String url = ApiUrls.apiBaseUrl + "livewallpaper/getconfig_livewallpaper.php?app=" + pkg;
        Log.d("ConfigManager", "getUrl " + url);
        return url;
    }

    protected String removePackagePrefix(String packageName) {
        // replace removes every occurrence of the prefix and dot, not only a leading one; a
        // package without the prefix is used whole.
        return packageName.replace(ConfigManager.packagePrefix + ".", "");
    }
}
