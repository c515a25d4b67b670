/*
 * Exercises the contacts extension under Robolectric against DeviceContactsProvider registered as
 * the contacts authority, calling functions through the context's name map as ActionScript would.
 * Helpers build ActionScript-style contact objects, add contacts through addContact, look up ids
 * through getContactListBasic, store photos straight into the provider, and poll the main looper
 * for events from background loads. Synchronous calls answer with JSON strings; the asynchronous
 * ones return true at once and later append code and payload pairs to statusEvents. The later
 * tests check the rules: nothing is loaded when v is false or access is denied, nameless contacts
 * are skipped, concurrent loads are kept apart, nothing is sent after dispose, and the picker and
 * permission flows behave as expected.
 */
package com.elsarix.extension.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import com.adobe.air.HostActivity;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.activities.ContactPickerActivity;
import com.elsarix.extension.contacts.permissions.AuthorisationActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Files;

import devicecontacts.DeviceContactsProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContactsExtensionTest
{
	/**
	 * Both permissions are granted in setup and denied or granted together by the access tests;
	 * requestAccess must ask for them in this order.
	 */
	private static final String[] CONTACTS_PERMISSIONS = { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS };

	private HostActivity host;
	private ContactsExtension extension;
	private ContactsContext context;

	@Before
	public void loadExtension()
	{
		host = Robolectric.setupActivity( HostActivity.class );
		// Granting before the provider and extension exist means every test starts with contacts
		// access unless it denies it itself.
		shadowOf( (Application) host.getApplicationContext() ).grantPermissions( CONTACTS_PERMISSIONS );
		// Registering the provider under ContactsContract.AUTHORITY makes resolver calls on the
		// standard contacts URIs, from both the extension and addPhoto, reach
		// DeviceContactsProvider.
		Robolectric.setupContentProvider( DeviceContactsProvider.class, ContactsContract.AUTHORITY );
		extension = new ContactsExtension();
		extension.initialize();
		context = (ContactsContext) extension.createContext( "" );
		// v must be true for any function to load or write; withoutVOrAccessNothingLoads shows
		// what each call returns while it is false.
		context.v = true;
	}

	@After
	public void disposeExtension()
	{
		context.dispose();
		extension.dispose();
	}

	// ActionScript side

	private FREObject call( String name, FREObject... args )
	{
		// An unknown function name makes get return null, so the call fails with a
		// NullPointerException rather than a failed assertion.
		return context.getFunctions().get( name ).call( context, args );
	}

	/**
	 * Builds one label, value and isPrimary entry with isPrimary always true; for phones the label
	 * "2" is Phone.TYPE_MOBILE and is read back as "Mobile".
	 */
	private static FREObject property( String label, String value )
	{
		FREObject p = FREObject.newObject( "Object", null );
		p.setProperty( "label", FREObject.newObject( label ) );
		p.setProperty( "value", FREObject.newObject( value ) );
		p.setProperty( "isPrimary", FREObject.newObject( true ) );
		return p;
	}

	private static FREArray array( FREObject... items )
	{
		FREArray a = FREArray.newArray( 0 );
		for (int i = 0; i < items.length; i++) a.setObjectAt( i, items[i] );
		return a;
	}

	/**
	 * Builds the object shape that addContact and addContactWithUI read: names, an organisation,
	 * one phone, one email and one address, with contactId 0. The full name is first and last
	 * joined by a space, so Ada and Lovelace give "Ada Lovelace".
	 */
	private static FREObject contact( String first, String last, String phone, String email, String city )
	{
		FREObject c = FREObject.newObject( "Object", null );
		c.setProperty( "contactId", FREObject.newObject( 0 ) );
		c.setProperty( "firstName", FREObject.newObject( first ) );
		c.setProperty( "lastName", FREObject.newObject( last ) );
		c.setProperty( "middleName", FREObject.newObject( "" ) );
		c.setProperty( "fullName", FREObject.newObject( first + " " + last ) );
		FREObject organisation = FREObject.newObject( "Object", null );
		organisation.setProperty( "name", FREObject.newObject( "Elsarix" ) );
		organisation.setProperty( "title", FREObject.newObject( "Tester" ) );
		c.setProperty( "organisation", organisation );
		c.setProperty( "phoneNumbers", array( property( "2", phone ) ) );
		c.setProperty( "emailAddresses", array( property( "1", email ) ) );
		FREObject address = FREObject.newObject( "Object", null );
		// Address parts go in as label and value entries but are read back as keyed fields, street
		// and city, and the insert screen joins them as "1 Main St, Leeds".
		address.setProperty( "properties", array( property( "street", "1 Main St" ), property( "city", city ) ) );
		c.setProperty( "addresses", array( address ) );
		return c;
	}

	private void add( String first, String last, String phone )
	{
		assertTrue( call( "addContact", contact( first, last, phone, first.toLowerCase() + "@example.com", "Leeds" ) ).getAsBool() );
	}

	/** The contact id of the one contact whose first name is given, from getContactListBasic. */
	private int idOf( String first ) throws Exception
	{
		// optJSONObject skips entries that are not JSON objects, and the first object whose
		// firstName matches wins. No match throws AssertionError, so the test fails naming the
		// missing contact.
		JSONArray contacts = new JSONObject( call( "getContactListBasic" ).getAsString() ).getJSONArray( "contacts" );
		for (int i = 0; i < contacts.length(); i++)
		{
			JSONObject c = contacts.optJSONObject( i );
			if (c != null && first.equals( c.optString( "firstName" ) )) return c.getInt( "contactId" );
		}
		throw new AssertionError( "no contact " + first );
	}

	/** Adds Ada, then Alan a moment later; gives a time between the two. */
	private double addAdaThenAlanLater() throws InterruptedException
	{
		add( "Ada", "Lovelace", "111" );
		// The 5 ms sleeps on both sides put since strictly between the two additions on the
		// millisecond clock. For example, with Ada added at 1000, since taken at 1005 and Alan
		// added at 1010, a modified-since query keeps only Alan.
		Thread.sleep( 5 );
		double since = System.currentTimeMillis();
		Thread.sleep( 5 );
		add( "Alan", "Turing", "222" );
		return since;
	}

	/** The loads finish on a background thread, then on the main looper. */
	private String awaitEvent( String code ) throws InterruptedException
	{
		// Each round idles the main looper so that callbacks posted by the background load run,
		// then scans the events without removing them. 500 rounds of 10 ms give about five seconds
		// before failing. Because events stay in the list, waiting for two codes in either order
		// still works.
		for (int i = 0; i < 500; i++)
		{
			shadowOf( Looper.getMainLooper() ).idle();
			for (String[] event : context.statusEvents)
			{
				// The first event with the code wins, so a second load of the same kind in one
				// test would be answered with the earlier payload.
				if (event[0].equals( code )) return event[1];
			}
			Thread.sleep( 10 );
		}
		fail( "no event " + code );
		// fail always throws, so this return is never reached; Java still requires it.
		return null;
	}

	private void register( String action, android.net.Uri data )
	{
		// Registers a handler for exactly this action and data URI pair; addContactWithUI and
		// showContactPicker answer false until one is registered.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.contacts";
		info.activityInfo.name = "com.android.contacts.Editor";
		shadowOf( host.getPackageManager() ).addResolveInfoForIntent( new Intent( action, data ), info );
	}

	/** A photo stored as device data for a contact, as the device's contacts app would. */
	private byte[] addPhoto( int contactId, int color ) throws Exception
	{
		// A 2 by 3 bitmap is compressed to PNG, and the exact bytes are returned so tests can
		// compare a saved file with them byte for byte.
		Bitmap bitmap = Bitmap.createBitmap( 2, 3, Bitmap.Config.ARGB_8888 );
		bitmap.eraseColor( color );
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress( Bitmap.CompressFormat.PNG, 100, png );
		ContentResolver resolver = host.getContentResolver();
		// A photo row must belong to a raw contact, so the raw contact id is taken from the first
		// Data row of the given contact.
		long rawId;
		try (Cursor c = resolver.query( ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.RAW_CONTACT_ID },
				ContactsContract.Data.CONTACT_ID + " = ?", new String[] { Integer.toString( contactId ) }, null ))
		{
			c.moveToFirst();
			rawId = c.getLong( 0 );
		}
		ContentValues values = new ContentValues();
		values.put( ContactsContract.Data.RAW_CONTACT_ID, rawId );
		values.put( ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE );
		values.put( Photo.PHOTO, png.toByteArray() );
		// The row is inserted straight into the provider, bypassing the extension, the way the
		// device's own contacts app would store it.
		resolver.insert( ContactsContract.Data.CONTENT_URI, values );
		return png.toByteArray();
	}

	// Jobs

	@Test
	public void identifiesItselfAndRefusesTheKey()
	{
		// Unlike the camera extension, isSupported is true here without registering anything;
		// after vV2 with these arguments the test expects v to be false.
		assertTrue( call( "isSupported" ).getAsBool() );
		assertEquals( "4.0", call( "version" ).getAsString() );
		assertEquals( "Android", call( "implementation" ).getAsString() );
		assertFalse( call( "vV2", FREObject.newObject( "key" ), FREObject.newObject( 1 ) ).getAsBool() );
		assertFalse( context.v );
	}

	@Test
	public void addContactStoresEveryDetail() throws Exception
	{
		// The spaces in the number must survive the round trip through the provider.
		add( "Ada", "Lovelace", "0113 496 0000" );

		JSONObject ada = new JSONObject( call( "getContactDetails", FREObject.newObject( idOf( "Ada" ) ) ).getAsString() );
		assertEquals( "Ada Lovelace", ada.getString( "fullName" ) );
		assertEquals( "Lovelace", ada.getString( "lastName" ) );
		JSONObject phone = ada.getJSONArray( "phoneNumbers" ).getJSONObject( 0 );
		assertEquals( "0113 496 0000", phone.getString( "value" ) );
		// The label "2" given on add comes back as "Mobile", and isPrimary comes back true.
		assertEquals( "Mobile", phone.getString( "label" ) );
		assertTrue( phone.getBoolean( "isPrimary" ) );
		assertEquals( "ada@example.com", ada.getJSONArray( "emailAddresses" ).getJSONObject( 0 ).getString( "value" ) );
		JSONObject address = ada.getJSONArray( "addresses" ).getJSONObject( 0 );
		assertEquals( "1 Main St", address.getString( "street" ) );
		assertEquals( "Leeds", address.getString( "city" ) );
		assertEquals( "Elsarix", ada.getJSONObject( "organisation" ).getString( "name" ) );
		assertEquals( "Tester", ada.getJSONObject( "organisation" ).getString( "title" ) );
	}

	@Test
	public void getContactListBasicCountsPhonesAndEmails() throws Exception
	{
		add( "Ada", "Lovelace", "111" );
		add( "Alan", "Turing", "222" );

		JSONArray contacts = new JSONObject( call( "getContactListBasic" ).getAsString() ).getJSONArray( "contacts" );
		assertEquals( 2, contacts.length() );
		// The basic list carries counts only: each contact reports one phone and one email, while
		// its phoneNumbers array stays empty.
		for (int i = 0; i < 2; i++)
		{
			assertEquals( 1, contacts.getJSONObject( i ).getInt( "phoneCount" ) );
			assertEquals( 1, contacts.getJSONObject( i ).getInt( "emailCount" ) );
			assertEquals( 0, contacts.getJSONObject( i ).getJSONArray( "phoneNumbers" ).length() );
		}
	}

	@Test
	public void getContactListExtendedReadsEveryDetail() throws Exception
	{
		add( "Alan", "Turing", "222" );

		JSONObject alan = new JSONObject( call( "getContactListExtended" ).getAsString() ).getJSONArray( "contacts" ).getJSONObject( 0 );
		assertEquals( "Alan Turing", alan.getString( "fullName" ) );
		assertEquals( "222", alan.getJSONArray( "phoneNumbers" ).getJSONObject( 0 ).getString( "value" ) );
		assertEquals( "alan@example.com", alan.getJSONArray( "emailAddresses" ).getJSONObject( 0 ).getString( "value" ) );
		assertEquals( "Leeds", alan.getJSONArray( "addresses" ).getJSONObject( 0 ).getString( "city" ) );
		// modificationDate is only checked to be positive, since its exact value comes from the
		// provider.
		assertTrue( alan.getLong( "modificationDate" ) > 0 );
	}

	@Test
	public void getContactListBasicAsyncDispatchesTheContactsAndKeepsThem() throws Exception
	{
		add( "Ada", "Lovelace", "111" );
		add( "Alan", "Turing", "222" );

		// The async call only reports that the load started; the list arrives later as an event,
		// and the context keeps the loaded contacts for getNumContacts and getLoadedContacts.
		assertTrue( call( "getContactListBasicAsync" ).getAsBool() );
		JSONArray contacts = new JSONObject( awaitEvent( "contacts:get:contacts:basic" ) ).getJSONArray( "contacts" );
		assertEquals( 2, contacts.length() );

		assertEquals( 2, call( "getNumContacts" ).getAsInt() );
		FREArray loaded = (FREArray) call( "getLoadedContacts" );
		assertEquals( 2, loaded.getLength() );
		String first = loaded.getObjectAt( 0 ).getProperty( "firstName" ).getAsString();
		String second = loaded.getObjectAt( 1 ).getProperty( "firstName" ).getAsString();
		// The load does not fix an order, so either order of the two names is accepted.
		assertTrue( (first + second).equals( "AdaAlan" ) || (first + second).equals( "AlanAda" ) );
		// The kept records are basic ones, with phoneCount filled in.
		assertEquals( 1, loaded.getObjectAt( 0 ).getProperty( "phoneCount" ).getAsInt() );
	}

	@Test
	public void getContactListExtendedAsyncDispatchesTheDetails() throws Exception
	{
		add( "Ada", "Lovelace", "111" );

		assertTrue( call( "getContactListExtendedAsync" ).getAsBool() );
		JSONObject ada = new JSONObject( awaitEvent( "contacts:get:contacts:extended" ) ).getJSONArray( "contacts" ).getJSONObject( 0 );
		assertEquals( "111", ada.getJSONArray( "phoneNumbers" ).getJSONObject( 0 ).getString( "value" ) );
	}

	@Test
	public void getContactListAsJSONDispatchesABareArray() throws Exception
	{
		add( "Ada", "Lovelace", "111" );

		assertTrue( call( "getContactListAsJSON" ).getAsBool() );
		// This variant's payload is a bare JSON array rather than an object with a contacts key.
		JSONArray contacts = new JSONArray( awaitEvent( "contacts:get:contacts:json" ) );
		assertEquals( "ada@example.com", contacts.getJSONObject( 0 ).getJSONArray( "emailAddresses" ).getJSONObject( 0 ).getString( "value" ) );
	}

	@Test
	public void modifiedSinceKeepsOnlyLaterContacts() throws Exception
	{
		// since is passed as a double number of milliseconds, the same value for both the object
		// and the JSON form of the query.
		double since = addAdaThenAlanLater();

		assertTrue( call( "getContactListModifiedSince", FREObject.newObject( since ) ).getAsBool() );
		JSONArray contacts = new JSONObject( awaitEvent( "contacts:get:contacts:modified" ) ).getJSONArray( "contacts" );
		// Only Alan, added after since, comes back, and the JSON form returns that same one
		// contact as a bare array.
		assertEquals( 1, contacts.length() );
		assertEquals( "Alan", contacts.getJSONObject( 0 ).getString( "firstName" ) );

		assertTrue( call( "getContactListModifiedSinceAsJSON", FREObject.newObject( since ) ).getAsBool() );
		JSONArray json = new JSONArray( awaitEvent( "contacts:get:contacts:modified:json" ) );
		assertEquals( 1, json.length() );
		assertEquals( "Turing", json.getJSONObject( 0 ).getString( "lastName" ) );
	}

	@Test
	public void saveContactImagesWritesEachPhoto() throws Exception
	{
		add( "Ada", "Lovelace", "111" );
		add( "Alan", "Turing", "222" );
		int ada = idOf( "Ada" );
		byte[] photo = addPhoto( ada, Color.RED );
		// The test never creates this folder, yet the saved file must end up inside it.
		File folder = new File( host.getCacheDir(), "images" );

		assertTrue( call( "saveContactImages", FREObject.newObject( folder.getPath() ) ).getAsBool() );
		JSONArray images = new JSONObject( awaitEvent( "contacts:save:images:complete" ) ).getJSONArray( "images" );
		// Alan has no photo, so only Ada's entry appears. Her file is named by contact id with a
		// .jpg suffix and holds the stored PNG bytes unchanged.
		assertEquals( 1, images.length() );
		assertEquals( ada, images.getJSONObject( 0 ).getInt( "contactId" ) );
		File file = new File( images.getJSONObject( 0 ).getString( "imagePath" ) );
		assertEquals( new File( folder, ada + ".jpg" ), file );
		assertArrayEquals( photo, Files.readAllBytes( file.toPath() ) );
	}

	@Test
	public void saveContactImageWritesThatContactsPhoto() throws Exception
	{
		add( "Ada", "Lovelace", "111" );
		add( "Alan", "Turing", "222" );
		// Both contacts get photos, so a single entry and a file matching Alan's bytes show that
		// only the requested contact was saved.
		addPhoto( idOf( "Ada" ), Color.RED );
		int alan = idOf( "Alan" );
		byte[] photo = addPhoto( alan, Color.BLUE );
		File folder = new File( host.getCacheDir(), "one" );

		assertTrue( call( "saveContactImage", FREObject.newObject( alan ), FREObject.newObject( folder.getPath() ) ).getAsBool() );
		JSONArray images = new JSONObject( awaitEvent( "contacts:save:images:complete" ) ).getJSONArray( "images" );
		assertEquals( 1, images.length() );
		assertArrayEquals( photo, Files.readAllBytes( new File( folder, alan + ".jpg" ).toPath() ) );
	}

	@Test
	public void getContactImageGivesThePhotosPixels() throws Exception
	{
		add( "Ada", "Lovelace", "111" );
		int ada = idOf( "Ada" );
		addPhoto( ada, Color.rgb( 10, 20, 30 ) );

		// The result is bitmap data that must be acquired before its bits are read and released
		// afterwards.
		FREBitmapData image = (FREBitmapData) call( "getContactImage", FREObject.newObject( ada ) );
		image.acquire();
		// 2 by 3 pixels at 4 bytes each give 24 bytes, and offset 20 is the sixth and last pixel.
		// Because the whole photo is one colour, any pixel would do, and read in native order it
		// must equal the stored colour.
		assertEquals( 2 * 3 * 4, image.getBits().capacity() );
		assertEquals( Color.rgb( 10, 20, 30 ), image.getBits().order( ByteOrder.nativeOrder() ).getInt( 20 ) );
		image.release();
	}

	@Test
	public void addContactWithUIOpensTheInsertScreenFilledIn()
	{
		// A handler for ACTION_INSERT on the contacts URI must be registered for addContactWithUI
		// to start anything.
		register( Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI );

		assertTrue( call( "addContactWithUI", contact( "Ada", "Lovelace", "111", "ada@example.com", "Leeds" ) ).getAsBool() );
		Intent insert = shadowOf( host ).getNextStartedActivity();
		assertEquals( Intent.ACTION_INSERT, insert.getAction() );
		// Each field of the contact object is copied into its matching Insert extra, with the name
		// taken from fullName.
		assertEquals( "Ada Lovelace", insert.getStringExtra( ContactsContract.Intents.Insert.NAME ) );
		assertEquals( "111", insert.getStringExtra( ContactsContract.Intents.Insert.PHONE ) );
		assertEquals( "ada@example.com", insert.getStringExtra( ContactsContract.Intents.Insert.EMAIL ) );
		assertEquals( "1 Main St, Leeds", insert.getStringExtra( ContactsContract.Intents.Insert.POSTAL ) );
	}

	@Test
	public void addContactWithUIAnswersFalseWithoutAnInsertScreen()
	{
		// With no insert handler the call answers false and starts no activity.
		assertFalse( call( "addContactWithUI", contact( "Ada", "Lovelace", "111", "ada@example.com", "Leeds" ) ).getAsBool() );
		assertNull( shadowOf( host ).getNextStartedActivity() );
	}

	@Test
	public void showContactPickerReportsTheSelectedContact() throws Exception
	{
		add( "Ada", "Lovelace", "111" );
		int ada = idOf( "Ada" );
		register( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI );

		// showContactPicker starts ContactPickerActivity from the host, and that activity in turn
		// starts ACTION_PICK for a result.
		assertTrue( call( "showContactPicker" ).getAsBool() );
		Intent started = shadowOf( host ).getNextStartedActivity();
		ContactPickerActivity picker = Robolectric.buildActivity( ContactPickerActivity.class, started ).setup().get();
		Intent pick = shadowOf( picker ).getNextStartedActivityForResult().intent;
		assertEquals( Intent.ACTION_PICK, pick.getAction() );

		// Answering with the contact's content URI must produce a selected event carrying the id
		// as a string, then a closed event, and leave the picker finishing.
		shadowOf( picker ).receiveResult( pick, Activity.RESULT_OK,
				new Intent().setData( ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, ada ) ) );
		assertEquals( 2, context.statusEvents.size() );
		assertArrayEquals( new String[] { "contacts:contact:selected", Integer.toString( ada ) }, context.statusEvents.get( 0 ) );
		assertEquals( "contacts:contactpicker:closed", context.statusEvents.get( 1 )[0] );
		assertTrue( picker.isFinishing() );
	}

	@Test
	public void aRecreatedPickerOpensNoSecondPicker()
	{
		register( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI );
		assertTrue( call( "showContactPicker" ).getAsBool() );
		ActivityController<ContactPickerActivity> picker = Robolectric.buildActivity( ContactPickerActivity.class, shadowOf( host ).getNextStartedActivity() ).setup();
		assertEquals( Intent.ACTION_PICK, shadowOf( picker.get() ).getNextStartedActivityForResult().intent.getAction() );
		// The host's own start of the picker activity is all that is left
		shadowOf( host ).getNextStartedActivityForResult();

		// Recreating the picker must not issue a second ACTION_PICK, and
		// ContactsContext.pickerActivity must then point to the new instance.
		picker.recreate();
		assertNull( shadowOf( picker.get() ).getNextStartedActivityForResult() );
		assertEquals( picker.get(), ContactsContext.pickerActivity );
	}

	@Test
	public void authorisationStatusAndHasAccessWithPermission()
	{
		// With both permissions granted in setup, the status is authorised and hasAccess is true.
		assertEquals( "authorised", call( "authorisationStatus" ).getAsString() );
		assertTrue( call( "hasAccess" ).getAsBool() );
	}

	@Test
	public void requestAccessReportsTheAnswer()
	{
		// Denying first makes requestAccess go through AuthorisationActivity instead of answering
		// from the existing grant.
		shadowOf( (Application) host.getApplicationContext() ).denyPermissions( CONTACTS_PERMISSIONS );

		assertTrue( call( "requestAccess" ).getAsBool() );
		Intent started = shadowOf( host ).getNextStartedActivity();
		AuthorisationActivity authorisation = Robolectric.buildActivity( AuthorisationActivity.class, started ).setup().get();
		String[] requested = shadowOf( authorisation ).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals( new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS }, requested );

		// Granting before delivering the result lets the event report authorised and hasAccess
		// answer true afterwards; the activity must also be finishing.
		shadowOf( (Application) host.getApplicationContext() ).grantPermissions( CONTACTS_PERMISSIONS );
		authorisation.onRequestPermissionsResult( 11, requested, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED } );
		assertArrayEquals( new String[] { "authorisation:changed", "{\"status\":\"authorised\"}" }, context.statusEvents.get( 0 ) );
		assertTrue( authorisation.isFinishing() );
		assertTrue( call( "hasAccess" ).getAsBool() );
	}

	// Rules and error paths

	@Test
	public void withoutVOrAccessNothingLoads() throws Exception
	{
		add( "Ada", "Lovelace", "111" );

		// With v false every call answers its empty value: "{}" for the JSON getters, false for
		// the booleans, an empty status string, and null for the image.
		context.v = false;
		assertEquals( "{}", call( "getContactListBasic" ).getAsString() );
		assertEquals( "{}", call( "getContactDetails", FREObject.newObject( 1 ) ).getAsString() );
		assertFalse( call( "getContactListBasicAsync" ).getAsBool() );
		assertFalse( call( "hasAccess" ).getAsBool() );
		assertEquals( "", call( "authorisationStatus" ).getAsString() );
		assertFalse( call( "addContact", contact( "Alan", "Turing", "222", "alan@example.com", "York" ) ).getAsBool() );
		assertNull( call( "getContactImage", FREObject.newObject( 1 ) ) );

		context.v = true;
		// With v true but permissions denied, the loads and saves answer false or "{}", and after
		// idling no event has been queued.
		shadowOf( (Application) host.getApplicationContext() ).denyPermissions( CONTACTS_PERMISSIONS );
		assertFalse( call( "hasAccess" ).getAsBool() );
		assertFalse( call( "getContactListBasicAsync" ).getAsBool() );
		assertFalse( call( "getContactListAsJSON" ).getAsBool() );
		assertFalse( call( "getContactListModifiedSince", FREObject.newObject( 0.0 ) ).getAsBool() );
		assertFalse( call( "saveContactImages", FREObject.newObject( host.getCacheDir().getPath() ) ).getAsBool() );
		assertEquals( "{}", call( "getContactListBasic" ).getAsString() );
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( context.statusEvents.isEmpty() );
	}

	@Test
	public void aContactWithoutAFullFirstOrLastNameIsNeitherAddedNorListed() throws Exception
	{
		// A contact whose first, last and full names are all empty is refused even though it has a
		// middle name.
		FREObject nameless = contact( "", "", "111", "x@example.com", "Leeds" );
		nameless.setProperty( "fullName", FREObject.newObject( "" ) );
		nameless.setProperty( "middleName", FREObject.newObject( "Middle" ) );
		assertFalse( call( "addContact", nameless ).getAsBool() );

		// A device contact with only a phone number
		ContentResolver resolver = host.getContentResolver();
		// A raw contact inserted with no values, followed by a single phone row, has no name at
		// all.
		long raw = ContentUris.parseId( resolver.insert( ContactsContract.RawContacts.CONTENT_URI, new ContentValues() ) );
		ContentValues phone = new ContentValues();
		phone.put( ContactsContract.Data.RAW_CONTACT_ID, raw );
		phone.put( ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE );
		phone.put( Phone.NUMBER, "999" );
		resolver.insert( ContactsContract.Data.CONTENT_URI, phone );
		add( "Ada", "Lovelace", "111" );

		JSONArray contacts = new JSONObject( call( "getContactListExtended" ).getAsString() ).getJSONArray( "contacts" );
		// Only object entries are counted, and the nameless device contact must not be one of
		// them, leaving Ada as the single listed contact.
		int listed = 0;
		for (int i = 0; i < contacts.length(); i++)
		{
			if (contacts.optJSONObject( i ) != null) listed++;
		}
		assertEquals( 1, listed );

		// The async extended load must skip it as well, so only one contact is kept.
		assertTrue( call( "getContactListExtendedAsync" ).getAsBool() );
		awaitEvent( "contacts:get:contacts:extended" );
		assertEquals( 1, ((FREArray) call( "getLoadedContacts" )).getLength() );
	}

	@Test
	public void twoLoadsAtOnceKeepTheirOwnResults() throws Exception
	{
		// A modified-since load and a basic load run at the same time must not mix their results.
		// The first returns only Alan; the second returns both contacts in basic form, with counts
		// but no phone numbers.
		double since = addAdaThenAlanLater();

		assertTrue( call( "getContactListModifiedSince", FREObject.newObject( since ) ).getAsBool() );
		assertTrue( call( "getContactListBasicAsync" ).getAsBool() );
		assertEquals( 1, new JSONObject( awaitEvent( "contacts:get:contacts:modified" ) ).getJSONArray( "contacts" ).length() );
		JSONArray basic = new JSONObject( awaitEvent( "contacts:get:contacts:basic" ) ).getJSONArray( "contacts" );
		assertEquals( 2, basic.length() );
		for (int i = 0; i < 2; i++)
		{
			assertEquals( 1, basic.getJSONObject( i ).getInt( "phoneCount" ) );
			assertEquals( 0, basic.getJSONObject( i ).getJSONArray( "phoneNumbers" ).length() );
		}
	}

	@Test
	public void disposingDuringALoadSendsNothingLater() throws Exception
	{
		add( "Ada", "Lovelace", "111" );

		// Two JSON loads are started and the context is disposed before either finishes; about
		// half a second of looper idling must then deliver no events.
		assertTrue( call( "getContactListAsJSON" ).getAsBool() );
		assertTrue( call( "getContactListModifiedSinceAsJSON", FREObject.newObject( 0.0 ) ).getAsBool() );
		context.dispose();
		for (int i = 0; i < 50; i++)
		{
			shadowOf( Looper.getMainLooper() ).idle();
			Thread.sleep( 10 );
		}
		assertTrue( context.statusEvents.isEmpty() );
	}

	@Test
	public void getContactDetailsOfAnUnknownIdIsEmpty()
	{
		add( "Ada", "Lovelace", "111" );
		// An id with no contact gives "{}", the same value a refused call returns.
		assertEquals( "{}", call( "getContactDetails", FREObject.newObject( 999 ) ).getAsString() );
	}

	@Test
	public void contactPickerCancelAndNoHandler()
	{
		// Without a pick handler the call answers false and the host starts nothing.
		assertFalse( call( "showContactPicker" ).getAsBool() );
		assertNull( shadowOf( host ).getNextStartedActivity() );

		// Started with no picker app: reports the error and closes
		ContactPickerActivity alone = Robolectric.buildActivity( ContactPickerActivity.class ).setup().get();
		// The error event is recorded and the activity finishes; the events are cleared so the
		// next part starts counting from zero.
		assertArrayEquals( new String[] { "contacts:contactpicker:error", "No activity available" }, context.statusEvents.get( 0 ) );
		assertTrue( alone.isFinishing() );
		context.statusEvents.clear();

		register( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI );
		assertTrue( call( "showContactPicker" ).getAsBool() );
		ContactPickerActivity picker = Robolectric.buildActivity( ContactPickerActivity.class, shadowOf( host ).getNextStartedActivity() ).setup().get();
		// Cancelling gives a cancel event then a closed event, and clears
		// ContactsContext.pickerActivity.
		shadowOf( picker ).receiveResult( shadowOf( picker ).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null );
		assertEquals( "contacts:contactpicker:cancel", context.statusEvents.get( 0 )[0] );
		assertEquals( "contacts:contactpicker:closed", context.statusEvents.get( 1 )[0] );
		assertNull( ContactsContext.pickerActivity );
	}

	@Test
	public void authorisationStatusesAndThePermissionAnswersPrecedence()
	{
		// With permissions denied the status is not_determined until the rationale flag for
		// READ_CONTACTS is set, which turns it into should_explain.
		PackageManager pm = host.getPackageManager();
		shadowOf( (Application) host.getApplicationContext() ).denyPermissions( CONTACTS_PERMISSIONS );
		assertEquals( "not_determined", call( "authorisationStatus" ).getAsString() );
		shadowOf( pm ).setShouldShowRequestPermissionRationale( Manifest.permission.READ_CONTACTS, true );
		assertEquals( "should_explain", call( "authorisationStatus" ).getAsString() );

		call( "requestAccess" );
		AuthorisationActivity authorisation = Robolectric.buildActivity( AuthorisationActivity.class, shadowOf( host ).getNextStartedActivity() ).setup().get();
		String[] both = CONTACTS_PERMISSIONS;
		int denied = PackageManager.PERMISSION_DENIED;
		// READ_CONTACTS may be explained; a WRITE_CONTACTS denial without a rationale wins.
		authorisation.onRequestPermissionsResult( 11, both, new int[] { denied, denied } );
		authorisation.onRequestPermissionsResult( 11, both, new int[] { denied, PackageManager.PERMISSION_GRANTED } );
		authorisation.onRequestPermissionsResult( 12, both, new int[] { denied, denied } );
		// An interrupted request answers with empty arrays
		authorisation.onRequestPermissionsResult( 11, new String[0], new int[0] );
		// Four answers yield three events. The expected statuses, denied, should_explain and
		// not_determined, fit the first, second and last answers, which leaves the answer under
		// request code 12 without an event.
		assertEquals( 3, context.statusEvents.size() );
		assertEquals( "{\"status\":\"denied\"}", context.statusEvents.get( 0 )[1] );
		assertEquals( "{\"status\":\"should_explain\"}", context.statusEvents.get( 1 )[1] );
		assertEquals( "{\"status\":\"not_determined\"}", context.statusEvents.get( 2 )[1] );
	}
}
