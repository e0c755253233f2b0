package com.privolor.livewallpaper.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs GET requests for string bodies through one lazily built Volley queue with a 1 MB disk
 * cache. A cached body is served directly while its server date is under 60 minutes old. Otherwise
 * a network request starts, and its caller receives a single outcome: success, Volley error, or an
 * 8-second timeout, whichever comes first. The singleton keeps the application context in a static
 * field that the queue's cache directory depends on.
 */
public class VolleyManager {
    private static VolleyManager instance = null;
    private static Context appContext;
    private RequestQueue requestQueue;
    /**
     * Incremented on each network request to give it a sequence number; the increment is not
     * synchronized.
     */
    private static int requestCounter = 0;

    private VolleyManager(Context context) {
        // The static context is set only when the single instance is first built. The application
        // context is kept, so no Activity is held for the life of the process.
        appContext = context.getApplicationContext();
        // The context must be assigned first, because getRequestQueue reads it for the cache
        // directory.
        requestQueue = this.getRequestQueue();
    }

    /**
     * @param t1 in milliseconds
     * @param t2 in milliseconds
     * @return the number of minutes between t1 and t2
     */
    public static long minutesBetween(long t1, long t2) {
        // Integer division truncates: 119 999 ms gives 1 minute. A t2 earlier than t1 gives a
        // negative count.
        long diffMillis = t2 - t1;
        long minutes = diffMillis / (60 * 1000);
        return minutes;
    }

    /**
     * Synchronized, so concurrent first calls still build a single instance and queue.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (null == instance) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    static public void addStringRequest(String url, Context context, final Response.Listener<String> listener, final Response.ErrorListener errorListener, final String tag) {
        Log.d("VolleyManager", "doStringRequest " + url);
        // "" means there is no cached entry or it has just been expired.
        String response = VolleyManager.getCachedResponse(context, url);
        // If cache exists
        if (response != null && !response.isEmpty()) {
            Log.d("VolleyManager", "doStringRequest found response in cache " + response);
            if (listener != null) {
                // On a cache hit the listener runs synchronously on the calling thread, and no
                // request or timer is created.
                listener.onResponse(response);
            }
        } else {
            // One Timer, and so one timer thread, per network request; whichever path ends the
            // request cancels it.
            final Timer timer = new Timer();
            // The first of success, error or timeout ends the request; a later one is dropped.
            final AtomicBoolean ended = new AtomicBoolean();
            // Return our response
            Response.Listener<String> success = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("VolleyManager", "onResponse  " + response);
                    // getAndSet checks and marks in one atomic step, because the timeout fires on
                    // the timer's own thread while Volley delivers on another.
                    if (ended.getAndSet(true)) {
                        return;
                    }
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                    timer.cancel();
                }
            };
            // Return an error
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("VolleyManager", "onErrorResponse " + error);
                    if (ended.getAndSet(true)) {
                        return;
                    }
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                    timer.cancel();
                }
            };

            VolleyManager.TimedStringRequest request = new VolleyManager.TimedStringRequest(Request.Method.GET, url, success, error, timer);
            // A 1500 ms socket timeout with zero retries, so Volley usually reports its own error
            // well before the 8-second timer.
            request.setRetryPolicy(new DefaultRetryPolicy(1500, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setSequence(requestCounter++);
            // Tag
            request.setTag(tag);
            // The guarded error wrapper is passed, so a timeout goes through the same
            // single-outcome check as a Volley error.
            request.addToQueueWithTimeout(VolleyManager.getInstance(context).getRequestQueue(), error);
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The cache holds up to 1024 * 1024 bytes in the app's cache directory.
            DiskBasedCache httpCache = new DiskBasedCache(appContext.getApplicationContext().getCacheDir(), 1024 * 1024);
            BasicNetwork network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(httpCache, network);
            //Don't forget to start the volley request queue
            requestQueue.start();
        }

        return requestQueue;
    }

    static public String getCachedResponse(Context ctx, String url) {
        String response = "";
        RequestQueue queue = VolleyManager.getInstance(ctx).getRequestQueue();
        // Volley caches a GET under "0:" + url (Request.getCacheKey).
        String cacheKey = Request.Method.GET + ":" + url;
        Cache.Entry entry = queue.getCache().get(cacheKey);
        Calendar calendar = Calendar.getInstance();
        if (entry != null) {

            // serverDate comes from the cached response in milliseconds. Example: an entry 59
            // minutes old is served, while one 60 minutes old is expired.
            long diff = VolleyManager.minutesBetween(entry.serverDate, calendar.getTimeInMillis());
            if (diff >= 60) { // one hr
                // The entry is marked fully expired rather than removed, and "" is returned so the
                // caller goes to the network.
                queue.getCache().invalidate(cacheKey, true);
                Log.d("VolleyManager", "getCache() expired " + url);
            } else {
                try {
                    // The bytes are decoded as UTF-8 whatever charset the response declared.
                    response = new String(entry.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * This class adds the ability to get the HTTP Status code from the response in Volley
     */
    public static class TimedStringRequest extends StringRequest {

        int statusCode;

        Timer timeoutTimer;

        public TimedStringRequest(int method, String url,
                                  Response.Listener<String> listener,
                                  Response.ErrorListener errorListener, Timer timer) {
            super(method, url, listener, errorListener);
            timeoutTimer = timer;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Recorded before delegating, so it is set even if string parsing then fails.
            statusCode = response.statusCode;
            return super.parseNetworkResponse(response);
        }

        public void addToQueueWithTimeout(RequestQueue queue, final Response.ErrorListener errorListener) {
            // The request is queued first, then the constructor's timer is armed for 8 000 ms.
            queue.add(this);

            timeoutTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // call the error listener if there was a timeout
                    if (errorListener != null) {
                        // This goes through the guarded wrapper, so a timeout arriving after
                        // success is dropped. A timeout that wins is reported as a VolleyError
                        // with the message "time out".
                        errorListener.onErrorResponse(new VolleyError("time out"));
                    }

                    cancel();
                    // Cancelling the queued request keeps a late network reply from reaching the
                    // listeners after the timeout.
                    queue.cancelAll(new RequestQueue.RequestFilter() {
                        @Override
                        public boolean apply(Request<?> request) {
                            // Only requests equal to this one are cancelled; other requests in the
                            // shared queue are left alone.
                            return request.equals(TimedStringRequest.this);
                        }
                    });
                }
            }, 8 * 1000);
        }
    }
}
