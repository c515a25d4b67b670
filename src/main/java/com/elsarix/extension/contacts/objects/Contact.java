/*
 * Holds one address-book entry as public mutable fields, together with the string keys under which
 * ContactsJSONHelper and ContactsFREObjectHelper publish those fields. The constructor allocates
 * every list so the converters can iterate without null checks. The name fields start null, while
 * note and the organisation strings start empty. addLinkedId keeps linkedIds free of duplicates
 * and of the contact's own id, and validContact decides whether the converters export a contact at
 * all.
 */
package com.elsarix.extension.contacts.objects;

import java.util.ArrayList;

public class Contact
{
	public static final String TAG = Contact.class.getSimpleName();
	
	
	/**
	 * These values become the property names seen by the consumer of the converted object, so
	 * renaming one changes the output format.
	 */
	public	static final String		CONTACT_ID		= "contactId";
	public	static final String		PREFIX			= "prefix";
	public	static final String		FIRST_NAME		= "firstName";
	public	static final String		MIDDLE_NAME		= "middleName";
	public	static final String		LAST_NAME		= "lastName";
	public	static final String		FULL_NAME		= "fullName";
	public	static final String		NICKNAME		= "nickName";
	public	static final String		SUFFIX			= "suffix";
	public	static final String		BIRTHDAY		= "birthday";
	
	public	static final String		NOTE			= "note";
	public	static final String		PHONE_COUNT		= "phoneCount";
	public	static final String		EMAIL_COUNT		= "emailCount";
	
	public	static final String		EMAILS			= "emailAddresses";
	public	static final String		PHONES			= "phoneNumbers";
	public	static final String		DATES			= "dates";
	
	public	static final String		ORGANISATION	= "organisation";
	public	static final String		ADDRESSES		= "addresses";
	public	static final String		HASIMAGE		= "hasImage";
	public	static final String		IMAGEWIDTH		= "imageWidth";
	public	static final String		IMAGEHEIGHT		= "imageHeight";
	
	public	static final String		CREATIONDATE		= "creationDate";
	public	static final String		MODIFICATIONDATE	= "modificationDate";
	public	static final String		ACCOUNT_NAME		= "accountName";
	
	public	static final String		WEBSITES				= "websites";
	public	static final String		INSTANTMESSAGING		= "instantMessaging";
	
	public static final String		LINKED_IDS				= "linkedIds";
	
	
	public	String		id;
	public	String		prefix;
	public	String		firstName;
	public	String		middleName;
	public	String		lastName;
	public	String		fullName;
	public	String		nickName;
	public	String		suffix;
	public	String		birthday;
	
	public	String		note		= "";
	/**
	 * These counts are stored separately from the phones and emails lists, and nothing here
	 * derives one from the other.
	 */
	public	int			phoneCount	= 0;
	public	int			emailCount	= 0;
	
	public	ArrayList<ContactProperty>		emails;
	public	ArrayList<ContactProperty>		phones;
	public	ArrayList<ContactDate>			dates;
	
	public	String							organisationName	= "";
	public	String							organisationTitle	= "";
	/**
	 * Each Address carries its own label/value property list, which the converters flatten into
	 * keys of one object.
	 */
	public	ArrayList<Address>				addresses;
	public	boolean			hasImage		= false;
	public	int             imageWidth      = 0;
	public	int             imageHeight     = 0;
	
	/**
	 * Zero means unset: ContactsJSONHelper leaves out the creation and modification keys when they
	 * are zero.
	 */
	public	long						creationDate		= 0;
	public	long						modificationDate	= 0;
	

	public	ArrayList<ContactProperty>		websites;
	public	ArrayList<InstantMessageService>	instantMessaging;
	
	/**
	 * Add to this list through addLinkedId so the no-duplicate and not-self rules hold.
	 */
	public 	ArrayList<String>				linkedIds;
			
	
	
	/**
	 * Every list is created empty here, so a new contact serialises as empty arrays rather than
	 * failing.
	 */
	public Contact() 
	{
		emails				= new ArrayList<ContactProperty>();
		phones				= new ArrayList<ContactProperty>();
		addresses			= new ArrayList<Address>();
		dates				= new ArrayList<ContactDate>();
		websites			= new ArrayList<ContactProperty>();
		instantMessaging	= new ArrayList<InstantMessageService>();
        linkedIds           = new ArrayList<String>();
	}
	
	
	
	
	/**
	 * The id must not be null, because id.equals is called on it. For example, with this.id "5"
	 * and linkedIds ["7"], adding "7" or "5" changes nothing, while adding "9" appends it.
	 */
	public void addLinkedId( String id )
    {
        boolean found = false;
        for (int i = 0; i < linkedIds.size(); ++i)
        {
            // There is no break, so the whole list is always scanned; the |= keeps found true once
            // any entry matches.
            found |= id.equals( linkedIds.get(i) );
        }
        if (!found)
        {
            // A contact is never recorded as linked to itself.
            if (!id.equals(this.id))
            {
                linkedIds.add(id);
            }
        }
    }

	
	
	public String toString() 
	{
		// Null name parts are printed as the text "null" by String.format.
		return String.format( "[Contact(%s,%s,%s)]", firstName, middleName, lastName );
	}
	
	
	
	
	/**
	 * Validate contact object
	 * @param contact
	 * @return true or false
	 */
	public static Boolean validContact( Contact contact ) 
	{
		// must have a full, first or last name
		if (contact.fullName != null && !contact.fullName.isEmpty()) 
			return true;
		
		// A middle name alone does not count, so a contact with only middleName set is rejected; a
		// null contact throws NullPointerException.
		if (contact.firstName != null && !contact.firstName.isEmpty()) 
			return true;
		
		if (contact.lastName != null && !contact.lastName.isEmpty()) 
			return true;
		
		return false;
	}
	
}
