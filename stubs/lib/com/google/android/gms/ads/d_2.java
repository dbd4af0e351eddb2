// Stand-in for the Google Mobile Ads request (com.google.android.gms.ads, obfuscated d_2): holds the test devices.
package com.google.android.gms.ads;

import java.util.List;

public final class d_2 {

  /** Id standing for the emulator as a test device. */
  public static final String a = "emulator";

  final List<String> testDevices;

  d_2(List<String> testDevices) {
    this.testDevices = testDevices;
  }
}
