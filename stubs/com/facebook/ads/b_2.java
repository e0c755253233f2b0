// Stand-in for the Facebook ads SDK's ad type, as the code calls it (b_2).
package com.facebook.ads;

public interface b_2 {
}
