/*
 * Connects an extension context to the Android contacts provider. It reads contact data rows
 * either synchronously or through the activity's LoaderManager, and it inserts contacts either as
 * one batch of provider operations or through the system's insert screen. The constructor builds
 * the permission list once, from READ_CONTACTS plus whichever optional permissions the manifest
 * declares, and hasAccess checks it before any async start. Each async starter clears the shared
 * contacts map and recreates its loader by id; onCreateLoader builds the matching query, and
 * onLoadFinished turns the cursor into contacts through ContactsCursor and dispatches them as an
 * event. After dispose the controller must not be used.
 */
package com.elsarix.extension.contacts.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.contacts.events.ContactsEvent;
import com.elsarix.extension.contacts.events.ContactsJSONEvent;
import com.elsarix.extension.contacts.objects.Address;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.objects.ContactProperty;
import com.elsarix.extension.contacts.permissions.Authorisation;
import com.elsarix.extension.contacts.utils.ContactsJSONHelper;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/*
 * Requires :
 * 
 * 		android.permission.READ_CONTACTS
 * 
 * Optionally uses (if declared in the manifest) :
 * 
 * 		android.permission.GET_ACCOUNTS
 * 		android.permission.WRITE_CONTACTS
 * 		android.permission.WRITE_EXTERNAL_STORAGE
 * 	
 */
