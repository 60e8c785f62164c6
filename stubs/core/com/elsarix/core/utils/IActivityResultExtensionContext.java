// Stand-in for the maker's core library (com.elsarix.core, not served): only the members called here.
package com.elsarix.core.utils;

import com.elsarix.core.ActivityStateListener;

public interface IActivityResultExtensionContext extends IExtensionContext
{
	void registerActivityStateListener(ActivityStateListener listener);

	void unregisterActivityStateListener(ActivityStateListener listener);
}
