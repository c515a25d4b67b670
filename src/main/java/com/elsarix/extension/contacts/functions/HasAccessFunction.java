/*
 * Reports to ActionScript, as a boolean, whether the controller has access. It returns false when
 * ctx.v is false and null after an exception.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class HasAccessFunction implements FREFunction 
{
	
	public static String TAG = HasAccessFunction.class.getSimpleName();

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject result = null;
		
		try 
		{
			ContactsContext ctx = (ContactsContext) context;
			boolean hasAccess = false;
			if (ctx.v)
			{
				// GetContactListAsJSONFunction and GetContactListModifiedSinceAsJSONFunction make
				// this same check before fetching.
				hasAccess = ctx.controller().hasAccess();
			}
			result = FREObject.newObject( hasAccess );
		} 
		catch (Exception e) 
		{
			Errors.handleException(e);
		}
		return result;		
	}

}
