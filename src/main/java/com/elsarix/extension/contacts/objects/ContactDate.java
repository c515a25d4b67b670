package com.elsarix.extension.contacts.objects;

/**
 * A labelled date of a contact other than the birthday, such as an anniversary.
 */
public class ContactDate
{
	public	String		label;
	public	String		dateString;
}
