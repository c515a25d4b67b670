/*
 * Holds the event-name strings used for contacts events, grouped into access and picker events,
 * contact-list fetch events, and image-save events. It also builds the payload for contact lists
 * by wrapping the array from ContactsJSONHelper under a "contacts" key.
 */
package com.elsarix.extension.contacts.events;

import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.utils.ContactsJSONHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class ContactsEvent 
{
	/**
	 * Access and contact-picker event names.
	 */
	public static String ACCESS_GRANTED						= "contacts:access:granted";
	public static String ACCESS_DENIED						= "contacts:access:denied";
	public static String CONTACT_SELECTED					= "contacts:contact:selected";
	public static String CONTACTPICKER_CLOSED			 	= "contacts:contactpicker:closed";
	public static String CONTACTPICKER_CANCEL			 	= "contacts:contactpicker:cancel";
	public static String CONTACTPICKER_ERROR			 	= "contacts:contactpicker:error";
	
	/**
	 * Event names for contact-list retrieval: basic, extended, modified-since, and the error case.
	 */
	public static String GET_CONTACTS_ERROR					= "contacts:get:contacts:error";
	public static String GET_CONTACTS						= "contacts:get:contacts:basic";
	public static String GET_CONTACTS_EXTENDED				= "contacts:get:contacts:extended";
	public static String GET_CONTACTS_MODIFIED				= "contacts:get:contacts:modified";
	
	/**
	 * Event names for the end or failure of saving contact images.
	 */
	public static String SAVE_IMAGES_COMPLETE				= "contacts:save:images:complete";
	public static String SAVE_IMAGES_ERROR					= "contacts:save:images:error";	
	
	/**
	 * Returns a JSON object string shaped like {"contacts":[...]}, unlike
	 * ContactsJSONEvent.formatForEvent, which returns the bare array. Exceptions from the
	 * conversion or from put are not caught here and reach the caller.
	 */
	public static String formatForEvent( HashMap<String,Contact> contacts ) throws Exception
	{
		JSONObject jsonObj = new JSONObject();
		jsonObj.put( "contacts", ContactsJSONHelper.contactsToJSONArray( contacts ) );
		return jsonObj.toString();
	}
	
}
