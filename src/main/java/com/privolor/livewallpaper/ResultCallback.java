/*
 * Single-method callback through which an asynchronously produced result is handed back.
 */
package com.privolor.livewallpaper;

public interface ResultCallback<T> {
    void onResult(T result);
}
