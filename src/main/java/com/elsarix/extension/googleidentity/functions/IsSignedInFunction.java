/*
 * Native-extension function that reports the controller's signed-in state to the caller as a
 * wrapped boolean.
 */
package com.elsarix.extension.googleidentity.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.googleidentity.GoogleIdentityContext;
import com.elsarix.extension.googleidentity.utils.Errors;

public class IsSignedInFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		FREObject result = null;
		try
		{
			GoogleIdentityContext _context = (GoogleIdentityContext)context;
			result = FREObject.newObject(
					_context.controller().isSignedIn()
			);
		}
		catch (FREWrongThreadException e)
		{
			// Only wrong-thread errors are caught here and leave the result null; other
			// exceptions, such as a failed context cast, propagate out of call.
			Errors.handleException( e );
		}
		return result;
	}
}
