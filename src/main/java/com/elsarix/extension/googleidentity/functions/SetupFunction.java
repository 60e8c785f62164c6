/*
 * Reads the caller's options object property by property into a fresh GoogleIdentityOptions,
 * passes it to the controller's setup and returns that result. A missing or wrongly typed property
 * raises an exception, which goes to the error handler, and null is returned.
 */
package com.elsarix.extension.googleidentity.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.googleidentity.GoogleIdentityContext;
import com.elsarix.extension.googleidentity.controller.GoogleIdentityOptions;
import com.elsarix.extension.googleidentity.utils.Errors;

import java.util.ArrayList;
import java.util.Arrays;

public class SetupFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		FREObject result = null;
		try
		{
			GoogleIdentityContext _context = (GoogleIdentityContext)context;
			
			GoogleIdentityOptions options = new GoogleIdentityOptions();
			
			// Every option field is assigned below, so the class defaults never reach the
			// controller through this path.
			options.defaultOptions = 				args[0].getProperty( "defaultOptions" ).getAsString();
			
			options.clientID = 						args[0].getProperty( "clientID" ).getAsString();
			options.serverClientID = 				args[0].getProperty( "serverClientID" ).getAsString();
			options.nonce = 						args[0].getProperty( "nonce" ).getAsString();
			
			options.requestProfile = 				args[0].getProperty( "requestProfile" ).getAsBool();
			options.requestIdToken = 				args[0].getProperty( "requestIdToken" ).getAsBool();
			options.requestEmail = 					args[0].getProperty( "requestEmail" ).getAsBool();
			options.requestServerAuthCode = 		args[0].getProperty( "requestServerAuthCode" ).getAsBool();
			
			// The field is declared ArrayList, so the list from Arrays.asList is copied into one;
			// an empty array later becomes the profile-only scope in getScopes.
			options.scopes = new ArrayList<> (	Arrays.asList(
								FREUtils.GetObjectAsArrayOfStrings( (FREArray) args[0].getProperty( "scopes" ) ) ) );
			
			result = FREObject.newObject(
					_context.controller().setup( options )
			);
		}
		catch (Exception e)
		{
			Errors.handleException(e);
		}
		return result;
	}
}
