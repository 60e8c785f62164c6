// Stand-in for the AIR runtime's com.adobe.fre API (the host program, not served): only the members called here.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
