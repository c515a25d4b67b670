// Stand-in for the device's contacts database (the platform's contacts provider is not part of
// the Android jar run here): a ContentProvider for ContactsContract.AUTHORITY on SQLite, covering
// raw contact and data row inserts, data queries, contacts by id with their photo uris, a
// contact's photo, and opening a photo uri. Each raw contact forms its own contact. The host's
// part registers it, e.g. Robolectric.setupContentProvider(DeviceContactsProvider.class,
// ContactsContract.AUTHORITY).
package devicecontacts;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceContactsProvider extends ContentProvider
{
	private static final int RAW_CONTACTS = 1, DATA = 2, CONTACTS = 3, CONTACT = 4, CONTACT_PHOTO = 5;
	private static final UriMatcher MATCHER = new UriMatcher( UriMatcher.NO_MATCH );
	static
	{
		MATCHER.addURI( ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS );
		MATCHER.addURI( ContactsContract.AUTHORITY, "data", DATA );
		MATCHER.addURI( ContactsContract.AUTHORITY, "contacts", CONTACTS );
		MATCHER.addURI( ContactsContract.AUTHORITY, "contacts/#", CONTACT );
		MATCHER.addURI( ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO );
	}

	private static final String PHOTO_ROW = "mimetype = '" + Photo.CONTENT_ITEM_TYPE + "' AND data15 IS NOT NULL";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate()
	{
		helper = new SQLiteOpenHelper( getContext(), null, null, 1 )
		{
			@Override
			public void onCreate( SQLiteDatabase db )
			{
				db.execSQL( "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_last_updated_timestamp INTEGER)" );
				db.execSQL( "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER NOT NULL, account_type TEXT, account_name TEXT)" );
				StringBuilder data = new StringBuilder( "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0" );
				for (int i = 1; i <= 14; i++) data.append( ", data" ).append( i ).append( " TEXT" );
				db.execSQL( data.append( ", data15 BLOB)" ).toString() );
				db.execSQL( "CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id, contacts.contact_last_updated_timestamp AS contact_last_updated_timestamp"
						+ " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id JOIN contacts ON contacts._id = raw_contacts.contact_id" );
				String photoUri = "CASE WHEN EXISTS (SELECT 1 FROM view_data WHERE view_data.contact_id = contacts._id AND " + PHOTO_ROW + ")"
						+ " THEN '" + ContactsContract.Contacts.CONTENT_URI + "/' || contacts._id || '/photo' END";
				// Only the contacts' own columns and the two photo uris are given here; the
				// platform provider's contact rows also carry columns such as display_name, which
				// a projection here cannot name without an SQLite error.
				db.execSQL( "CREATE VIEW view_contacts AS SELECT contacts.*, " + photoUri + " AS " + ContactsContract.Contacts.PHOTO_URI + ", "
						+ photoUri + " AS " + ContactsContract.Contacts.PHOTO_THUMBNAIL_URI + " FROM contacts" );
			}

			@Override
			public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
			{
			}
		};
		return true;
	}

	private void enforce( String permission )
	{
		if (getContext().checkCallingOrSelfPermission( permission ) != PackageManager.PERMISSION_GRANTED)
		{
			throw new SecurityException( "Permission denial: requires " + permission );
		}
	}

	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
	{
		enforce( Manifest.permission.READ_CONTACTS );
		SQLiteDatabase db = helper.getReadableDatabase();
		switch (MATCHER.match( uri ))
		{
			case DATA:
				return db.query( "view_data", projection, selection, selectionArgs, null, null, sortOrder );
			case CONTACTS:
				return db.query( "view_contacts", projection, selection, selectionArgs, null, null, sortOrder );
			case CONTACT:
				return db.query( "view_contacts", projection, DatabaseUtils.concatenateWhere( selection, "_id = ?" ),
						DatabaseUtils.appendSelectionArgs( selectionArgs, new String[] { uri.getPathSegments().get( 1 ) } ), null, null, sortOrder );
			case CONTACT_PHOTO:
				return db.query( "view_data", projection, "contact_id = ? AND " + PHOTO_ROW,
						new String[] { uri.getPathSegments().get( 1 ) }, null, null, null );
			default:
				throw new IllegalArgumentException( "Unknown uri " + uri );
		}
	}

	@Override
	public Uri insert( Uri uri, ContentValues values )
	{
		enforce( Manifest.permission.WRITE_CONTACTS );
		SQLiteDatabase db = helper.getWritableDatabase();
		long now = System.currentTimeMillis();
		switch (MATCHER.match( uri ))
		{
			case RAW_CONTACTS:
			{
				ContentValues contact = new ContentValues();
				contact.put( "contact_last_updated_timestamp", now );
				ContentValues raw = new ContentValues( values );
				raw.put( "contact_id", db.insertOrThrow( "contacts", null, contact ) );
				return ContentUris.withAppendedId( uri, db.insertOrThrow( "raw_contacts", null, raw ) );
			}
			case DATA:
			{
				long id = db.insertOrThrow( "data", null, values );
				db.execSQL( "UPDATE contacts SET contact_last_updated_timestamp = ? WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
						new Object[] { now, values.getAsLong( "raw_contact_id" ) } );
				return ContentUris.withAppendedId( uri, id );
			}
			default:
				throw new IllegalArgumentException( "Unknown uri " + uri );
		}
	}

	/**
	 * Opens a contact's photo (contacts/#/photo) for reading.
	 */
	@Override
	public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException
	{
		byte[] photo = null;
		// Only contacts/#/photo is served here; the platform provider also opens other photo uris,
		// such as a contact's display_photo.
		if (MATCHER.match( uri ) == CONTACT_PHOTO)
		{
			try (Cursor c = query( uri, new String[] { Photo.PHOTO }, null, null, null ))
			{
				if (c.moveToFirst()) photo = c.getBlob( 0 );
			}
		}
		if (photo == null) throw new FileNotFoundException( uri.toString() );
		try
		{
			File file = File.createTempFile( "photo", ".img", getContext().getCacheDir() );
			try (FileOutputStream out = new FileOutputStream( file ))
			{
				out.write( photo );
			}
			return ParcelFileDescriptor.open( file, ParcelFileDescriptor.MODE_READ_ONLY );
		}
		catch (IOException e)
		{
			throw new FileNotFoundException( e.getMessage() );
		}
	}

	@Override
	public String getType( Uri uri )
	{
		// Gives null for every uri here, while the platform's contacts provider returns the MIME
		// type of each contacts uri.
		return null;
	}

	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
	{
		// Refused here, while the platform's contacts provider updates rows.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs )
	{
		// Refused here, while the platform's contacts provider deletes rows.
		throw new UnsupportedOperationException();
	}
}
