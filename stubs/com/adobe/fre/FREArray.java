// Stand-in for the AIR runtime's FREArray (not served here): an ActionScript Array of FREObjects.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

public class FREArray extends FREObject
{
	private final List<FREObject> elements = new ArrayList<FREObject>();

	private FREArray()
	{
		super( null );
	}

	public static FREArray newArray( int numElements )
	{
		FREArray array = new FREArray();
		array.setLength( numElements );
		return array;
	}

	public long getLength()
	{
		return elements.size();
	}

	public void setLength( long length )
	{
		while (elements.size() > length) elements.remove( elements.size() - 1 );
		while (elements.size() < length) elements.add( null );
	}

	public FREObject getObjectAt( long index )
	{
		return elements.get( (int) index );
	}

	public void setObjectAt( long index, FREObject object )
	{
		if (index >= elements.size()) setLength( index + 1 );
		elements.set( (int) index, object );
	}
}
