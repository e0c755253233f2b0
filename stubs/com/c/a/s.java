// Stand-in for the image loader's entry point, as the code calls it (s): loads a URL into an
// ImageView with a callback, handed on to Picasso.
package com.c.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class s {
    private final Context context;
    private String url;

    private s(Context context) {
        this.context = context;
    }

    /** With. */
    public static s a(Context context) {
        return new s(context);
    }

    /** Load. */
    public s a(String url) {
        this.url = url;
        return this;
    }

    /** Into. */
    public void a(ImageView target, final e callback) {
        Picasso.with(context).load(url).into(target, new Callback() {
            @Override
            public void onSuccess() {
                callback.a();
            }

            @Override
            public void onError() {
                callback.b();
            }
        });
    }
}
