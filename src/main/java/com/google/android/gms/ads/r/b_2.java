/*
 * Declares an interface with a String-returning g() and an int-returning i().
 */
package com.google.android.gms.ads.r;

public interface b_2 {
  String g();

  int i();
}
