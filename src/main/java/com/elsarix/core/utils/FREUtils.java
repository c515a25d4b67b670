/*
 * Static helpers shared by the extensions. log formats its message only when arguments are given,
 * and handleException prints the stack trace whatever context is passed. GetObjectAsArrayOfStrings
 * reads an Array item by item into strings.
 */
package com.elsarix.core.utils;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;

/**
 * Logging, error reporting and conversion helpers shared by the extensions.
 */
public class FREUtils
{
	public static void log( String tag, String format, Object... args )
	{
		// With no arguments the format is logged as is, so a message containing % is not parsed.
		Log.d( tag, args.length == 0 ? format : String.format( format, args ) );
	}

	public static void handleException( FREContext context, Throwable e )
	{
		e.printStackTrace();
	}

	public static void handleException( Throwable e )
	{
		handleException( null, e );
	}

	public static String[] GetObjectAsArrayOfStrings( FREArray array ) throws Exception
	{
		String[] strings = new String[(int) array.getLength()];
		for (int i = 0; i < strings.length; i++)
		{
			strings[i] = array.getObjectAt( i ).getAsString();
		}
		return strings;
	}
}
