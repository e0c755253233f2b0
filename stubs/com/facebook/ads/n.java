// Stand-in for the Facebook ads SDK's native ad view, as the code calls it (n, size n.a_2): a
// plain box with the word "Ad" at the requested height.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class n {

    public enum a_2 {
        HEIGHT_120(120);

        final int heightDp;

        a_2(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    /** Render. */
    public static TextView a(Context context, m nativeAd, a_2 type) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.BLACK);
        int height = (int) (type.heightDp * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
