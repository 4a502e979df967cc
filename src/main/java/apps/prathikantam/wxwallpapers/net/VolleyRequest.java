/*
 * Runs an HTTP GET for a URL on the app-wide Volley queue held by Main and hands the body or the
 * error to a Callback. The constructor stores the URL and callback and starts fetch at once, so
 * creating the object is what sends the request; fetch can be called again to repeat it.
 */
package apps.prathikantam.wxwallpapers.net;

import android.widget.Toast;

import apps.prathikantam.wxwallpapers.Main;
import apps.prathikantam.wxwallpapers.R;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyRequest {
    protected RequestQueue queue;
    protected String url;
    protected Callback callback;
    protected boolean loading = false;

    public VolleyRequest(String url, Callback callback) {
        this.callback = callback;
        this.queue = Main.requestQueue;
        this.url = url;
        fetch();
    }

    public void fetch() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
            url,
            new Response.Listener < String > () {
                @Override
                public void onResponse(String response) {
                    callback.onSuccess(response);
                }
            },


            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The callback runs before any toast, and for every error type, including
                    // those that get no message.
                    VolleyRequest.this.callback.onError(error);
                    // NoConnectionError is a kind of NetworkError, so it is caught here before the
                    // broader NetworkError branch; both show the same connection message.
                    if (error instanceof TimeoutError
                        || error instanceof NoConnectionError) {
                        Toast.makeText(Main.context, R.string.connection_error, Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(Main.context, R.string.server_error, Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(Main.context, R.string.connection_error, Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(Main.context, R.string.parse_error, Toast.LENGTH_LONG).show();
                    }
                    error.printStackTrace();
                }
            }
        );
        // Caching follows loading, which starts false, so by default the response is not kept in
        // Volley's cache.
        stringRequest.setShouldCache(this.loading);
        this.queue.add(stringRequest);
    }


    public static interface Callback {
        void onSuccess(String response);

        void onError(VolleyError error);
    }


}
