// Stand-in for the AIR runtime's FREObject (not served here): an ActionScript value held in
// Java, a primitive or an object with named properties, with the members the extensions call.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject
{
	protected Object value;
	private final Map<String, FREObject> properties = new HashMap<String, FREObject>();

	protected FREObject( Object value )
	{
		this.value = value;
	}

	public static FREObject newObject( int value )
	{
		return new FREObject( value );
	}

	public static FREObject newObject( double value )
	{
		return new FREObject( value );
	}

	public static FREObject newObject( boolean value )
	{
		return new FREObject( value );
	}

	public static FREObject newObject( String value )
	{
		return new FREObject( value );
	}

	/**
	 * Creates an instance of the named class; the constructor arguments are ignored.
	 */
	public static FREObject newObject( String className, FREObject[] constructorArgs )
	{
		// The class name is ignored too, unlike AIR.
		return new FREObject( null );
	}

	public int getAsInt()
	{
		return ((Number) value).intValue();
	}

	public double getAsDouble()
	{
		return ((Number) value).doubleValue();
	}

	public boolean getAsBool()
	{
		return (Boolean) value;
	}

	public String getAsString()
	{
		return (String) value;
	}

	/**
	 * Returns null for a property that was never set.
	 */
	public FREObject getProperty( String name )
	{
		// AIR throws FRENoSuchNameException instead.
		return properties.get( name );
	}

	public void setProperty( String name, FREObject propertyValue )
	{
		properties.put( name, propertyValue );
	}
}
