/*
 * Stand-in for the ad service's type of the same name: the ad service is not rebuilt here.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
