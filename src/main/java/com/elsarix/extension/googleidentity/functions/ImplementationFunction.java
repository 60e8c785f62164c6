/*
 * Returns the fixed implementation string from the shared static holder, without using the context
 * or the controller.
 */
package com.elsarix.extension.googleidentity.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.googleidentity.GoogleIdentity;
import com.elsarix.extension.googleidentity.utils.Errors;

public class ImplementationFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		FREObject result = null;
		try
		{
			result = FREObject.newObject(	
					GoogleIdentity.IMPLEMENTATION
			);
		}
		catch (FREWrongThreadException e)
		{
			// Only FREWrongThreadException is caught; the result then stays null.
			Errors.handleException( e );
		}
		return result;
	}
}
