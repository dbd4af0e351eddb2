// Stand-in for the Google Mobile Ads request builder (com.google.android.gms.ads, obfuscated e_2).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class e_2 {

  private final List<String> testDevices = new ArrayList<>();

  public e_2() {
  }

  /** addTestDevice */
  public e_2 b(String device) {
    testDevices.add(device);
    return this;
  }

  /** build */
  public d_2 a() {
    return new d_2(new ArrayList<>(testDevices));
  }
}
