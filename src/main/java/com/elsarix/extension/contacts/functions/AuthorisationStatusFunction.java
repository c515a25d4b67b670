/*
 * Returns the controller's authorisation status string to ActionScript, or an empty string when
 * ctx.v is false.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class AuthorisationStatusFunction implements FREFunction
{
	public static final String TAG = AuthorisationStatusFunction.class.getSimpleName();
	

	/**
	 * callback from ActionScript  
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject result = null;
			
		try
		{		
			ContactsContext ctx = (ContactsContext) context;
			String authorisationStatus = "";
			
			if (ctx.v)
			{
				authorisationStatus = ctx.controller().authorisationStatus();		
			}
				
			result = FREObject.newObject(authorisationStatus);
				
		} 
		catch (Exception e)
		{
			// This overload receives only the exception, not the context; after an exception the
			// result stays null.
			Errors.handleException(e);
		}
		return result;
	}

}
