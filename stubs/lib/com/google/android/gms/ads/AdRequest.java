// Stand-in for the Google Mobile Ads request (com.google.android.gms.ads.AdRequest) and its builder.
package com.google.android.gms.ads;

public final class AdRequest {

  /** Id standing for the emulator as a test device. */
  public static final String DEVICE_ID_EMULATOR = "emulator";

  AdRequest() {
  }

  public static final class Builder {

    public Builder() {
    }

    public Builder addTestDevice(String device) {
      // Test devices are not recorded in this stub.
      return this;
    }

    public AdRequest build() {
      return new AdRequest();
    }
  }
}
