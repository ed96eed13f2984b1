// Stand-in for the Facebook Audience Network SDK: the banner size, `a` being the only one the app uses.
package com.facebook.ads;

public class AdSize {
    public static final AdSize a = new AdSize();
}
