// Stand-in for the Facebook Audience Network SDK: a banner container that loads nothing and so stays
// empty, taking no room.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    /** Loads the banner: there is no ad network here, so nothing arrives. */
    public void a() {
    }
}
