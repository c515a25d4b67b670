/*
 * Copies a contact description from the first ActionScript argument into a new Contact and asks
 * the context's controller to add it, returning the controller's boolean as an FREObject. Scalar
 * fields are read by property name. The organisation sub-object supplies the title and name.
 * ContactsFREObjectHelper converts the email, phone and address arrays into the Contact's
 * collections.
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

public class AddContactFunction implements FREFunction 
{
	public static final String TAG = AddContactFunction.class.getSimpleName();

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		boolean success = false;

		try
		{
			ContactsContext ctx = (ContactsContext) context;
			if (ctx.v)
			{
				Contact contact = new Contact();
				
				// contactId is read as an int and stored as its decimal string, so 42 becomes
				// "42".
				contact.id = Integer.toString(args[0].getProperty("contactId").getAsInt());
				contact.firstName = args[0].getProperty("firstName").getAsString();
				contact.lastName = args[0].getProperty("lastName").getAsString();
				contact.middleName = args[0].getProperty("middleName").getAsString();
				contact.fullName = args[0].getProperty("fullName").getAsString();
				
				FREObject organisation = args[0].getProperty("organisation");
				contact.organisationTitle = organisation.getProperty("title").getAsString();
				contact.organisationName = organisation.getProperty("name").getAsString();
				
				// The helpers are given the lists already held by contact.emails, contact.phones
				// and contact.addresses to fill, rather than returning new ones.
				ContactsFREObjectHelper.convertPropertyArray( (FREArray) args[0].getProperty("emailAddresses"), contact.emails );
				ContactsFREObjectHelper.convertPropertyArray( (FREArray) args[0].getProperty("phoneNumbers"), contact.phones );
				ContactsFREObjectHelper.convertAddressArray( (FREArray) args[0].getProperty("addresses"), contact.addresses );
				
				success = ctx.controller().addContact( contact );
			}

			// When ctx.v is false this still runs, so the caller gets false; a null result means
			// an exception went to Errors.handleException.
			result = FREObject.newObject( success );

		}
		catch ( Exception e )
		{
			Errors.handleException( context, e );
		}
		return result;
	}

}
