// Stand-in for the Google Mobile Ads request (com.google.android.gms.ads, obfuscated d_2).
package com.google.android.gms.ads;

public final class d_2 {

  /** Id standing for the emulator as a test device. */
  public static final String a = "emulator";

  d_2() {
  }
}
