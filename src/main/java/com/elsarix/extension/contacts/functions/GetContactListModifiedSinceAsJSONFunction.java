/*
 * Asks the controller for contacts modified since a given time, in JSON form, and returns its
 * boolean result to ActionScript.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

import java.util.Date;

public class GetContactListModifiedSinceAsJSONFunction implements FREFunction 
{
		
	public static String TAG = GetContactListModifiedSinceAsJSONFunction.class.getSimpleName();
		
	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		FREObject result = null;
		
		try
		{
			ContactsContext ctx = (ContactsContext) context;
			boolean success = false;
			if (ctx.v)
			{
				// Without access the timestamp is never read and false is returned.
				if (ctx.controller().hasAccess())
				{
					// Date treats the value as milliseconds since the epoch. The long cast drops
					// any fraction, so 1500.9 gives 1500.
					double timestamp = passedArgs[0].getAsDouble();
					Date date = new Date((long) timestamp);
					success =  ctx.controller().getContactListModifiedSinceAsJSON( date );
				}
			}
			result = FREObject.newObject(success);
		}
		catch ( Exception e )
		{
			Errors.handleException( e );
		}
		
		return result;		
	}
	
}
