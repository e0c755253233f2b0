// Stand-in for the Facebook ads SDK's ad listener, as the code calls it (e): loaded, error, click.
package com.facebook.ads;

public interface e {
    void a(b_2 ad);

    void a(b_2 ad, d adError);

    void b(b_2 ad);
}
