/*
 * Asks the controller to request access and returns its boolean result. When ctx.v is false the
 * controller is not called and false is returned.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class RequestAccessFunction implements FREFunction 
{
	public static final String TAG = RequestAccessFunction.class.getSimpleName();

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
				success = ctx.controller().requestAccess();
			}
			result = FREObject.newObject( success );
		}
		catch ( Exception e )
		{
			// An exception here leaves the result null, which is distinct from a false return.
			Errors.handleException( e );
		}
		
		return result;
	}
	

}
