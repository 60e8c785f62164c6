// Stand-in for the maker's core library (com.elsarix.core, not served): only the members called here.
package com.elsarix.core;

import android.content.Intent;

/**
 * Registered with an IActivityResultExtensionContext, it is handed each activity result of the host's Activity.
 */
public abstract class ActivityStateListener
{
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
