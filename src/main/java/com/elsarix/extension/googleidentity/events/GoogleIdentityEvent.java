/*
 * Builds the JSON payloads sent with sign-in, token and error events and names those event types.
 * One formatter family reads a credential plus an authorization result, the other a signed-in
 * account; both produce a userID, a profile object and an authentication object of tokens.
 * Optional token arguments override tokens read from those sources. Each formatter catches every
 * exception and returns a fallback string instead.
 */
package com.elsarix.extension.googleidentity.events;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleIdentityEvent
{
	
	public static final String SETUP_COMPLETE       	= "googleidentity:setupcomplete";
	public static final String SIGN_IN              	= "googleidentity:signin";
	public static final String SIGN_OUT             	= "googleidentity:signout";
	public static final String DISCONNECT           	= "googleidentity:disconnect";
	public static final String ERROR                	= "googleidentity:error";
	public static final String TOKEN_UPDATED        	= "googleidentity:token:updated";
	public static final String TOKEN_FAILED         	= "googleidentity:token:failed";
	
	
	
	public GoogleIdentityEvent()
	{
	
	}
	
	

	/**
	 * Shorthand for the five-argument form with no override tokens.
	 */
	public static String formatForEvent( GoogleIdTokenCredential credential, AuthorizationResult result )
	{
		return formatForEvent( credential, result, null, null, null);
	}
		
	
	/**
	 * Takes userID, profile and idToken from the credential when present, otherwise from the
	 * result's GoogleSignInAccount; if neither exists those keys are absent. Non-null token
	 * arguments then overwrite what was read.
	 */
	public static String formatForEvent( GoogleIdTokenCredential credential, AuthorizationResult result, String idToken, String refreshToken, String accessToken)
	{
		try
		{
			JSONObject json = new JSONObject();
			JSONObject auth = new JSONObject();
			if (credential != null)
			{
				json.putOpt("userID", credential.getId());
				json.putOpt("profile", credentialToJSONObject(credential));

				auth.putOpt("idToken", credential.getIdToken());
			}
			else if (result.toGoogleSignInAccount() != null)
			{
				json.putOpt("userID", result.toGoogleSignInAccount().getId());
				json.putOpt("profile", accountToJSONObject(result.toGoogleSignInAccount()));

				auth.putOpt("idToken", result.toGoogleSignInAccount().getIdToken());
			}
			// The result is read without a null check, so a null result ends in the catch and
			// yields {}. putOpt skips null values, so a missing token adds no key.
			auth.putOpt("accessToken", result.getAccessToken());

			// Overrides come last: a credential idToken "a" with an idToken argument "b" ends as
			// idToken "b".
			if (idToken != null) auth.putOpt("idToken", idToken);
			if (refreshToken != null) auth.putOpt("refreshToken", refreshToken);
			if (accessToken != null) auth.putOpt("accessToken", accessToken);
			json.put("authentication", auth);

			json.putOpt("serverAuthCode", result.getServerAuthCode());
			json.putOpt("grantedScopes", new JSONArray(result.getGrantedScopes()));
			
			return json.toString();
		}
		catch (Exception e)
		{
			
		}
		// Any exception yields an empty JSON object.
		return "{}";
	}
	
	
	/**
	 * Returns an empty object if building fails, such as on a null credential.
	 */
	public static JSONObject credentialToJSONObject( GoogleIdTokenCredential credential )
	{
		try
		{
			JSONObject json = new JSONObject();
			json.putOpt("name", credential.getDisplayName());
			json.putOpt("givenName", credential.getGivenName());
			json.putOpt("familyName", credential.getFamilyName());
			// email and id both take getId, so the two keys always match.
			json.putOpt("email", credential.getId());
			json.putOpt("id", credential.getId());
			// photoUrl appears only when a picture URI exists; other null values are dropped by
			// putOpt.
			if (credential.getProfilePictureUri() != null) { json.putOpt("photoUrl", credential.getProfilePictureUri().toString()); }
			return json;
		}
		catch (Exception e)
		{
		
		}
		return new JSONObject();
	}
	
	
	/**
	 * Same keys as the credential version, but email comes from getEmail; a null account or any
	 * other exception yields an empty object.
	 */
	public static JSONObject accountToJSONObject( GoogleSignInAccount account )
	{
		try
		{
			JSONObject json = new JSONObject();
			json.putOpt("name", account.getDisplayName());
			json.putOpt("givenName", account.getGivenName());
			json.putOpt("familyName", account.getFamilyName());
			json.putOpt("email", account.getEmail());
			json.putOpt("id", account.getId());
			if (account.getPhotoUrl() != null) { json.putOpt("photoUrl", account.getPhotoUrl().toString()); }
			return json;
		}
		catch (Exception e)
		{
		
		}
		return new JSONObject();
	}
	
	
	
	/**
	 * Uses the account's own idToken with no refresh or access token; account is dereferenced
	 * here, outside the catching overload.
	 */
	public static String formatForEvent( GoogleSignInAccount account )
	{
		return formatForEvent(account, account.getIdToken(), null, null);
	}
	
	
	/**
	 * Writes each profile, token and serverAuthCode key only when its value is non-null, so the
	 * shape below is a maximum.
	 */
	public static String formatForEvent( GoogleSignInAccount account, String idToken, String refreshToken, String accessToken)
	{
		/*
		{
		  "userID" : "",
		  "profile" : {
		    "name" : "",
		    "givenName" : "",
		    "familyName" : "",
		    "email" : "",
		    "id" : "",
		    "photoUrl" : ""
		  },
		  "authentication" : {
		    "accessToken" : "",
		    "idToken" : "",
		    "refreshToken" : ""
		  },
		  "serverAuthCode" : ""
		}
		*/
		
		try
		{
			JSONObject json = new JSONObject();
			json.put("userID", account.getId());
			
			JSONObject profile = new JSONObject();
			if (account.getDisplayName() != null) profile.put("name", account.getDisplayName());
			if (account.getGivenName() != null) profile.put("givenName", account.getGivenName());
			if (account.getFamilyName() != null) profile.put("familyName", account.getFamilyName());
			if (account.getEmail() != null) profile.put("email", account.getEmail());
			if (account.getId() != null) profile.put("id", account.getId());
			if (account.getPhotoUrl() != null) profile.put("photoUrl", account.getPhotoUrl().toString());
			json.put("profile", profile);
			
			JSONObject authentication = new JSONObject();
			// The argument wins over the account: a null argument with account token "t" gives
			// "t", while an argument "u" gives "u".
			if (idToken != null) authentication.put("idToken", idToken);
			else if (account.getIdToken() != null) authentication.put("idToken", account.getIdToken());
		    if (refreshToken != null) authentication.put("refreshToken", refreshToken);
		    if (accessToken != null) authentication.put("accessToken", accessToken);
		    json.put("authentication", authentication);
			
			if (account.getServerAuthCode() != null) json.put("serverAuthCode", account.getServerAuthCode());
			
		    return json.toString();
		}
		catch (Exception e)
		{
			
		}
		// Any exception yields an empty string here, not {}.
		return "";
	}
	
	
	

	/**
	 * Shorthand for the three-argument form with no description.
	 */
	public static String formatErrorForEvent(String error, int errorCode)
	{
		return formatErrorForEvent(error, errorCode, null);
	}


	/**
	 * Error "failed" with code 7 and no description gives {"error":"failed","errorCode":7}; a
	 * non-null description adds errorDescription.
	 */
	public static String formatErrorForEvent(String error, int errorCode, String errorDescription)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("error", error);
			json.put("errorCode", errorCode);
			if (errorDescription != null) json.put("errorDescription", errorDescription);
			return json.toString();
		}
		catch (Exception e)
		{
		
		}
		return "";
	}
	
	
}
