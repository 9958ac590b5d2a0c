// Stand-in for Google Mobile Ads, which no registry here serves: hears when a shown ad is closed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
