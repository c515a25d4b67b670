/*
 * Converts contact data between FREObject values and the Contact model in both directions. The two
 * array methods read incoming FREArray elements and append ContactProperty and Address instances
 * to a caller-supplied list. convertContactToFREObject builds a plain "Object" holding the
 * contact's id, names, birthday, counts, emails, phones, organisation, addresses and image fields,
 * and returns null for a contact that validContact rejects. Every FRE failure propagates as a
 * thrown Exception.
 */
package com.elsarix.extension.contacts.utils;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.objects.Address;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.objects.ContactProperty;

import java.util.ArrayList;

public class ContactsFREObjectHelper 
{
	
	/**
	 * Each element must expose isPrimary, label and value properties. Results are appended, so the
	 * destination is not cleared first and calling twice doubles the entries.
	 */
	public static void convertPropertyArray( FREArray propertyArray, ArrayList<ContactProperty> destination ) 
			throws Exception
	{
		for (int i=0; i<propertyArray.getLength(); ++i) 
		{
			FREObject propObj = propertyArray.getObjectAt( i );
			
			ContactProperty p = new ContactProperty();
			// The boolean read here is boxed into isPrimary; the export path later unboxes it with
			// booleanValue.
			p.isPrimary	= propObj.getProperty( "isPrimary" ).getAsBool();
			p.label		= propObj.getProperty( "label" ).getAsString();
			p.value		= propObj.getProperty( "value" ).getAsString();
			
			destination.add( p );
		}
	}
	
	
	
	
	public static void convertAddressArray( FREArray propertyArray, ArrayList<Address> destination ) 
			throws Exception
	{
		for (int i=0; i<propertyArray.getLength(); ++i) 
		{
			FREObject propObj = propertyArray.getObjectAt( i );
			
			Address a = new Address();
			// Each address element's "properties" member is cast to FREArray and read with the
			// same label/value/isPrimary rules into the new Address.
			convertPropertyArray( (FREArray)propObj.getProperty( "properties" ), a.properties );
			
			destination.add( a );
		}
	}
	
	
	
    /**
     * For example, a contact with only lastName "Smith" is exported, while one with only a middle
     * name returns null.
     */
    public static FREObject convertContactToFREObject( Contact c ) 
    		throws Exception
	{
		//	PRE-CONDITION: c is a non null object.
		
		if (Contact.validContact(c)) 
		{
			// The "Object" class with no constructor arguments gives an empty dynamic object whose
			// properties are set by name below.
			FREObject contact = FREObject.newObject( "Object", null );
			
			//	Contact details
			
			contact.setProperty( Contact.CONTACT_ID,		FREObject.newObject( c.id ) );
			
			contact.setProperty( Contact.FULL_NAME,			FREObject.newObject( c.fullName ) );
			contact.setProperty( Contact.FIRST_NAME,		FREObject.newObject( c.firstName ) );
			contact.setProperty( Contact.MIDDLE_NAME,		FREObject.newObject( c.middleName ) );
			contact.setProperty( Contact.LAST_NAME,			FREObject.newObject( c.lastName ) );
			
			contact.setProperty( Contact.BIRTHDAY,			FREObject.newObject( c.birthday ) );
			
			contact.setProperty( Contact.PHONE_COUNT,		FREObject.newObject( c.phoneCount ) );
			contact.setProperty( Contact.EMAIL_COUNT,		FREObject.newObject( c.emailCount ) );
			
			
			// The array is created empty and then sized, so that setObjectAt can fill indices 0 to
			// size-1 in list order.
			FREArray emails = FREArray.newArray( 0 );
			emails.setLength( c.emails.size() );
			// The same counter i is reused for phones and addresses and is reset to 0 before each
			// of them.
			int i = 0;
			for (ContactProperty prop : c.emails) 
			{
				FREObject email = FREObject.newObject( "Object", null );
				// isPrimary must be non-null here, because booleanValue unboxes it.
				email.setProperty( "isPrimary",	FREObject.newObject( prop.isPrimary.booleanValue() ) );
				email.setProperty( "label",		FREObject.newObject( prop.label ) );
				email.setProperty( "value", 	FREObject.newObject( prop.value ) );
				emails.setObjectAt( i, email );
				i++;
			}
			contact.setProperty( Contact.EMAILS, emails );

			
			
			FREArray phones = FREArray.newArray( 0 );
			phones.setLength( c.phones.size() );
			i = 0;
			for (ContactProperty prop : c.phones) 
			{
				FREObject phone = FREObject.newObject( "Object", null );
				phone.setProperty( "isPrimary",	FREObject.newObject( prop.isPrimary.booleanValue() ) );
				phone.setProperty( "label", 	FREObject.newObject( prop.label ) );
				phone.setProperty( "value", 	FREObject.newObject( prop.value ) );
				phones.setObjectAt( i, phone );
				i++;
			}
			contact.setProperty( Contact.PHONES, phones );
			

			
			//	Organisation
			
			FREObject org = FREObject.newObject( "Object", null );
			// The organisation is exported as a nested object with name and title, which default
			// to empty strings rather than null.
			org.setProperty( "name",			FREObject.newObject( c.organisationName ) );
			org.setProperty( "title",			FREObject.newObject( c.organisationTitle ) );
			contact.setProperty( Contact.ORGANISATION, org );
			
			
			
			//	Addresses
			
			FREArray addresses = FREArray.newArray( 0 );
			addresses.setLength( c.addresses.size() );
			i = 0;
			for (Address address : c.addresses) 
			{
				FREObject addressObject = FREObject.newObject( "Object", null );
				
				for (ContactProperty prop : address.properties)
				{
					// Address labels become property names. For example, labels "street" and
					// "city" give {street:…, city:…}, and a repeated label keeps only the last
					// value.
					addressObject.setProperty( prop.label, FREObject.newObject( prop.value ) );
				}
				
				addresses.setObjectAt( i, addressObject );
				i++;
			}
			contact.setProperty( Contact.ADDRESSES, addresses );
			
			
			contact.setProperty( Contact.HASIMAGE,			FREObject.newObject( c.hasImage ) );
			contact.setProperty( Contact.IMAGEWIDTH,		FREObject.newObject( c.imageWidth ) );
			contact.setProperty( Contact.IMAGEHEIGHT,		FREObject.newObject( c.imageHeight ) );
			
			return contact;
		}
		
		// The caller must handle null, which marks a contact without a full, first or last name.
		return null;
	}
	
}
