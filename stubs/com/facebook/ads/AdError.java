// Stand-in for the Facebook Audience Network SDK: the error that InterstitialAdListener.onError takes.
package com.facebook.ads;

public class AdError {
}
