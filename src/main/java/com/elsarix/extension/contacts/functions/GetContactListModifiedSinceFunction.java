/*
 * Converts the first argument into a Date and asks the controller for contacts modified since
 * then, returning the controller's boolean. Unlike the JSON variant, it makes no hasAccess check.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

import java.util.Date;

public class GetContactListModifiedSinceFunction implements FREFunction 
{
		
	public static String TAG = GetContactListModifiedSinceFunction.class.getSimpleName();
		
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
				double timestamp = passedArgs[0].getAsDouble();
				// The (long) cast truncates toward zero, so 99.7 becomes 99 milliseconds since the
				// epoch.
				Date date = new Date((long) timestamp);
				success =  ctx.controller().getContactListModifiedSince( date );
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
