/*
 * Serialises Contact objects into org.json structures. contactsToJSONArray converts each map value
 * in the HashMap's iteration order, which is unspecified. convertContactToJSONObject writes the
 * full field set, including dates, websites, instant messaging, notes and linked ids, and returns
 * null for contacts that validContact rejects. convertContactToJSONString wraps that call and
 * turns any failure into "{}".
 */
package com.elsarix.extension.contacts.utils;

import com.elsarix.extension.contacts.objects.Address;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.objects.ContactDate;
import com.elsarix.extension.contacts.objects.ContactProperty;
import com.elsarix.extension.contacts.objects.InstantMessageService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsJSONHelper
{
	
	public static JSONArray contactsToJSONArray( HashMap<String,Contact> contacts )
			throws Exception
	{
		JSONArray array = new JSONArray();
		
		// Map keys are only used to look up values, so the output holds no keys and its order does
		// not follow insertion.
		for (String key : contacts.keySet())
		{
			array.put( convertContactToJSONObject( contacts.get(key) ) );
		}
		
		return array;
	}
	
	
	
    public static JSONObject convertContactToJSONObject( Contact c ) 
    		throws Exception
	{
		//	PRE-CONDITION: c is a non null object.
		
		if (Contact.validContact(c)) 
		{
			JSONObject contact = new JSONObject();
			
			//	Contact details
			
			contact.put( Contact.CONTACT_ID,		c.id );
			
			// In org.json, putting a null value removes the key, so null name parts such as prefix
			// or nickName are left out of the output instead of being written as null.
			contact.put( Contact.PREFIX,			c.prefix );
			contact.put( Contact.FIRST_NAME,		c.firstName );
			contact.put( Contact.MIDDLE_NAME,		c.middleName );
			contact.put( Contact.LAST_NAME,			c.lastName );
			contact.put( Contact.FULL_NAME,			c.fullName );
			contact.put( Contact.NICKNAME,			c.nickName );
			contact.put( Contact.SUFFIX,			c.suffix );
			
			contact.put( Contact.BIRTHDAY,			c.birthday );
			// note defaults to "", so it is present unless it has been set to null.
			contact.put( Contact.NOTE,				c.note );
			
			contact.put( Contact.PHONE_COUNT,		c.phoneCount );
			contact.put( Contact.EMAIL_COUNT,		c.emailCount );
			
			
			JSONArray emails = new JSONArray();
			for (ContactProperty prop : c.emails) 
			{
				JSONObject email = new JSONObject();
				// isPrimary is stored as a Boolean object; a null value would drop the key, as
				// with the names.
				email.put( "isPrimary",	prop.isPrimary );
				email.put( "label",		prop.label );
				email.put( "value", 	prop.value );
				emails.put(email);
			}
			contact.put( Contact.EMAILS, emails );			
			
			
			
			JSONArray phones = new JSONArray();
			for (ContactProperty prop : c.phones) 
			{
				JSONObject phone = new JSONObject();
				phone.put( "isPrimary",	prop.isPrimary );
				phone.put( "label",		prop.label );
				phone.put( "value", 	prop.value );
				phones.put(phone);
			}
			contact.put( Contact.PHONES, phones );
			

			
			//	Organisation
			
			JSONObject org = new JSONObject();
			org.put( "name",			c.organisationName );
			org.put( "title",			c.organisationTitle );
			contact.put( Contact.ORGANISATION, org );
			
			
			
			//	Addresses
			
			JSONArray addresses = new JSONArray();
			for (Address address : c.addresses) 
			{
				JSONObject addressObject = new JSONObject();
				
				for (ContactProperty prop : address.properties)
				{
					// Address labels become keys, and a repeated label overwrites the earlier
					// value in the same address object.
					addressObject.put( prop.label, prop.value );
				}
				
				addresses.put( addressObject );
			}
			contact.put( Contact.ADDRESSES, addresses );
			
			
			
			//	Dates
			
			JSONArray dates = new JSONArray();
			for (ContactDate date : c.dates)
			{
				JSONObject dateObj = new JSONObject();
				dateObj.put( "label",	date.label );
				// The output key is "value" even though the source field is dateString.
				dateObj.put( "value",	date.dateString );
				dates.put( dateObj );
			}
			contact.put( Contact.DATES, dates );
			
			
			
			//	Websites
			
			JSONArray websites = new JSONArray();
			for (ContactProperty prop : c.websites)
			{
				JSONObject websiteObj = new JSONObject();
				websiteObj.put( "isPrimary",prop.isPrimary );
				websiteObj.put( "label",	prop.label );
				websiteObj.put( "value",	prop.value );
				websites.put( websiteObj );
			}
			contact.put( Contact.WEBSITES, websites );
			
			
			
			//	Instant messaging
			
			JSONArray im = new JSONArray();
			for (InstantMessageService service : c.instantMessaging)
			{
				JSONObject serviceObj = new JSONObject();
				serviceObj.put("service",  service.service );
				serviceObj.put("username", service.username );
				im.put( serviceObj );
			}
			contact.put( Contact.INSTANTMESSAGING, im );
			
			
			
			//	Other details
			
			contact.put( Contact.HASIMAGE,			c.hasImage );
			contact.put( Contact.IMAGEWIDTH,		c.imageWidth );
			contact.put( Contact.IMAGEHEIGHT,		c.imageHeight );
			
			// Zero means unset. For example, creationDate 0 and modificationDate 1500 give only a
			// modificationDate key.
			if ( c.creationDate != 0 )
			{
				contact.put( Contact.CREATIONDATE,		c.creationDate );
			}
			if ( c.modificationDate != 0 )
			{
				contact.put( Contact.MODIFICATIONDATE,	c.modificationDate );
			}
			
			// The linked ids array is always present and is empty when the contact has no links.
			JSONArray linkedIds = new JSONArray();
			for (String id : c.linkedIds)
			{
				linkedIds.put( id );
			}
			contact.put( Contact.LINKED_IDS, linkedIds );
			
			return contact;
		}
		
		return null;
	}
	
	
	
	public static String convertContactToJSONString( Contact c ) 
	{
		// "{}" stays as the result on any failure. For an invalid contact, jsonObj is null, so
		// toString throws NullPointerException, which is caught.
		String result = "{}";
		try
		{
			JSONObject jsonObj = convertContactToJSONObject( c );
			result = jsonObj.toString();
		}
		catch ( Exception e ) 
		{
		}
		return result;
	}

	
	
}
