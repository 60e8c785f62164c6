/*
 * Native-extension function that returns the controller's user JSON string to the caller, wrapped
 * as an FREObject.
 */
package com.elsarix.extension.googleidentity.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.googleidentity.GoogleIdentityContext;
import com.elsarix.extension.googleidentity.utils.Errors;

public class GetUserFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		// Stays null when anything throws; every exception goes to the shared error handler, so
		// null reaches the caller.
		FREObject result = null;
		try
		{
			GoogleIdentityContext _context = (GoogleIdentityContext)context;
			result = FREObject.newObject(
					_context.controller().getUserJSONString()
			);
		}
		catch (Exception e)
		{
			Errors.handleException(e);
		}
		return result;
	}
}
