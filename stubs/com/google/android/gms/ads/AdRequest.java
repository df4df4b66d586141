/*
 * Stand-in for the Google Mobile Ads request: a plain object built by its Builder, carrying
 * nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * The real Builder also offers request options such as addKeyword; this one can only
         * build.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
