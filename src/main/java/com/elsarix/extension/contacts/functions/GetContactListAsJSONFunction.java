/*
 * Asks the controller for the contact list in JSON form and returns its boolean result to
 * ActionScript.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class GetContactListAsJSONFunction implements FREFunction 
{
	
	public static String TAG = GetContactListAsJSONFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject result = null;
		
		try 
		{
			ContactsContext ctx = (ContactsContext) context;
			boolean success = false;
			if (ctx.v)
			{
				// Access is checked here first, so without access the controller's JSON method is
				// never called and false is returned.
				if (ctx.controller().hasAccess())
				{
					success = ctx.controller().getContactListAsJSON();
				}
			}	
			result = FREObject.newObject( success );
		} 
		catch (Exception e) 
		{
			Errors.handleException(e);
		}
		return result;		
	}

}
