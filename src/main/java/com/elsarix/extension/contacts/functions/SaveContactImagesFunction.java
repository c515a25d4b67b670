/*
 * Hands a single path argument to the controller's saveContactImages and returns the controller's
 * boolean to ActionScript.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class SaveContactImagesFunction implements FREFunction 
{
	
	public static String TAG = SaveContactImagesFunction.class.getSimpleName();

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
				// The path is read only when ctx.v is true; otherwise false is returned. A null
				// result follows an exception.
				String path = args[0].getAsString();
				success = ctx.controller().saveContactImages( path );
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
