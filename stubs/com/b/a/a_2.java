// Stand-in for the crash-reporting kit, as the code calls it (a_2): a service that can't be had
// here; it is only handed to the start call.
package com.b.a;

public class a_2 {

    @Override
    public String toString() {
        return "crash reporting kit";
    }
}
