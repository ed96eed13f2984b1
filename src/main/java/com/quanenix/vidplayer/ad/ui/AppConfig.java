/*
 * Holds public static strings that other classes read: the privacy-policy, more-apps and app store
 * links, a StartAPPID value, and the banner, interstitial and native ad placement IDs.
 */
package com.quanenix.vidplayer.ad.ui;

public class AppConfig {


    public static String Privacy_Policy_link  = "https://policy.example/privacy";
   public static String More_Apps  = "https://store.example/developer";
    /**
     * Appended to the share text that Class_VideoList puts on a shared video.
     */
    public static String app  = "https://store.example/app";



    public static String StartAPPID = "YOUR_STARTAPP_APP_ID";

    public static String APP_FB_BANNER_ADS_ID = "YOUR_FB_BANNER_PLACEMENT_ID";

    public static String APP_INTR_ADS_ID = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";


    public static String  APP_NATIVE_ADS_ID = "YOUR_FB_NATIVE_PLACEMENT_ID";


}
