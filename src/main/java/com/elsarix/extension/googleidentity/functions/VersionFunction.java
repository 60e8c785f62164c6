/*
 * Native-extension function that returns the controller's version value, rather than the static
 * VERSION field, to the caller.
 */
package com.elsarix.extension.googleidentity.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.googleidentity.GoogleIdentityContext;
import com.elsarix.extension.googleidentity.utils.Errors;

public class VersionFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		FREObject result = null;
		try
		{
			GoogleIdentityContext _context = (GoogleIdentityContext)context;
			result = FREObject.newObject(
					_context.controller().version()
			);
		}
		catch (FREWrongThreadException e)
		{
			// Only wrong-thread errors are caught here and leave the result null; other exceptions
			// propagate out of call.
			Errors.handleException( e );
		}
		return result;
	}
}
