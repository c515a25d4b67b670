/*
 * Looks up one contact by the id in the first argument and returns it to ActionScript as a JSON
 * string built by ContactsJSONHelper.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.utils.ContactsJSONHelper;
import com.elsarix.extension.contacts.utils.Errors;

public class GetContactDetailsFunction implements FREFunction 
{
	
	public static String TAG = GetContactDetailsFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject result = null;
	         
        try
        {
            // The id is read as an int and widened to long for getContactDetails. It is read
            // before the ctx.v check, so an unreadable argument throws even when ctx.v is false.
            long contactId = args[0].getAsInt();
                
            // The empty object "{}" is what ActionScript receives when ctx.v is false.
            String jsonString = "{}";
            ContactsContext ctx = (ContactsContext) context;
            if (ctx.v)
            {
            	Contact contact = ctx.controller().getContactDetails(contactId);
    	        jsonString = ContactsJSONHelper.convertContactToJSONString(contact);
            }
            
            result = FREObject.newObject(jsonString);
        }
        catch ( Exception e )
        {
         	Errors.handleException( context, e );
        }
         
		return result;
	}

}
