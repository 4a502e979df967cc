package apps.prathikantam.wxwallpapers.net;

import android.widget.Toast;

import apps.prathikantam.wxwallpapers.Main;
import apps.prathikantam.wxwallpapers.R;

import com.a.a.a.l;
import com.a.a.j;
import com.a.a.m;
import com.a.a.o;
import com.a.a.p;
import com.a.a.s;
import com.a.a.t;
import com.a.a.u;

/**
 * Queues a string request as soon as it is built; calling fetch again repeats it.
 */
public class VolleyRequest {
    protected o queue;
    protected String url;
    protected Callback callback;
    protected boolean loading = false;

    public VolleyRequest(String url, Callback callback) {
        this.callback = callback;
        this.queue = Main.requestQueue;
        this.url = url;
        // The request starts inside the constructor, so callback and Main.requestQueue must be
        // ready before construction.
        fetch();
    }

    public void fetch() {
        l stringRequest = new l(0,
            url,
            new p.b < String > () {
                @Override
                public void a(String response) {
                    // The raw body is passed on unparsed; parsing is up to the callback.
                    callback.onSuccess(response);
                }
            },


            new p.a() {
                @Override
                public void a(u error) {
                    // onError runs for every failure, before any toast. Only the listed error
                    // types show a toast; others are just printed.
                    VolleyRequest.this.callback.onError(error);
                    if (error instanceof t
                        || error instanceof com.a.a.l) {
                        Toast.makeText(Main.context, R.string.connection_error, Toast.LENGTH_LONG).show();
                    } else if (error instanceof s) {
                        Toast.makeText(Main.context, R.string.server_error, Toast.LENGTH_LONG).show();
                    } else if (error instanceof j) {
                        Toast.makeText(Main.context, R.string.connection_error, Toast.LENGTH_LONG).show();
                    } else if (error instanceof m) {
                        Toast.makeText(Main.context, R.string.parse_error, Toast.LENGTH_LONG).show();
                    }
                    error.printStackTrace();
                }
            }
        );
        stringRequest.a(this.loading);
        this.queue.a(stringRequest);
    }


    public static interface Callback {
        void onSuccess(String response);

        void onError(u error);
    }


}
