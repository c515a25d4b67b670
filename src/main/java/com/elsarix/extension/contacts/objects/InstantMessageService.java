package com.elsarix.extension.contacts.objects;

/**
 * An instant messaging account of a contact.
 */
public class InstantMessageService
{
	public	String		service;
	public	String		username;
}
