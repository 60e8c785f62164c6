/*
 * Entry point the native extension runtime calls: creating a context stores it in the shared
 * static field and returns it, and disposing clears that field.
 */
package com.elsarix.extension.googleidentity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class GoogleIdentityExtension implements FREExtension
{

	public GoogleIdentityExtension()
	{
		
	}
	
	
	@Override
	public void initialize( ) 
	{
	
	}

	@Override
	public FREContext createContext(String extId)
	{
		GoogleIdentity.context = new GoogleIdentityContext();
		return (FREContext) GoogleIdentity.context;
	}

	@Override
	public void dispose( )
	{
		GoogleIdentity.context = null;		
	}

}
