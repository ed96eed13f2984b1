// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: an ad that the listener
// callbacks name.
package com.facebook.ads;

public interface Ad {
}
