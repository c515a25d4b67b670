package com.elsarix.extension.contacts.permissions.events;

import org.json.JSONObject;

public class AuthorisationEvent
{
	
	/**
	 * The payload of "authorisation:changed", for example {"status":"authorised"}; "{}" if building
	 * it fails.
	 */
	public static String formatForEvent( String status )
	{
		String format = "{}";
		try
		{
			JSONObject json = new JSONObject();
			json.put( "status", status );
			format = json.toString();
		}
		catch (Exception e) {}
		return format;
	}
	
}
