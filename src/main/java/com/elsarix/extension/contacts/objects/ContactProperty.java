package com.elsarix.extension.contacts.objects;

/**
 * A labelled value of a contact, such as a phone number, an email address or a part of an address.
 */
public class ContactProperty
{
	public	String		label;
	public	String		value;
	public	Boolean		isPrimary;
	
	
	public ContactProperty()
	{
	}
	
	
	public ContactProperty( String label, String value )
	{
		this.label = label;
		this.value = value;
	}
}
