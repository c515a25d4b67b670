/*
 * Builds a Contact from the first ActionScript argument in the same way as AddContactFunction,
 * except that no organisation fields are read. It then hands the Contact to the controller's
 * addContactWithUI and returns that method's boolean.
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

public class AddContactWithUIFunction implements FREFunction 
{
	public static final String TAG = AddContactFunction.class.getSimpleName();

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject result = null;
		boolean success = false;

		try
		{
			ContactsContext ctx = (ContactsContext) context;
			// When ctx.v is false the argument is never read and the function returns false.
			if (ctx.v)
			{
				Contact contact = new Contact();
				
				// The numeric contactId becomes a string id, so 7 becomes "7".
				contact.id = Integer.toString(args[0].getProperty("contactId").getAsInt());
				contact.firstName = args[0].getProperty("firstName").getAsString();
				contact.lastName = args[0].getProperty("lastName").getAsString();
				contact.middleName = args[0].getProperty("middleName").getAsString();
				contact.fullName = args[0].getProperty("fullName").getAsString();
				
				ContactsFREObjectHelper.convertPropertyArray( (FREArray) args[0].getProperty("emailAddresses"), contact.emails );
				ContactsFREObjectHelper.convertPropertyArray( (FREArray) args[0].getProperty("phoneNumbers"), contact.phones );
				ContactsFREObjectHelper.convertAddressArray( (FREArray) args[0].getProperty("addresses"), contact.addresses );
				
				success = ctx.controller().addContactWithUI( contact );
			}

			// A null return, rather than false, means an exception was passed to
			// Errors.handleException.
			result = FREObject.newObject( success );

		}
		catch ( Exception e )
		{
			Errors.handleException( context, e );
		}
		return result;
	}

}
