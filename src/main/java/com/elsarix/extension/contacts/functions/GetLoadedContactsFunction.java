/*
 * Returns the contacts the controller currently holds to ActionScript as an FREArray, converting
 * each Contact with ContactsFREObjectHelper. The array grows one slot at a time, and only for
 * contacts that convert to a non-null object, so skipped contacts leave no gaps.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.utils.ContactsFREObjectHelper;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.Logger;

import java.util.HashMap;

public class GetLoadedContactsFunction implements FREFunction 
{
	
	public static String TAG = GetLoadedContactsFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		Logger.d(TAG, "call");
		
        HashMap<String, Contact> contactsMap = ((ContactsContext) context).controller().getContacts();
         
        FREArray contacts = null;
         
        try
        {
            // The array is created before the loop, so an exception during conversion returns the
            // partly filled array rather than null.
            contacts = FREArray.newArray(0);
 
            // i counts stored elements, not map entries: with three contacts of which one converts
            // to null, indices 0 and 1 are filled and the length ends at 2.
            int i = 0;
            for (String key : contactsMap.keySet()) 
            {
	        	Contact contact = contactsMap.get(key);
	        	FREObject freContact = ContactsFREObjectHelper.convertContactToFREObject(contact);
	        	if (freContact != null)
	        	{
	        		contacts.setLength(i + 1);
	        		contacts.setObjectAt( i, freContact);
	        		++i;
	        	}
            }
        }
        catch ( Exception e )
        {
         	Errors.handleException( context, e );
        }
         
		return contacts;
	}

}
