package com.evtetec.social;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Facebook and Twitter sign-in, which are not rebuilt: signing in (and a publish
 * permission) is granted when asked, and kept per service in the app's preferences until sign-out.
 */
public class SocialSignIn
{
	public static final String FACEBOOK = "facebook";
	public static final String TWITTER = "twitter";

	private static SharedPreferences prefs( Context context )
	{
		return context.getSharedPreferences( "social_sign_in", Context.MODE_PRIVATE );
	}

	public static boolean isSignedIn( Context context, String service )
	{
		return prefs( context ).getBoolean( service + ".signedIn", false );
	}

	public static boolean signIn( Context context, String service )
	{
		return prefs( context ).edit().putBoolean( service + ".signedIn", true ).commit();
	}

	public static boolean hasPublishPermission( Context context, String service )
	{
		return prefs( context ).getBoolean( service + ".publish", false );
	}

	public static boolean requestPublishPermission( Context context, String service )
	{
		return signIn( context, service ) && prefs( context ).edit().putBoolean( service + ".publish", true ).commit();
	}

	public static void signOut( Context context, String service )
	{
		prefs( context ).edit().remove( service + ".signedIn" ).remove( service + ".publish" ).commit();
	}
}
