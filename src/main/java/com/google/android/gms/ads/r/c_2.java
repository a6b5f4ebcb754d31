/*
 * Declares eight void methods; the two overloads of a take an int or a b_2.
 */
package com.google.android.gms.ads.r;

public interface c_2 {
  void a(int code);

  void a(b_2 item);

  void p();

  void q();

  void r();

  void t();

  void v();

  void z();
}
