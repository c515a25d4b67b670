/*
 * Calls the controller's getContactListExtendedAsync when ctx.v is true and passes its boolean
 * back to ActionScript. It returns false when ctx.v is false, and null after an exception reaches
 * Errors.handleException.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.Logger;

public class GetContactListExtendedAsyncFunction implements FREFunction 
{
	
	public static String TAG = GetContactListExtendedAsyncFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		Logger.d(TAG, "call");
		
		FREObject result = null;
		
		try
		{
			ContactsContext ctx = (ContactsContext) context;
			boolean success = false;
			if (ctx.v)
			{
				// No hasAccess check precedes this call.
				success = ctx.controller().getContactListExtendedAsync();
			}
			result = FREObject.newObject( success );
		}
		catch ( Exception e )
		{
			Errors.handleException( context, e );
		}
		return result;		
	}

}