@SuppressLint("InlinedApi")
public class ContactsController
	implements
		LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Log tag passed to every Logger call in this class.
	 */
	public static String											TAG										= ContactsController.class.getSimpleName();

	////
	//	Constants
	///
	private static final int										GET_CONTACTS_BASIC_QUERY_ID					= 11;
	/**
	 * Loader ids 11 to 15 share the activity's LoaderManager with
	 * SaveImagesLoaderManager.LOADER_ID, so they must stay distinct from it; onCreateLoader and
	 * onLoadFinished switch on these values to choose the query and the event.
	 */
	private static final int										GET_CONTACTS_EXTENDED_QUERY_ID				= 12;
	private static final int										GET_CONTACTS_JSON_QUERY_ID					= 13;
	private static final int										GET_CONTACTS_MODIFIED_QUERY_ID				= 14;
	private static final int										GET_CONTACTS_MODIFIED_JSON_QUERY_ID			= 15;
	
	/**
	 * Bundle key for the cut-off time in milliseconds; the modified-since starters write it and
	 * onCreateLoader reads it back.
	 */
	private static final String									TIMESTAMP									= "timestamp";
	
	
	/**
	 * A null sort order leaves rows in the provider's default order.
	 */
	public static final String 									SORT_ORDER 									= null;
	
    /**
     * These columns are reached through StructuredName but are the generic Data columns. No query
     * built from them filters on MIMETYPE, so rows of every data kind come back, and MIMETYPE
     * tells them apart.
     */
    public static final String[] 								BASIC_PROJECTION							= new String[] {
    		ContactsContract.CommonDataKinds.StructuredName._ID,
    		ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
    		ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
    		ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
    		ContactsContract.CommonDataKinds.StructuredName.IS_PRIMARY,
    		ContactsContract.CommonDataKinds.StructuredName.DATA1,
    		ContactsContract.CommonDataKinds.StructuredName.DATA2,
    		ContactsContract.CommonDataKinds.StructuredName.DATA3,
    		ContactsContract.CommonDataKinds.StructuredName.DATA4,
    		ContactsContract.CommonDataKinds.StructuredName.DATA5,
    		ContactsContract.CommonDataKinds.StructuredName.DATA6,
    		ContactsContract.CommonDataKinds.StructuredName.DATA7,
    		ContactsContract.CommonDataKinds.StructuredName.DATA8,
    		ContactsContract.CommonDataKinds.StructuredName.DATA9,
    		ContactsContract.CommonDataKinds.StructuredName.DATA10,
    		ContactsContract.CommonDataKinds.StructuredName.DATA11,
    		ContactsContract.CommonDataKinds.StructuredName.DATA12,
    		ContactsContract.CommonDataKinds.StructuredName.DATA13,
    		ContactsContract.CommonDataKinds.StructuredName.DATA14,
    		ContactsContract.CommonDataKinds.StructuredName.DATA15,
	};
    
    /**
     * Holds the same columns as BASIC_PROJECTION; used on devices below API 18, which lack the
     * last-updated column.
     */
    public static final String[] 								EXTENDED_PROJECTION_SDK_PRE_18				= new String[] {
    		ContactsContract.CommonDataKinds.StructuredName._ID,
    		ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
    		ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
    		ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
    		ContactsContract.CommonDataKinds.StructuredName.IS_PRIMARY,
    		ContactsContract.CommonDataKinds.StructuredName.DATA1,
    		ContactsContract.CommonDataKinds.StructuredName.DATA2,
    		ContactsContract.CommonDataKinds.StructuredName.DATA3,
    		ContactsContract.CommonDataKinds.StructuredName.DATA4,
    		ContactsContract.CommonDataKinds.StructuredName.DATA5,
    		ContactsContract.CommonDataKinds.StructuredName.DATA6,
    		ContactsContract.CommonDataKinds.StructuredName.DATA7,
    		ContactsContract.CommonDataKinds.StructuredName.DATA8,
    		ContactsContract.CommonDataKinds.StructuredName.DATA9,
    		ContactsContract.CommonDataKinds.StructuredName.DATA10,
    		ContactsContract.CommonDataKinds.StructuredName.DATA11,
    		ContactsContract.CommonDataKinds.StructuredName.DATA12,
    		ContactsContract.CommonDataKinds.StructuredName.DATA13,
    		ContactsContract.CommonDataKinds.StructuredName.DATA14,
    		ContactsContract.CommonDataKinds.StructuredName.DATA15,
	};

    /**
     * Adds CONTACT_LAST_UPDATED_TIMESTAMP, the column the modified-since selection in
     * onCreateLoader compares against.
     */
    public static final String[] 								EXTENDED_PROJECTION_SDK_18				= new String[] {
    		ContactsContract.CommonDataKinds.StructuredName._ID,
    		ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
    		ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
    		ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
    		ContactsContract.CommonDataKinds.StructuredName.IS_PRIMARY,
    		ContactsContract.CommonDataKinds.StructuredName.DATA1,
    		ContactsContract.CommonDataKinds.StructuredName.DATA2,
    		ContactsContract.CommonDataKinds.StructuredName.DATA3,
    		ContactsContract.CommonDataKinds.StructuredName.DATA4,
    		ContactsContract.CommonDataKinds.StructuredName.DATA5,
    		ContactsContract.CommonDataKinds.StructuredName.DATA6,
    		ContactsContract.CommonDataKinds.StructuredName.DATA7,
    		ContactsContract.CommonDataKinds.StructuredName.DATA8,
    		ContactsContract.CommonDataKinds.StructuredName.DATA9,
    		ContactsContract.CommonDataKinds.StructuredName.DATA10,
    		ContactsContract.CommonDataKinds.StructuredName.DATA11,
    		ContactsContract.CommonDataKinds.StructuredName.DATA12,
    		ContactsContract.CommonDataKinds.StructuredName.DATA13,
    		ContactsContract.CommonDataKinds.StructuredName.DATA14,
    		ContactsContract.CommonDataKinds.StructuredName.DATA15,
    		ContactsContract.CommonDataKinds.StructuredName.CONTACT_LAST_UPDATED_TIMESTAMP,
	};

    public static String[] getExtendedProjection()
    {
    	// JELLY_BEAN_MR2 is API 18, the first level with the last-updated timestamp column.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    	{
    		return EXTENDED_PROJECTION_SDK_18;
    	}
    	return EXTENDED_PROJECTION_SDK_PRE_18;
    }

	

	//////////////////////////////////////////////////////////
	//
	//	VARIABLES
	//
	
	//	Extension
	private IExtensionContext 										_extContext;									
	
	//	Data
	private HashMap<String,Contact> 								_contactsMap;
	
	//	Auth
	private Authorisation											_auth;
	private String[]												_permissions;
	
	
	
	
	
	//////////////////////////////////////////////////////////
	//
	//	CONSTRUCTOR
	//
	
    public ContactsController( IExtensionContext extensionContext ) 
    {
    	// Must be assigned before checkManifestForPermissions below, which reads the activity
    	// through this field.
    	_extContext = extensionContext;	
    	_contactsMap = new HashMap<String,Contact>();
    	
    	_auth = new Authorisation( _extContext );
		// Computed once here and reused by hasAccess, authorisationStatus and requestAccess, so
		// manifest changes are only seen by a new controller.
		_permissions = checkManifestForPermissions(
				new String[]
				{
					Manifest.permission.READ_CONTACTS
				},
				new String[]
				{
					Manifest.permission.GET_ACCOUNTS,
					Manifest.permission.WRITE_CONTACTS,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
        		} 
		);
    }
    
    /**
	 * Dispose any resources
	 */
	public void dispose( ) 
	{
		// Clears the map and destroys all five query loaders so that no onLoadFinished arrives for
		// them after teardown.
		_contactsMap.clear();
		if ( _extContext != null && _extContext.getActivity() != null )
		{
			_extContext.getActivity().getLoaderManager().destroyLoader( GET_CONTACTS_BASIC_QUERY_ID );
			_extContext.getActivity().getLoaderManager().destroyLoader( GET_CONTACTS_EXTENDED_QUERY_ID );
			_extContext.getActivity().getLoaderManager().destroyLoader( GET_CONTACTS_JSON_QUERY_ID );
			_extContext.getActivity().getLoaderManager().destroyLoader( GET_CONTACTS_MODIFIED_QUERY_ID );
			_extContext.getActivity().getLoaderManager().destroyLoader( GET_CONTACTS_MODIFIED_JSON_QUERY_ID );
		}
		// Any later call that reaches _extContext would dereference null, so the controller must
		// be discarded after this.
		_extContext = null;
    }
    
    
    /**
     * Utility function that returns the required permissions along with 
     * any of the optional permissions declared in the application manifest
     * 
     * @param required
     * @param optional
     */
    private String[] checkManifestForPermissions( String[] required, String[] optional )
	{
		// Required permissions always come first. Optional ones follow in the order the manifest
		// lists them. Example: a manifest declaring WRITE_CONTACTS and then GET_ACCOUNTS yields
		// READ_CONTACTS, WRITE_CONTACTS, GET_ACCOUNTS.
		ArrayList<String> perms = new ArrayList<String>();
		
		for( String requiredPermission : required )
		{
			perms.add( requiredPermission );
		}
		
    	PackageManager			pm   			= _extContext.getActivity().getPackageManager();
		try 
    	{  
    		// GET_PERMISSIONS fills requestedPermissions with the names declared in the manifest.
    		PackageInfo info = pm.getPackageInfo( _extContext.getActivity().getPackageName(), PackageManager.GET_PERMISSIONS );
    		
			for ( int i=0; i<info.requestedPermissions.length; i++ )
			{
				for( String optionalPermission : optional )
				{
					// Only exact name matches count. An optional permission the manifest does not
					// declare is left out and is never requested.
					if ( optionalPermission.equals( info.requestedPermissions[i] ) )
					{
						perms.add( optionalPermission );					
					}
				}
			}
    	} 
    	catch ( Exception e )
    	{ 
    		// Any failure is only printed, and whatever was gathered up to that point is returned,
    		// which always includes the required permissions.
    		e.printStackTrace();
    	}
		// Arrays.copyOf with String[].class turns the Object[] from toArray into a String[] of the
		// same length.
		return Arrays.copyOf(perms.toArray(), perms.size(), String[].class);
	}
    
    
    
	public boolean hasAccess()
	{
		Logger.d( TAG, "hasAccess()" );
		
		// Answers for the whole list, so a declared optional permission that is not granted also
		// makes this false.
		return _auth.hasPermissions( _permissions );
	}
	
	
	public String authorisationStatus()
	{
		Logger.d( TAG, "authorisationStatus()" );
		
		// Returns one of three strings: "authorised" when every listed permission is held,
		// otherwise "should_explain" or "not_determined" depending on shouldExplainPermissions.
		return _auth.hasPermissions( _permissions ) ? "authorised"
														:
													_auth.shouldExplainPermissions( _permissions ) ? "should_explain"
																								   : "not_determined";
	}
	
	
	public boolean requestAccess()
	{
		Logger.d( TAG, "requestAccess() : %s", Arrays.toString( _permissions ) );
		
		// Requests the same list that hasAccess checks, optional permissions included.
		return _auth.requestPermissions( _permissions );
		
	}
	
	
	
	/**
	 * Returns a single contact from the passed contact ID
	 * 
	 * @param contactId
	 */
	public Contact getContactDetails( long contactId )
	{
		// Uses a local map, so this call does not disturb _contactsMap, which async loads fill.
		HashMap<String,Contact> contactsMap  = new HashMap<String,Contact>();
		
		final ContentResolver resolver = _extContext.getActivity().getContentResolver();
		// Selects every data row of the one contact. Phone.CONTACT_ID names the same column as
		// Data.CONTACT_ID.
		Cursor c = resolver.query( 
				ContactsContract.Data.CONTENT_URI, 
				getExtendedProjection(),
				String.format( "%s = ?", ContactsContract.CommonDataKinds.Phone.CONTACT_ID ),
				new String[] { Long.toString( contactId ) },
				null );
		ContactsCursor.processExtendedContacts( c, contactsMap, resolver );
		// The cursor is closed right after processing. It is not closed if processing throws.
		c.close();
		
		// getContact returns the entry for this id, or adds a bare Contact carrying only the id.
		// An unknown id therefore gives an empty Contact, never null.
		Contact contact = getContact(  Long.toString( contactId ), contactsMap );
		
		return contact;
	}
	
	
	
	/**
	 * Returns a JSON string of the basic contact details, or "{}" on error
	 */
	public String getContactListBasic( )
	{
		Logger.d( TAG, "getContactListBasic()" );
		// Runs the whole query on the calling thread and checks no permission first. A missing
		// permission surfaces as an exception and ends in the "{}" result.
		try
		{
			HashMap<String,Contact> contactsMap  = new HashMap<String,Contact>();
			
			final ContentResolver resolver = _extContext.getActivity().getContentResolver();
			// No selection, so every data row of every contact is read.
			Cursor c = resolver.query( 
					ContactsContract.Data.CONTENT_URI, 
					BASIC_PROJECTION,
					null,
					null,
					null);
			ContactsCursor.processBasicContacts( c, contactsMap );
			c.close();
			
			JSONObject jsonObj = new JSONObject();
	        // The result takes the form {"contacts":[...]}, with the array built from the map's
	        // values by ContactsJSONHelper.
	        jsonObj.put( "contacts", ContactsJSONHelper.contactsToJSONArray( contactsMap ) );
			contactsMap.clear();
			
			return jsonObj.toString();
		} 
		catch ( Exception e )
		{
			Errors.handleException( e );
		}
		
		// Reached only after an exception; callers get an empty JSON object instead of an error.
		return "{}";
	}
	
	

	/**
	 * Returns a JSON string of the extended contact details, or "{}" on error
	 */
	public String getContactListExtended( )
	{
		Logger.d( TAG, "getContactListExtended()" );
		try
		{
			HashMap<String,Contact> contactsMap  = new HashMap<String,Contact>();
			
			final ContentResolver resolver = _extContext.getActivity().getContentResolver();
			// Uses the SDK-dependent projection, so on API 18 and above each row also carries the
			// last-updated timestamp.
			Cursor c = resolver.query( 
						ContactsContract.Data.CONTENT_URI, 
						getExtendedProjection(),
						null,
						null,
						null
					);
			// Unlike the basic pass, the extended pass also gets the resolver, which lets
			// ContactsCursor run further queries of its own.
			ContactsCursor.processExtendedContacts( c, contactsMap, resolver );
			c.close();

			JSONObject jsonObj = new JSONObject();
	        jsonObj.put( "contacts", ContactsJSONHelper.contactsToJSONArray( contactsMap ) );
	        
	        // The local map is cleared once the JSON text exists, since the string no longer needs
	        // it.
	        contactsMap.clear();
			
			return jsonObj.toString();
		} 
		catch ( Exception e )
		{
			Errors.handleException( e );
		}
		return "{}";
	}

	

	
	/**
	 * Returns true only when the load was started; the contacts arrive later in a GET_CONTACTS
	 * event from onLoadFinished.
	 */
	public boolean getContactListBasicAsync()
	{
		Logger.d( TAG, "getContactListBasicAsync()" );
		
		if ( hasAccess() && _extContext.getActivity() != null )
		{
			_contactsMap.clear();
			
			// initLoader reuses an existing loader with the same id and redelivers its old data,
			// so destroying the loader first forces a fresh query.
			_extContext.getActivity().getLoaderManager().destroyLoader( GET_CONTACTS_BASIC_QUERY_ID );
			_extContext.getActivity().getLoaderManager().initLoader( GET_CONTACTS_BASIC_QUERY_ID, null, this );
			return true;
		}
		return false;
	}
	
	
	/**
	 * Starts loading the extended contact details, dispatching an event when complete
	 * 
	 * @return true if the load was started
	 */
	public boolean getContactListExtendedAsync( )
	{
		Logger.d( TAG, "getContactListExtendedAsync()" );

		if ( hasAccess() && _extContext.getActivity() != null )
		{
			// Clears the shared map now so that getContacts reflects nothing stale while the load
			// runs.
			_contactsMap.clear();
			
			_extContext.getActivity().getLoaderManager().destroyLoader( GET_CONTACTS_EXTENDED_QUERY_ID );
			_extContext.getActivity().getLoaderManager().initLoader( GET_CONTACTS_EXTENDED_QUERY_ID, null, this );
			return true;
		}
		return false;
	}
	
	

	/**
	 * Starts loading the contacts, dispatching a JSON event when complete
	 * 
	 * @return true if the load was started
	 */
	public boolean getContactListAsJSON( )
	{
		Logger.d( TAG, "getContactListAsJSON()" );

		if ( hasAccess() && _extContext.getActivity() != null )
		{
			// Runs the same extended query as the loader above; the only difference is that
			// onLoadFinished dispatches a ContactsJSONEvent for this id.
			_contactsMap.clear();

			_extContext.getActivity().getLoaderManager().destroyLoader( GET_CONTACTS_JSON_QUERY_ID );
			_extContext.getActivity().getLoaderManager().initLoader( GET_CONTACTS_JSON_QUERY_ID, null, this );
			return true;
		}
		return false;
	}

	
	
	/**
	 * Starts loading the contacts which have been modified since the 
	 * specified date (Android 18+ only)
	 * 
	 * @param date
	 * @return true if the load was started
	 */
	public boolean getContactListModifiedSince( Date date )
	{
		// Logs via date.toString() before any check, so date must be non-null.
		Logger.d( TAG, "getContactListModifiedSince( %s )", date.toString() );

		if ( hasAccess() && _extContext.getActivity() != null )
		{
			// On devices below API 18 this returns false without starting anything, because the
			// filter column does not exist there.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
			{
				_contactsMap.clear();

				Bundle b = new Bundle();
				// Stores the cut-off as milliseconds since the epoch. Example: a Date of 5000 ms
				// becomes the selection argument "5000" in onCreateLoader.
				b.putLong( TIMESTAMP, date.getTime() );

				// Destroying first matters even more here: a reused loader would keep the previous
				// call's timestamp argument.
				_extContext.getActivity().getLoaderManager().destroyLoader( GET_CONTACTS_MODIFIED_QUERY_ID );
				_extContext.getActivity().getLoaderManager().initLoader( GET_CONTACTS_MODIFIED_QUERY_ID, b, this );
				return true;
			}
			Logger.d( TAG, "NOT SUPPORTED ON ANDROID < 18" );
		}

		return false;
	}


	
	/**
	 * Starts loading the contacts modified since the specified date, 
	 * dispatching a JSON event when complete (Android 18+ only)
	 * 
	 * @param date
	 * @return true if the load was started
	 */
	public boolean getContactListModifiedSinceAsJSON( Date date )
	{
		Logger.d( TAG, "getContactListModifiedSinceAsJSON( %s )", date.toString() );

		if ( hasAccess() && _extContext.getActivity() != null )
		{
			// Same gate and setup as getContactListModifiedSince; the only difference is the
			// loader id, which selects the JSON event on completion.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
			{
				_contactsMap.clear();

				Bundle b = new Bundle();
				b.putLong( TIMESTAMP, date.getTime() );

				_extContext.getActivity().getLoaderManager().destroyLoader( GET_CONTACTS_MODIFIED_JSON_QUERY_ID );
				_extContext.getActivity().getLoaderManager().initLoader( GET_CONTACTS_MODIFIED_JSON_QUERY_ID, b, this );
				return true;
			}
			Logger.d( TAG, "NOT SUPPORTED ON ANDROID < 18" );
		}
		return false;
	}

	

	
	/**
	 * Saves images for all contacts under imagePath. SaveImagesLoaderManager does the work in its
	 * own callbacks, not in this class.
	 */
	public boolean saveContactImages( String imagePath )
	{
		boolean result = false;
		
		// Returns true when the save was started, not when it finished.
		if ( hasAccess() && _extContext.getActivity() != null )
		{
			Bundle b = new Bundle();
			b.putString( SaveImagesLoaderManager.ARG_PATH, imagePath  );

			// Both image saves share SaveImagesLoaderManager.LOADER_ID with their own callbacks, so
			// a new call replaces any save still pending under that id.
			_extContext.getActivity().getLoaderManager().destroyLoader( SaveImagesLoaderManager.LOADER_ID );
			_extContext.getActivity().getLoaderManager().initLoader( SaveImagesLoaderManager.LOADER_ID, b, new SaveImagesLoaderManager( _extContext ) );
			
			result = true;
		}
		
		return result;
	}
	
	
	
	/**
	 * Same as saveContactImages, plus ARG_CONTACTID, which narrows the save to one contact.
	 */
	public boolean saveContactImage( int contactId, String imagePath )
	{
		boolean result = false;
		
		if ( hasAccess() && _extContext.getActivity() != null )
		{
			Bundle b = new Bundle();
			b.putString( SaveImagesLoaderManager.ARG_PATH, imagePath  );
			b.putInt( SaveImagesLoaderManager.ARG_CONTACTID, contactId );

			_extContext.getActivity().getLoaderManager().destroyLoader( SaveImagesLoaderManager.LOADER_ID );
			_extContext.getActivity().getLoaderManager().initLoader( SaveImagesLoaderManager.LOADER_ID, b, new SaveImagesLoaderManager( _extContext ) );
			
			result = true;
		}
		
		return result;
	}
	
	



	/////////////////////////////////////////////////////////////
	//
	//	ACCESSORS
	//
	
	public HashMap<String,Contact> getContacts()
	{ 
		// Returns the live shared map, not a copy. Every async start and every onLoadFinished
		// clears it, so callers should read it only after a completion event.
		return _contactsMap;
	}

	
	
	
	/////////////////////////////////////////////////////////////
	//
	//	Modification
	//
	
	public boolean addContact( Contact contact )
	{
		// Logs the contact's fields at debug level before validation, including every email, phone
		// and address value.
		Logger.d( TAG, "addContact( %s )", contact.toString() );
		
		// Only a contact accepted by Contact.validContact is written; any other returns false.
		if ( Contact.validContact( contact ) )
		{
			for ( ContactProperty p : contact.emails )
			{
				Logger.d( TAG, "email: %s:%s", p.label, p.value );
			}
			for ( ContactProperty p : contact.phones )
			{
				Logger.d( TAG, "phone: %s:%s", p.label, p.value );
			}
			for ( Address a : contact.addresses )
			{
				Logger.d( TAG, "address ---------- " );
				for ( ContactProperty p : a.properties )
				{
					Logger.d( TAG, "address: %s:%s", p.label, p.value );
				}
			}
			
			// Index of the raw-contact insert inside ops. Each back reference resolves to the id
			// that operation 0 produces, which is why the raw-contact insert must stay first.
			int rawId = 0;

			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		    // Null account type and name create a raw contact that belongs to no account.
		    ops.add(
		          ContentProviderOperation.newInsert( ContactsContract.RawContacts.CONTENT_URI )
		              .withValue( ContactsContract.RawContacts.ACCOUNT_TYPE, null )
		              .withValue( ContactsContract.RawContacts.ACCOUNT_NAME, null )
		              .build()
		    	);
		    
		    ////
		    //	name:
           ops.add(
          		ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI )
	              .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, rawId )
	              .withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE )
	              .withValue( ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, 				contact.firstName  )
	              .withValue( ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, 				contact.middleName  )
	              .withValue( ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, 				contact.lastName  )
	              .withValue( ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, 			contact.fullName )
	              .build() 
	              );
    
            ////
            //	organisation:
            ops.add(
            		ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI )
	              .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, rawId )
	              .withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE )
	              .withValue( ContactsContract.CommonDataKinds.Organization.COMPANY, 					contact.organisationName )
	              .withValue( ContactsContract.CommonDataKinds.Organization.TITLE, 						contact.organisationTitle )
	              .build() 
	              );
            
		    
		    ////
		    //	email:
		    for( ContactProperty prop : contact.emails )
		    {
	            // Adds one Email row per entry, carrying that entry's label as TYPE and its
	            // primary flag.
	            ops.add(
	              ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI )
		              .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, rawId )
		              .withValue( ContactsContract.Data.MIMETYPE,  	ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE )
		              .withValue( ContactsContract.CommonDataKinds.Email.ADDRESS, 						prop.value )
		              .withValue( ContactsContract.CommonDataKinds.Email.TYPE, 							prop.label )
		              .withValue( ContactsContract.CommonDataKinds.Email.IS_PRIMARY, 					prop.isPrimary )
		              .build()
		              );
		    }
	
		    
		    
		    ////
		    //	phones:
		    for( ContactProperty prop : contact.phones )
		    {
		    	// Adds one Phone row per entry, built the same way as the email rows.
		    	ops.add(
		    		ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI )
		              .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, rawId )
		              .withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE )
		              .withValue( ContactsContract.CommonDataKinds.Phone.NUMBER, 						prop.value )
		              .withValue( ContactsContract.CommonDataKinds.Phone.TYPE, 								prop.label )
		              .withValue( ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, 					prop.isPrimary )
		              .build() 
		              );
		    }

		    

		    ////
		    //	addresses:
		    for( Address address : contact.addresses )
		    {
		    	// Each address becomes its own StructuredPostal row. The builder collects columns
		    	// from the address's labelled properties.
		    	ContentProviderOperation.Builder b = ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI );
		    	b.withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, rawId );
		    	b.withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE );
		    	for( ContactProperty prop : address.properties )
		    	{
		    		// Labels are matched exactly and case-sensitively. Unknown labels are ignored,
		    		// and a repeated label overwrites the earlier value on the builder.
		    		if ( prop.label.equals( "street" ) )
		    		{
		    			b.withValue( ContactsContract.CommonDataKinds.StructuredPostal.STREET,  prop.value );
		    		}
		    		else if ( prop.label.equals( "city" ) )
		    		{
		    			b.withValue( ContactsContract.CommonDataKinds.StructuredPostal.CITY,  prop.value );
		    		}
		    		else if ( prop.label.equals( "zip" ) )
		    		{
		    			b.withValue( ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, prop.value );
		    		}
		    		else if ( prop.label.equals( "state" ) )
		    		{
		    			b.withValue( ContactsContract.CommonDataKinds.StructuredPostal.REGION, prop.value );
		    		}
		    		else if ( prop.label.equals( "country" ) )
		    		{
		    			b.withValue( ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, prop.value );
		    		}
		    		else if ( prop.label.equals( "formatted_address" ) )
		    		{
			    		b.withValue( ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, prop.value );
		    		}
		    	}
		    	
		        ops.add( b.build() );
	        }
		    
	        
		    
		    try 
		    {
		        // Applies every operation in one applyBatch call. Any exception is handled and the
		        // method falls through to return false.
		        _extContext.getActivity().getContentResolver().applyBatch( ContactsContract.AUTHORITY, ops );
		        return true;
		    }
		    catch (Exception e) 
		    {
		    		Errors.handleException( null, e );
		    }
		}
		
		return false;
	}

	/**
	 * Unlike addContact, this neither checks validContact nor hasAccess. It only fills the form,
	 * and the user confirms the save in the other app.
	 */
	public Boolean addContactWithUI( Contact contact )
	{
		Logger.d( TAG, "addContactWithUI( %s )", contact.toString() );
		
		// Opens the system's insert-contact screen filled with the contact's name, first phone,
		// first email, organisation and first address; returns false when no app offers one.
		Intent intent = new Intent( Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI );
		// fullName wins when non-empty. Example: fullName "", firstName "Ana", middleName null,
		// lastName "Lopez" gives "Ana Lopez".
		String name = contact.fullName;
		if ( name == null || name.isEmpty() )
		{
			name = joinNonEmpty( " ", contact.firstName, contact.middleName, contact.lastName );
		}
		intent.putExtra( ContactsContract.Intents.Insert.NAME, name );
		intent.putExtra( ContactsContract.Intents.Insert.COMPANY, contact.organisationName );
		intent.putExtra( ContactsContract.Intents.Insert.JOB_TITLE, contact.organisationTitle );
		// The insert intent takes a single phone and a single email, so only the first of each is
		// passed.
		if ( !contact.phones.isEmpty() )
		{
			intent.putExtra( ContactsContract.Intents.Insert.PHONE, contact.phones.get( 0 ).value );
		}
		if ( !contact.emails.isEmpty() )
		{
			intent.putExtra( ContactsContract.Intents.Insert.EMAIL, contact.emails.get( 0 ).value );
		}
		if ( !contact.addresses.isEmpty() )
		{
			String postal = null;
			// Sized to match the first address's properties; slots stay null for
			// formatted_address, and joinNonEmpty skips them.
			String[] parts = new String[contact.addresses.get( 0 ).properties.size()];
			for ( int i = 0; i < parts.length; ++i )
			{
				ContactProperty prop = contact.addresses.get( 0 ).properties.get( i );
				// A formatted_address property, when present, is used as the whole postal value
				// and the other parts are ignored.
				if ( prop.label.equals( "formatted_address" ) )
				{
					postal = prop.value;
				}
				else
				{
					parts[i] = prop.value;
				}
			}
			// Example: street "1 High St", city "Leeds" and an empty zip give "1 High St, Leeds".
			intent.putExtra( ContactsContract.Intents.Insert.POSTAL, postal != null ? postal : joinNonEmpty( ", ", parts ) );
		}
		
		Activity activity = _extContext.getActivity();
		// resolveActivity returns null when no installed app handles the insert intent;
		// startActivity would throw in that case.
		if ( intent.resolveActivity( activity.getPackageManager() ) != null )
		{
			activity.startActivity( intent );
			return true;
		}
		return false;
	}
	
	
	/**
	 * Joins only the non-null, non-empty parts, with the separator placed between kept parts only.
	 * Example: (", ", "a", null, "", "b") gives "a, b"; no usable parts give "".
	 */
	private static String joinNonEmpty( String separator, String... parts )
	{
		StringBuilder joined = new StringBuilder();
		for ( String part : parts )
		{
			if ( part != null && !part.isEmpty() )
			{
				if ( joined.length() > 0 ) joined.append( separator );
				joined.append( part );
			}
		}
		return joined.toString();
	}
	

	
	
	
	
	
	
	/////////////////////////////////////////////////////////////
	//
	//	LOADER CALLBACKS
	//
	
	public static Contact getContact( String id, HashMap<String,Contact> contactsMap )
	{
		Contact contact;
		// Get-or-create by id string: a missing id gets a new Contact with only its id set, stored
		// under that id, so repeated calls for one id share one object.
		if ( contactsMap.containsKey(id) )
		{
			contact = contactsMap.get(id);
		}
		else
		{
			contact = new Contact();
			contact.id = id;
			contactsMap.put(id, contact);
		}
		
		return contact;
	}
	
	

	/**
	 * Builds the query for each loader id. An id outside the five constants leaves loader null,
	 * which is returned as is.
	 */
	@Override
	public Loader<Cursor> onCreateLoader( int id, Bundle args )
	{
		Logger.d( TAG, "onCreateLoader( %d )", id );
		CursorLoader loader = null;
		switch( id )
		{
			case GET_CONTACTS_BASIC_QUERY_ID:
			{
				loader = new CursorLoader( 	_extContext.getActivity(), 
						ContactsContract.Data.CONTENT_URI,
						BASIC_PROJECTION,
						null,
						null,
						SORT_ORDER
						);
				break;
			}
			
			case GET_CONTACTS_EXTENDED_QUERY_ID:
			{
				loader = new CursorLoader( 	_extContext.getActivity(), 
						ContactsContract.Data.CONTENT_URI,
						getExtendedProjection(),
						null,
						null,
						SORT_ORDER
						);
				break;
			}
			
			case GET_CONTACTS_JSON_QUERY_ID:
			{
				loader = new CursorLoader( 	_extContext.getActivity(), 
						ContactsContract.Data.CONTENT_URI,
						getExtendedProjection(),
						null,
						null,
						SORT_ORDER
						);
				break;
			}
			
			case GET_CONTACTS_MODIFIED_QUERY_ID:
			case GET_CONTACTS_MODIFIED_JSON_QUERY_ID:
			{
				// Reads the cut-off that the starter stored under TIMESTAMP; the bundle is present
				// for both modified-since ids.
				long timestamp = args.getLong( TIMESTAMP );
				Logger.d( TAG, "onCreateLoader(): modified query: %d", timestamp );
				
				// Both modified-since starters only init these ids on API 18 and above, so this
				// branch is the one normally taken.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
				{
					// Strictly greater than: a contact last updated at exactly the cut-off
					// millisecond is not returned.
					loader = new CursorLoader( 	_extContext.getActivity(), 
							ContactsContract.Data.CONTENT_URI,
							getExtendedProjection(),
							String.format( "%s > ?", ContactsContract.CommonDataKinds.StructuredName.CONTACT_LAST_UPDATED_TIMESTAMP ),
							new String[] { Long.toString( timestamp ) },
							SORT_ORDER
							);
				}
				else
				{
					//	No last updated timestamp column before 18, so query all contacts
					loader = new CursorLoader( 	_extContext.getActivity(), 
							ContactsContract.Data.CONTENT_URI,
							getExtendedProjection(),
							null,
							null,
							SORT_ORDER
							);
				}
				break;
			}
		}
		
		return loader;
	}

	
	/**
	 * Runs on the main thread once a loader's cursor is ready. The loader id chooses the parsing
	 * pass and the event sent.
	 */
	@Override
	public void onLoadFinished( Loader<Cursor> loader, Cursor c )
	{
		Logger.d( TAG, "onLoadFinished( %d )", loader.getId() );
		// Loads may overlap, so each result is built afresh in the shared map.
		_contactsMap.clear();
		// The basic id parses with the basic pass. All other known ids use the extended pass,
		// which also needs the resolver.
		switch( loader.getId() )
		{
			case GET_CONTACTS_BASIC_QUERY_ID:
			{
				// The cursor belongs to the loader, which closes it. If building or dispatching
				// the event throws, each branch dispatches the matching error event with the
				// exception message.
				Logger.d( TAG,  "count: %d", c.getCount() );
				ContactsCursor.processBasicContacts( c, _contactsMap );
				try
				{
					_extContext.dispatchEvent( ContactsEvent.GET_CONTACTS, ContactsEvent.formatForEvent( _contactsMap ) );
				}
				catch (Exception e)
				{
					Errors.handleException(e);
					_extContext.dispatchEvent( ContactsEvent.GET_CONTACTS_ERROR, e.getLocalizedMessage() );
				}
				break;
			}
			
			case GET_CONTACTS_EXTENDED_QUERY_ID:
			{
				ContactsCursor.processExtendedContacts( c, _contactsMap, _extContext.getActivity().getContentResolver());
				try
				{
					// Sends GET_CONTACTS_EXTENDED on success. Failures reuse the shared
					// GET_CONTACTS_ERROR code.
					_extContext.dispatchEvent( ContactsEvent.GET_CONTACTS_EXTENDED, ContactsEvent.formatForEvent( _contactsMap ) );
				}
				catch (Exception e)
				{
					Errors.handleException(e);
					_extContext.dispatchEvent( ContactsEvent.GET_CONTACTS_ERROR, e.getLocalizedMessage() );
				}
				
				break;
			}
			
			
			case GET_CONTACTS_JSON_QUERY_ID:
			{
				ContactsCursor.processExtendedContacts( c, _contactsMap, _extContext.getActivity().getContentResolver());
				try
				{
					// The JSON ids send ContactsJSONEvent payloads, and their failures go to
					// GET_CONTACTS_JSON_ERROR rather than the shared error code.
					_extContext.dispatchEvent( ContactsJSONEvent.GET_CONTACTS_JSON, ContactsJSONEvent.formatForEvent( _contactsMap ) );
				}
				catch (Exception e)
				{
					Errors.handleException(e);
					_extContext.dispatchEvent( ContactsJSONEvent.GET_CONTACTS_JSON_ERROR, e.getLocalizedMessage() );
				}
				
				break;
			}
			
			
			case GET_CONTACTS_MODIFIED_QUERY_ID:
			{
				ContactsCursor.processExtendedContacts( c, _contactsMap, _extContext.getActivity().getContentResolver());
				try
				{
					// The modified-since result gets its own success event but shares
					// GET_CONTACTS_ERROR with the other non-JSON loads.
					_extContext.dispatchEvent( ContactsEvent.GET_CONTACTS_MODIFIED, ContactsEvent.formatForEvent( _contactsMap ) );
				}
				catch (Exception e)
				{
					Errors.handleException(e);
					_extContext.dispatchEvent( ContactsEvent.GET_CONTACTS_ERROR, e.getLocalizedMessage() );
				}
				
				break;
			}
			
			
			case GET_CONTACTS_MODIFIED_JSON_QUERY_ID:
			{
				ContactsCursor.processExtendedContacts( c, _contactsMap, _extContext.getActivity().getContentResolver());
				try
				{
					// Sends GET_CONTACTS_MODIFIED_JSON on success; failures go to
					// GET_CONTACTS_JSON_ERROR.
					_extContext.dispatchEvent( ContactsJSONEvent.GET_CONTACTS_MODIFIED_JSON, ContactsJSONEvent.formatForEvent( _contactsMap ) );
				}
				catch (Exception e)
				{
					Errors.handleException(e);
					_extContext.dispatchEvent( ContactsJSONEvent.GET_CONTACTS_JSON_ERROR, e.getLocalizedMessage() );
				}
				
				break;
			}
			
			default:
			{
				// Only an unrecognised id reaches this branch, and only here does this class close
				// the cursor.
				c.close();
			}
		}
	}

	
	/**
	 * The class keeps no field holding a cursor, so there is nothing to release when a loader is
	 * reset.
	 */
	@Override
	public void onLoaderReset( Loader<Cursor> loader )
	{
		Logger.d( TAG, "onLoaderReset( %d )", loader.getId() );
		
	}

	
}
