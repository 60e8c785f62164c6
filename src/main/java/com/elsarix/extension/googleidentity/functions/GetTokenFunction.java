package com.elsarix.extension.googleidentity.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.googleidentity.GoogleIdentityContext;
import com.elsarix.extension.googleidentity.utils.Errors;

public class GetTokenFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		FREObject result = null;
		try
		{
			GoogleIdentityContext _context = (GoogleIdentityContext)context;
			
			// args[0] holds the OAuth client secret. The second getToken argument, a refresh token,
			// is always null here.
			String clientSecret = args[0].getAsString();
			result = FREObject.newObject(
					_context.controller().getToken(clientSecret, null)
			);
		}
		catch (Exception e)
		{
			Errors.handleException(e);
		}
		return result;
	}
}
