/*
 * Constants shared across the app: the click counts at which interstitial ads appear, and how
 * remote image URLs are rewritten.
 */
package com.garlevan.cheba_souad.config;

public class AppConfig {

    // the click counts after which an interstitial is shown, one list per ad network
    public static final Integer[] FACEBOOK_INTERSTITIAL_CLICKS = {3, 9, 15};
    public static final Integer[] ADMOB_INTERSTITIAL_CLICKS = {6, 12, 18};

    // remote image URLs: each IMAGE_URL_FROM[i] is replaced by IMAGE_URL_TO[i]
    public static final String[] IMAGE_URL_FROM = {"http://"};
    /**
     * The two arrays are read pairwise by index, so they must keep the same length.
     */
    public static final String[] IMAGE_URL_TO = {"https://"};
}
