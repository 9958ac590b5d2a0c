// Stand-in for Google Mobile Ads, which no registry here serves: hears when a shown ad is closed
// or could not open.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
