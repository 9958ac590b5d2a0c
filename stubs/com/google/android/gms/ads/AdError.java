// Stand-in for Google Mobile Ads, which no registry here serves: why a shown ad did not open.
package com.google.android.gms.ads;

public class AdError {
}
