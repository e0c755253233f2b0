// Stand-in for the Facebook ads SDK's ad error, as the code calls it (d).
package com.facebook.ads;

public class d {
}
