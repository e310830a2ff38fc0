/*
 * Deprecated app-wide settings kept as public static fields: a share-target enum, two boolean
 * flags and fixed string identifiers.
 */
package com.evtetec.GameApp.App.GlobalInfo;

/**
 * Application constants
 */
@Deprecated
public class Constants {
    public enum shareTarget {
        FACEBOOK,
        FACEBOOK_LOGIN_ONLY,
        TWITTER
    }

    /**
     * None of these fields is final, so any code can reassign them at runtime.
     */
    public static boolean LOGGING = true;
    public static boolean GOOGLE_BUILD = true;
    public static String AMAZON_IAP_CRANKY_SKU = "2206472";
    public static String GOOGLE_IAP_CRANKY_SKU = "2206519";
    public static String JAPAN_APP_ID = "010600064";
    public static String FACEBOOK_POST_ACTIVITY = "com.facebook.katana.activity.photos.UploadPhotoActivity";
    public static String TWITTER_POST_ACTIVITY = "com.twitter.android.PostActivity";
}
