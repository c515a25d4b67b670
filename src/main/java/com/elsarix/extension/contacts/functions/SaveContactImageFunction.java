/*
 * Passes a contact id and a file path from ActionScript to the controller's saveContactImage and
 * returns its boolean result.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class SaveContactImageFunction implements FREFunction 
{
	
	public static String TAG = SaveContactImageFunction.class.getSimpleName();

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
				// Both arguments are read only when ctx.v is true: args[0] as the int id and
				// args[1] as the image path string. After an exception the result is null.
				int contactId = args[0].getAsInt();
				String imagePath = args[1].getAsString();
				
				success = ctx.controller().saveContactImage( contactId, imagePath );
				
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
