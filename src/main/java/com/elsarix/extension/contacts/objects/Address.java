package com.elsarix.extension.contacts.objects;

import java.util.ArrayList;

/**
 * One postal address, as labelled parts ("street", "city", "zip", ...).
 */
public class Address
{
	public	ArrayList<ContactProperty>		properties		= new ArrayList<ContactProperty>();
}
