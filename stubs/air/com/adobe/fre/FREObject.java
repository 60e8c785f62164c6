// Stand-in for the AIR runtime's com.adobe.fre API (the host program, not served): an ActionScript value
// as the host hands it to a function (a String, a Boolean, or an Object with properties).
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject
{
	protected final Object value;
	private final Map<String, FREObject> properties = new HashMap<>();

	protected FREObject(Object value)
	{
		this.value = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	/** An empty ActionScript object of the given class, its properties set with setProperty. */
	public static FREObject newObject(String className, FREObject[] constructorArgs) throws FREWrongThreadException
	{
		return new FREObject(className);
	}

	public String getAsString()
	{
		return (String) value;
	}

	public boolean getAsBool()
	{
		return (Boolean) value;
	}

	/** The value as the host shows it. */
	@Override
	public String toString()
	{
		return String.valueOf(value);
	}

	public FREObject getProperty(String propertyName)
	{
		return properties.get(propertyName);
	}

	public void setProperty(String propertyName, FREObject propertyValue)
	{
		properties.put(propertyName, propertyValue);
	}
}
