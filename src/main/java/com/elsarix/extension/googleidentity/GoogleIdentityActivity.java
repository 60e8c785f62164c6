/*
 * Declares an empty Activity subclass that adds no behaviour of its own.
 */
package com.elsarix.extension.googleidentity;

import android.app.Activity;

public class GoogleIdentityActivity extends Activity
{
	
}
