/*
 * Turns rows of the contacts Data table, where each row holds one piece of data for one contact,
 * into Contact objects kept in a shared map keyed by contact id. Both passes walk the cursor from
 * its first row and fetch the row's Contact through ContactsController.getContact. They then fill
 * fields according to the row's MIME type, so rows for the same contact add to one object. The
 * basic pass sets names, phone and email counts, the birthday and photo dimensions. The extended
 * pass also builds lists of phones, emails, dates, addresses, websites and messaging accounts, and
 * records every raw contact id. Two private helpers turn website and event type codes into English
 * labels.
 */
package com.elsarix.extension.contacts.controller;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import com.elsarix.extension.contacts.ContactsExtension;
import com.elsarix.extension.contacts.objects.Address;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.objects.ContactDate;
import com.elsarix.extension.contacts.objects.ContactProperty;
import com.elsarix.extension.contacts.objects.InstantMessageService;
import com.elsarix.extension.contacts.utils.Errors;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class ContactsCursor 
{
	
	public final static String TAG = ContactsCursor.class.getSimpleName();

	/**
	 * Fills only summary fields, so phones and emails are counted but not stored. A failing row is
	 * reported and skipped, and the loop goes on to the next row.
	 */
	public static void processBasicContacts( final Cursor cursor, HashMap<String,Contact> contacts )
	{
		try
		{
			String contactId, mimeType;
			Contact contact;
			byte[] imageData;
			
			// The result is not checked. With no rows, the first reads fail inside the inner try,
			// and moveToNext then ends the loop.
			cursor.moveToFirst();
			do
			{
				// The try for each row keeps one bad row from stopping the pass.
				try
				{
					contactId	= cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					mimeType	= cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
					
					// The Contact for this row's id comes from the shared map through
					// ContactsController.getContact, and every branch below writes into it.
					contact = ContactsController.getContact(contactId, contacts);
					// A later StructuredName row for the same contact overwrites all six name
					// fields, including with null where a column is empty.
					if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
						contact.prefix		= cursor.getString(cursor.getColumnIndex(StructuredName.PREFIX));
						contact.fullName	= cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));
						contact.firstName	= cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
						contact.middleName	= cursor.getString(cursor.getColumnIndex(StructuredName.MIDDLE_NAME));
						contact.lastName	= cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
						contact.suffix		= cursor.getString(cursor.getColumnIndex(StructuredName.SUFFIX));
					}
					else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
						// The count is incremented, not set, so two phone rows for one contact
						// give phoneCount 2.
						contact.phoneCount += 1;
					}
					else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
						contact.emailCount += 1;
					}
					else if (mimeType.equals(Event.CONTENT_ITEM_TYPE)) 
					{
						int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
						// Only birthday events are kept in this pass. Other event types are
						// ignored, and if there are several birthday rows, the last one read wins.
						if (type == Event.TYPE_BIRTHDAY)
							contact.birthday = cursor.getString(cursor.getColumnIndex(Event.DATA));
					}
					else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) 
					{
						imageData = cursor.getBlob(cursor.getColumnIndex(Photo.PHOTO));
						if ( imageData != null )
						{
							// hasImage is set before decoding, so it stays true even when the
							// bytes cannot be decoded.
							contact.hasImage = true;
							InputStream inputStream = new ByteArrayInputStream(imageData);

				            final BitmapFactory.Options options = new BitmapFactory.Options();
				            // With inJustDecodeBounds set, decodeStream reads only the image
				            // header and fills outWidth and outHeight without building a bitmap.
				            // They are -1 if decoding fails.
				            options.inJustDecodeBounds = true;
				            BitmapFactory.decodeStream( inputStream, null, options );
	
							contact.imageHeight = options.outHeight;
							contact.imageWidth	= options.outWidth;
						}
					}
		        }
		        catch (Exception e)
		        {
		        	Errors.handleException(e);
		        }
			}
			while (cursor.moveToNext());
		}
		catch(Exception e)
		{
			Errors.handleException(e);
		}
	}
	
	
	
	
	
	/**
	 * Builds the full contact detail. There is no try for each row here, so the first exception
	 * ends the whole pass through the outer catch, and rows already read stay written into the
	 * map.
	 */
	@SuppressLint("InlinedApi")
	public static void processExtendedContacts( final Cursor cursor, HashMap<String,Contact> contacts, final ContentResolver cr )
    {
		try
		{
			String contactId, rawId, mimeType;
			Contact contact;
			byte[] imageData;
			
			cursor.moveToFirst();
			do
			{
				contactId	= cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				rawId		= cursor.getString(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
				mimeType	= cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
				
				contact = ContactsController.getContact(contactId, contacts);
				
				if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
					contact.prefix		= cursor.getString(cursor.getColumnIndex(StructuredName.PREFIX));
					contact.fullName	= cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));
					contact.firstName	= cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
					contact.middleName	= cursor.getString(cursor.getColumnIndex(StructuredName.MIDDLE_NAME));
					contact.lastName	= cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
					contact.suffix		= cursor.getString(cursor.getColumnIndex(StructuredName.SUFFIX));
					
					// CONTACT_LAST_UPDATED_TIMESTAMP exists from API 18 (JELLY_BEAN_MR2). On older
					// devices modificationDate keeps whatever value it already had.
					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
					{
						contact.modificationDate = cursor.getLong(cursor.getColumnIndex(StructuredName.CONTACT_LAST_UPDATED_TIMESTAMP));
					}
				}
				else if (mimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
					contact.nickName = cursor.getString(cursor.getColumnIndex(Nickname.NAME));
				}
				else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) 
				{
					// IS_PRIMARY is read as text and parsed, and any non-zero value means primary.
					// A null value would make parseInt throw, and the outer catch would then end
					// the pass.
					int primaryVal	= Integer.parseInt(cursor.getString(cursor.getColumnIndex(Phone.IS_PRIMARY)));
					int type		= cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
					String label	= cursor.getString(cursor.getColumnIndex(Phone.LABEL));
					// For standard types this gives the platform's localised label. For
					// TYPE_CUSTOM it gives the row's own label. It needs ContactsExtension.context
					// to supply an activity for its resources.
					CharSequence typeLabel = Phone.getTypeLabel( ContactsExtension.context.getActivity().getResources(), type, label);
					
					ContactProperty prop = new ContactProperty();
					prop.value		= cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
					prop.label		= typeLabel.toString();
					prop.isPrimary	= (primaryVal != 0);
					contact.phones.add(prop);
					// The count is reset to the list length rather than incremented, so it always
					// matches phones.
					contact.phoneCount = contact.phones.size();
				}
				else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) 
				{
					int primaryVal	= Integer.parseInt(cursor.getString(cursor.getColumnIndex(Email.IS_PRIMARY)));
					int type		= cursor.getInt(cursor.getColumnIndex(Email.TYPE));
					String label	= cursor.getString(cursor.getColumnIndex(Email.LABEL));
					CharSequence typeLabel = Email.getTypeLabel( ContactsExtension.context.getActivity().getResources(), type, label);
					
					ContactProperty prop = new ContactProperty();
					prop.value		= cursor.getString(cursor.getColumnIndex(Email.ADDRESS));
					prop.label		= typeLabel.toString();
					prop.isPrimary	= (primaryVal != 0);
					contact.emails.add(prop);
					contact.emailCount = contact.emails.size();
				}
				else if ( mimeType.equals(Event.CONTENT_ITEM_TYPE) )
				{
					int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
					// Birthdays go to the single birthday field. Every other event type is added
					// to the dates list.
					if ( type == Event.TYPE_BIRTHDAY )
					{
						contact.birthday = cursor.getString(cursor.getColumnIndex(Event.DATA));
					}
					else 
					{
						ContactDate date = new ContactDate();
						// Birthday rows never reach here, so event_getTypeLabel only sees custom,
						// anniversary, other or unknown codes.
						date.label		= event_getTypeLabel(cursor.getInt(cursor.getColumnIndex(Event.TYPE)), cursor.getString(cursor.getColumnIndex(Event.LABEL)));
						date.dateString = cursor.getString(cursor.getColumnIndex(Event.DATA));
						contact.dates.add(date);
					}
				}
				else if ( mimeType.equals(Organization.CONTENT_ITEM_TYPE) ) 
				{
					// A contact with several Organization rows keeps the company and title of the
					// last row read.
					contact.organisationName	= cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
					contact.organisationTitle	= cursor.getString(cursor.getColumnIndex(Organization.TITLE));
				}
				else if ( mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE) ) 
				{
					Address address = new Address();
					// Each address holds properties under the fixed keys street, city, zip,
					// country and formatted_address. An empty column gives a null value rather
					// than a missing key.
					address.properties.add(new ContactProperty("street",				cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET))));
					address.properties.add(new ContactProperty("city",					cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY))));
					address.properties.add(new ContactProperty("zip",					cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE))));
					address.properties.add(new ContactProperty("country",				cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY))));
					address.properties.add(new ContactProperty("formatted_address",		cursor.getString(cursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS))));
					contact.addresses.add(address);
				}
				else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) 
				{
					imageData = cursor.getBlob(cursor.getColumnIndex(Photo.PHOTO));
					if ( imageData != null )
					{
						// Only the first photo row that has data is measured. Later photo rows for
						// the same contact are ignored.
						if ( contact.hasImage == false )
						{
							contact.hasImage = true;
							InputStream inputStream = new ByteArrayInputStream(imageData);
	
				            final BitmapFactory.Options options = new BitmapFactory.Options();
				            options.inJustDecodeBounds = true;
				            BitmapFactory.decodeStream( inputStream, null, options );
	
							contact.imageHeight = options.outHeight;
							contact.imageWidth	= options.outWidth;
						}
					}
				}
				else if ( mimeType.equals(Website.CONTENT_ITEM_TYPE) ) 
				{
					ContactProperty prop = new ContactProperty();
					// Website labels are fixed English strings from website_getTypeLabel, not
					// localised ones like the phone and email labels.
					prop.label		= website_getTypeLabel(cursor.getInt(cursor.getColumnIndex(Website.TYPE)), cursor.getString(cursor.getColumnIndex(Website.LABEL)));
					prop.value		= cursor.getString(cursor.getColumnIndex(Website.URL));
					prop.isPrimary	= Integer.parseInt(cursor.getString(cursor.getColumnIndex(Website.IS_PRIMARY))) != 0;
					contact.websites.add(prop);
				}
				else if ( mimeType.equals(Im.CONTENT_ITEM_TYPE) ) 
				{
					InstantMessageService service = new InstantMessageService();
					// For PROTOCOL_CUSTOM, getProtocolLabel uses the CUSTOM_PROTOCOL text. For
					// other protocols it uses the platform's label.
					service.service = Im.getProtocolLabel( ContactsExtension.context.getActivity().getResources(), cursor.getInt(cursor.getColumnIndex(Im.PROTOCOL)), cursor.getString(cursor.getColumnIndex(Im.CUSTOM_PROTOCOL))).toString();
					service.username = cursor.getString(cursor.getColumnIndex(Im.DATA));
					contact.instantMessaging.add(service);
				}
				else if ( mimeType.equals(Note.CONTENT_ITEM_TYPE) ) 
				{
					// Like the organisation fields, the last Note row read wins.
					contact.note	= cursor.getString(cursor.getColumnIndex(Note.NOTE));
				}
				// This runs for every row, including rows whose MIME type matched no branch, so
				// each raw contact contributing data is recorded.
				contact.addLinkedId( rawId );
			}
			while (cursor.moveToNext());
		}
		catch(Exception e)
		{
			Errors.handleException(e);
		}
	}

	
	
	/**
	 * Maps a Website.TYPE code to a fixed English label. TYPE_CUSTOM returns the given label
	 * unchanged, which may be null. Any unknown code gives "Other". For example, TYPE_FTP gives
	 * "FTP" whatever label is passed in.
	 */
	private static String website_getTypeLabel(int type, String label) 
	{
		switch( type )
		{
		/* CUSTOM keeps the given label */
		case CommonDataKinds.Website.TYPE_CUSTOM:
																break;
		case CommonDataKinds.Website.TYPE_BLOG:					label = "Blog";
																break;
		case CommonDataKinds.Website.TYPE_FTP:					label = "FTP";
																break;
		/* HOME */
		case CommonDataKinds.Website.TYPE_HOMEPAGE:				label = "Homepage";
																break;
		case CommonDataKinds.Website.TYPE_HOME:					label = "Home";
																break;
		/* OTHER */
		case CommonDataKinds.Website.TYPE_OTHER:				label = "Other";
																break;
		case CommonDataKinds.Website.TYPE_PROFILE:				label = "Profile";
																break;
		/* WORK */
		case CommonDataKinds.Website.TYPE_WORK:					label = "Work";
																break;
		/* DEFAULT */
		default:
																label = "Other";
																break;
		}
		
		return label;
	}
	
	
	
	/**
	 * Maps an Event.TYPE code to a fixed English label. TYPE_CUSTOM keeps the given label, while
	 * TYPE_OTHER and unknown codes give "Other". For example, TYPE_ANNIVERSARY with label
	 * "Wedding" returns "Anniversary", and the label is dropped.
	 */
	private static String event_getTypeLabel( int type, String label ) 
	{
		switch( type )
		{
			/* CUSTOM keeps the given label */
			case CommonDataKinds.Event.TYPE_CUSTOM:
																break;
			case CommonDataKinds.Event.TYPE_BIRTHDAY:			label = "Birthday";
																break;
			case CommonDataKinds.Event.TYPE_ANNIVERSARY:		label = "Anniversary";
																break;

			case CommonDataKinds.Event.TYPE_OTHER:
			default:
																label = "Other";
																break;
		}
		
		return label;
	}
	
	
	
}
