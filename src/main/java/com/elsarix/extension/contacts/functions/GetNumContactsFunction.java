/*
 * Wraps the size of the controller's contacts list as an int, without checking the v flag. Any
 * exception goes to Errors.handleException, and null is then returned.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

/**
 * Returns the number of contacts the controller holds from the last load.
 */
public class GetNumContactsFunction implements FREFunction 
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject result = null;
		try
		{
			result = FREObject.newObject( ((ContactsContext) context).controller().getContacts().size() );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return result;
	}

}
