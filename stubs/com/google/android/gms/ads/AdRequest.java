// Stands in for the ads service's request: built by its Builder and handed to AdView.loadAd.
package com.google.android.gms.ads;

public class AdRequest {

  public static class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
