/*
 * Returns the controller's basic contact list to ActionScript as a JSON string, or "{}" when ctx.v
 * is false.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.Logger;

public class GetContactListBasicFunction implements FREFunction 
{
	
	public static String TAG = GetContactListBasicFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		Logger.d(TAG, "call");
		
		FREObject result = null;
		
		try
		{
			ContactsContext ctx = (ContactsContext) context;
			String json = "{}";
			if (ctx.v)
			{
				// The controller produces the string directly, so this function returns the data
				// itself rather than a success flag. It returns null after an exception.
				json = ctx.controller().getContactListBasic();
			}
			result = FREObject.newObject( json );
		}
		catch ( Exception e )
		{
			Errors.handleException( context, e );
		}
		
		return result;
	}

}
