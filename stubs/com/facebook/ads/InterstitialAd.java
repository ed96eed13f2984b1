// Stand-in for the Facebook Audience Network SDK: an interstitial that never loads, so b() answers
// false and callers take their no-ad path.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    /** Loads the ad: there is no ad network here, so nothing arrives. */
    public void a() {
    }

    /** Whether an ad is loaded. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded ad, of which there is none. */
    public void c() {
    }
}
