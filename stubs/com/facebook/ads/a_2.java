// Stand-in for the Facebook ads SDK's interstitial listener, as the code calls it (a_2): click,
// impression, close.
package com.facebook.ads;

public interface a_2 {
    void b(b_2 ad);

    void c(b_2 ad);

    void d(b_2 ad);
}
