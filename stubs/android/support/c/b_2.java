// Stand-in for the support library's multidex Application base, as the code calls it (b_2). On
// this host every class is on one class path, so there is no secondary dex to install.
package android.support.c;

import android.app.Application;

public class b_2 extends Application {
}
