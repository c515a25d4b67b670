/*
 * Names the events for JSON contact-list results and formats a contact map as a bare JSON array
 * string, without the "contacts" wrapper that ContactsEvent.formatForEvent adds.
 */
package com.elsarix.extension.contacts.events;

import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.utils.ContactsJSONHelper;

import java.util.HashMap;

import org.json.JSONArray;

public class ContactsJSONEvent 
{
	public static String GET_CONTACTS_JSON					= "contacts:get:contacts:json";
	public static String GET_CONTACTS_MODIFIED_JSON			= "contacts:get:contacts:modified:json";
	public static String GET_CONTACTS_JSON_ERROR			= "contacts:get:contacts:json:error";
			
	
	public static String formatForEvent( HashMap<String,Contact> contacts ) throws Exception
	{
		// Exceptions from the helper propagate to the caller.
		JSONArray jsonObj = ContactsJSONHelper.contactsToJSONArray( contacts );
		return jsonObj.toString();
	}
	
}
