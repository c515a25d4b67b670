/*
 * Sends exceptions to one handler that prints the stack trace; the one-argument form passes
 * ContactsExtension.context itself.
 */
package com.elsarix.extension.contacts.utils;

import com.adobe.fre.FREContext;
import com.elsarix.extension.contacts.ContactsExtension;

public class Errors
{
	
	public static void handleException(FREContext context, Throwable e)
	{
		e.printStackTrace();
	}

	
	public static void handleException(Throwable e)
	{
		Errors.handleException(ContactsExtension.context, e);
	}
	
		
}
