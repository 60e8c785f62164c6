// Stand-in for the maker's core library (com.elsarix.core, not served): only the members called here.
package com.elsarix.core.utils;

import com.adobe.fre.FREArray;

public class FREUtils
{
	public static String[] GetObjectAsArrayOfStrings(FREArray array) throws Exception
	{
		String[] strings = new String[(int) array.getLength()];
		for (int i = 0; i < strings.length; i++)
		{
			strings[i] = array.getObjectAt(i).getAsString();
		}
		return strings;
	}
}
