// Stand-in for the maker's core library (com.elsarix.core, not served): only the members called here.
package com.elsarix.core.utils;

import android.app.Activity;

public interface IExtensionContext
{
	Activity getActivity();

	/** Sends a status event to the AIR side: code is the event name, data its JSON. */
	void dispatchEvent(String code, String data);
}
