package com.google.ads;

/**
 * Stand-in for the ad SDK's ad request: it carries nothing, since the stand-in AdView shows no ads.
 */
public class AdRequest {
}
