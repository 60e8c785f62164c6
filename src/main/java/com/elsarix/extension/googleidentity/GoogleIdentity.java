/*
 * Static holder shared across the extension: the current context plus fixed identifying strings.
 */
package com.elsarix.extension.googleidentity;

import com.elsarix.core.utils.IExtensionContext;

public class GoogleIdentity
{
	/**
	 * Set by the extension's createContext and cleared to null by its dispose.
	 */
	static public IExtensionContext   context;
	
	public static String      	ID                          = "com.elsarix.GoogleIdentity";
	public static String		IMPLEMENTATION				= "Android";
	public static String      	VERSION                     = "2.0";
	
	
}
