package com.elsarix.extension.googleidentity.utils;

import android.util.Log;

public class Errors
{
	private static final String TAG = "GoogleIdentity";

	/**
	 * Reports an exception to the log; the caller goes on.
	 */
	public static void handleException( Exception e )
	{
		Log.e( TAG, "Exception: " + e.getMessage(), e );
	}
}
