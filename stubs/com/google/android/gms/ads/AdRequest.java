// Stand-in for the mobile ads service's ad request, which is not rebuilt here: a request that
// carries nothing, for the InterstitialAd stand-in.
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
