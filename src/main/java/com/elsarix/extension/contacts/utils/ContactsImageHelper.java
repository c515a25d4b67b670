/*
 * Loads a contact's photo blob from the Android contacts provider and returns it as an in-memory
 * stream. The method returns null when the provider gives no cursor, when there is no row, when
 * the blob is empty, or when reading fails.
 */
package com.elsarix.extension.contacts.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ContactsImageHelper 
{
	
	public static String		TAG						= ContactsImageHelper.class.getSimpleName();
	
	
	public ContactsImageHelper() 
	{
	}

	
	
	
	
	
	public static InputStream openPhoto(long contactId, ContentResolver contentResolver)
	{
		Logger.d( TAG, "openPhoto( %d )", contactId );
		
		Uri contactUri = ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, contactId);
		// The path has the form contacts/<id>/photo, and the query reads only the PHOTO column of
		// that row.
		Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = contentResolver.query( photoUri, new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
		if (cursor == null) 
		{
			return null;
		}
		try 
		{
			if (cursor.moveToFirst()) 
			{
				byte[] data = cursor.getBlob( 0 );
				if (data != null)
				{
					// The bytes are already in memory, so the stream stays readable after the
					// cursor is closed in finally.
					return new ByteArrayInputStream( data );
				}
			}
		}
		catch (Exception e)
		{
			// A failure is printed and the method then falls through to return null.
			Errors.handleException( e );
		}
		finally 
		{
			cursor.close();
		}
		return null;
		
	}
	
	
	
	
	
	
}
