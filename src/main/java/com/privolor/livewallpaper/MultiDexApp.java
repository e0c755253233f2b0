/*
 * Declares no members; all its behavior comes from the b_2 class it extends.
 */
package com.privolor.livewallpaper;

import android.support.c.b_2;

public class MultiDexApp extends b_2 {
}
