// Stand-in for the image loader's callback, as the code calls it (e): success, error.
package com.c.a;

public interface e {
    void a();

    void b();
}
