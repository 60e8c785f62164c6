// Stand-in for the AIR runtime's com.adobe.fre API (the host program, not served): an ActionScript Array.
package com.adobe.fre;

public class FREArray extends FREObject
{
	protected FREArray(int numElements)
	{
		super(new FREObject[numElements]);
	}

	public static FREArray newArray(int numElements) throws FREWrongThreadException
	{
		return new FREArray(numElements);
	}

	public long getLength()
	{
		return ((FREObject[]) value).length;
	}

	public FREObject getObjectAt(long index)
	{
		return ((FREObject[]) value)[(int) index];
	}

	public void setObjectAt(long index, FREObject element)
	{
		((FREObject[]) value)[(int) index] = element;
	}
}
