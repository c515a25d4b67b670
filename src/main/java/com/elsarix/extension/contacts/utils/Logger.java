/*
 * Forwards d calls to FREUtils.log with the same tag, format and arguments.
 */
package com.elsarix.extension.contacts.utils;

import com.elsarix.core.utils.FREUtils;

public class Logger
{
	public static void d( String tag, String format, Object... args )
	{
		FREUtils.log( tag, format, args );
	}
}
