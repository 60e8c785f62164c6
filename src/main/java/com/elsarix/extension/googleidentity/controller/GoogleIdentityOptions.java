/*
 * Settings filled in by the setup function from the caller's options object and handed to the
 * controller; getScopes turns the scope names into Scope objects.
 */
package com.elsarix.extension.googleidentity.controller;

import android.text.TextUtils;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public class GoogleIdentityOptions
{
	
	public String			defaultOptions				= "sign_in";
	
    public String 			clientID 					= "";
	public String 			serverClientID 				= "";
	/**
	 * Kept for the controller but left out of the toString output below.
	 */
	public String 			nonce 						= "";
	
	public boolean 			requestProfile 				= true;
	public boolean 			requestEmail 				= true;
	public boolean 			requestIdToken 				= true;
	public boolean 			requestServerAuthCode 		= false;
	
	public ArrayList<String> scopes 					= new ArrayList<>();



	@Override
	public String toString( )
	{
		return "GoogleIdentityOptions{" +
				"defaultOptions='" + defaultOptions + '\'' +
				", clientID='" + clientID + '\'' +
				", serverClientID='" + serverClientID + '\'' +
				", scopes=" + TextUtils.join(",", scopes) +
				", requestProfile=" + requestProfile +
				", requestEmail=" + requestEmail +
				", requestIdToken=" + requestIdToken +
				", requestServerAuthCode=" + requestServerAuthCode +
				'}';
	}
	
	
	
	
	public GoogleIdentityOptions()
	{
	
	}
	
	/**
	 * Wraps each scope name in a Scope in list order, keeping duplicates as given.
	 */
	public List<Scope> getScopes( )
	{
		List<Scope> requestedScopes = new ArrayList<Scope>();
		for (String scope : scopes)
		{
			requestedScopes.add( new Scope(scope) );
		}
		// An empty list falls back to the single profile scope, so the result is never empty:
		// scopes [] gives [profile], while [email] gives just [email].
		if (requestedScopes.isEmpty())
		{
			requestedScopes.add( new Scope("profile") );
		}
		return requestedScopes;
	}
	
		
	
}
