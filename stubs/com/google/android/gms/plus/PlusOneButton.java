// Stand-in for Google+'s +1 button: a sign-in service that can't be had here, so it is a plain
// button for the layout whose initialise call is logged.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

public class PlusOneButton extends Button {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Initialize. */
    public void a(String url, int activityRequestCode) {
        Log.i("PlusOneButton", "initialize " + url + " " + activityRequestCode);
    }
}
