// Stand-in for the Google Mobile Ads request builder (com.google.android.gms.ads, obfuscated e_2).
package com.google.android.gms.ads;

public final class e_2 {

  public e_2() {
  }

  /** addTestDevice */
  public e_2 b(String device) {
    return this;
  }

  /** build */
  public d_2 a() {
    return new d_2();
  }
}
