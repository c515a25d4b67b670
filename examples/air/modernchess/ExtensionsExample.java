/*
 * Drives four native extensions under Robolectric the way an AIR runtime would. Each test calls
 * load to start the host activity and create one extension context. It then calls that context's
 * functions by name through call, which prints every answer and any status events queued
 * meanwhile. Arguments are built with object and array, and awaitEvents gives work that finishes
 * later time to report before the test moves on. The context and its function table are shared
 * fields set by load, so load must run first in each test.
 */
package air.modernchess;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.adobe.air.HostActivity;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.cameraui.CameraUIContext;
import com.elsarix.extension.cameraui.CameraUIExtension;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.ContactsExtension;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.StorageExtension;
import com.elsarix.extension.pushnotifications.PushNotificationsExtension;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import devicecontacts.DeviceContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Plays the AIR host: starts the application's activity, loads an extension, creates its context
 * and calls its functions as ActionScript would, printing each answer and each event. Run one
 * method at a time (see the README); the developer key comes from -Dvdk.key.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsExample
{
	/**
	 * Set by load; call, printEvents and awaitEvents all go through this context and its queued
	 * status events.
	 */
	private FREContext context;
	/**
	 * The context's name-to-function table, read once in load; call looks each name up here.
	 */
	private Map<String, FREFunction> functions;

	/**
	 * Starts HostActivity first, then initialises the extension and creates its context with an
	 * empty type, keeping the context and its function table for the calls that follow.
	 */
	private void load( FREExtension extension )
	{
		Robolectric.setupActivity( HostActivity.class );
		extension.initialize();
		context = extension.createContext( "" );
		functions = context.getFunctions();
	}

	/**
	 * Looks the function up by name, so a name the context does not register fails with a
	 * NullPointerException. It prints the answer, then flushes the events the call queued, and
	 * returns the answer so results such as a storage reference can be passed to later calls.
	 */
	private FREObject call( String name, FREObject... args )
	{
		FREObject answer = functions.get( name ).call( context, args );
		System.out.println( name + " -> " + describe( answer ) );
		printEvents();
		return answer;
	}

	private void printEvents()
	{
		// Each entry's first two strings are printed in arrival order, then the list is cleared so
		// the next call shows only its own events.
		for (String[] event : context.statusEvents)
		{
			System.out.println( "  event " + event[0] + " " + event[1] );
		}
		context.statusEvents.clear();
	}

	/**
	 * Picks a readable form by trying the types in order: arrays and byte arrays by length, then
	 * boolean, then string, and last a number. A getter that throws a RuntimeException moves on to
	 * the next try. Whole numbers print without a fraction, so 3.0 gives "3" while 2.5 gives
	 * "2.5".
	 */
	private static String describe( FREObject answer )
	{
		if (answer == null) return "null";
		if (answer instanceof FREArray) return "Array of " + ((FREArray) answer).getLength();
		if (answer instanceof FREByteArray) return "ByteArray of " + ((FREByteArray) answer).getLength() + " bytes";
		try { return String.valueOf( answer.getAsBool() ); } catch (RuntimeException e) {}
		try { return String.valueOf( answer.getAsString() ); } catch (RuntimeException e) {}
		double number = answer.getAsDouble();
		return number == Math.rint( number ) ? Long.toString( (long) number ) : Double.toString( number );
	}

	/** Lets loads that finish on a background thread deliver their events. */
	private void awaitEvents() throws InterruptedException
	{
		// Up to 100 rounds of idling the main looper and sleeping 10 ms, about a second in all,
		// stopping as soon as any event is queued; if none comes, nothing is printed and the test
		// goes on.
		for (int i = 0; i < 100 && context.statusEvents.isEmpty(); i++)
		{
			// Runs tasks posted to the main looper, which Robolectric leaves queued until it is
			// idled.
			Shadows.shadowOf( Looper.getMainLooper() ).idle();
			Thread.sleep( 10 );
		}
		printEvents();
	}

	/**
	 * Builds an ActionScript Object from alternating names and values. A value that is already an
	 * FREObject is used as is, an Integer or Boolean is wrapped, and anything else is cast to
	 * String, so a Double fails with ClassCastException. An odd number of arguments runs past the
	 * end of the array on the last name.
	 */
	private static FREObject object( Object... namesAndValues )
	{
		FREObject object = FREObject.newObject( "Object", null );
		for (int i = 0; i < namesAndValues.length; i += 2)
		{
			Object value = namesAndValues[i + 1];
			object.setProperty( (String) namesAndValues[i], value instanceof FREObject ? (FREObject) value
					: value instanceof Integer ? FREObject.newObject( (Integer) value )
					: value instanceof Boolean ? FREObject.newObject( (Boolean) value ) : FREObject.newObject( (String) value ) );
		}
		return object;
	}

	/**
	 * Fills a new, empty Array by index, so items keep their order; array(a, b) puts a at 0 and b
	 * at 1.
	 */
	private static FREArray array( FREObject... items )
	{
		FREArray array = FREArray.newArray( 0 );
		for (int i = 0; i < items.length; i++) array.setObjectAt( i, items[i] );
		return array;
	}

	/**
	 * Passes the vdk.key system property, or an empty string when it is unset, together with the
	 * test's extension number.
	 */
	private void vV2( int extensionId )
	{
		call( "vV2", FREObject.newObject( System.getProperty( "vdk.key", "" ) ), FREObject.newObject( extensionId ) );
	}

	@Test
	public void pushNotifications()
	{
		// Only loads the extension and calls vV2 with 0; no other function of this extension is
		// exercised.
		load( new PushNotificationsExtension() );
		vV2( 0 );
	}

	@Test
	public void contacts() throws Exception
	{
		load( new ContactsExtension() );
		// The device: its contacts database, and the user's grant of access
		Robolectric.setupContentProvider( DeviceContactsProvider.class, ContactsContract.AUTHORITY );
		// Grants both permissions on the shadow application, so permission checks made through the
		// app's context see them as held.
		Shadows.shadowOf( (Application) context.getActivity().getApplicationContext() )
				.grantPermissions( Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS );

		call( "isSupported" );
		call( "version" );
		call( "implementation" );
		vV2( 1 );
		System.out.println( "(the example goes on behind the licence check)" );
		((ContactsContext) context).v = true;

		// The v flag was set by hand just above, so the calls from here run whatever vV2 answered.
		call( "authorisationStatus" );
		call( "hasAccess" );
		// Each property is an object of label, value and isPrimary; the address holds its parts in
		// a properties array.
		FREObject phone = object( "label", "2", "value", "0113 496 0000", "isPrimary", true );
		FREObject email = object( "label", "1", "value", "ada@example.com", "isPrimary", true );
		FREObject address = object( "properties", array( object( "label", "city", "value", "Leeds", "isPrimary", false ) ) );
		call( "addContact", object( "contactId", 0, "firstName", "Ada", "lastName", "Lovelace", "middleName", "",
				"fullName", "Ada Lovelace", "organisation", object( "name", "Elsarix", "title", "Tester" ),
				"phoneNumbers", array( phone ), "emailAddresses", array( email ), "addresses", array( address ) ) );
		call( "getContactListBasic" );
		call( "getContactDetails", FREObject.newObject( 1 ) );
		call( "getContactListExtended" );
		// The Async load reports through status events, so awaitEvents follows it before the count
		// and the loaded list are read.
		call( "getContactListBasicAsync" );
		awaitEvents();
		call( "getNumContacts" );
		call( "getLoadedContacts" );
		// The since time is passed as the double 0.0, and awaitEvents then gives its events time
		// to arrive.
		call( "getContactListModifiedSince", FREObject.newObject( 0.0 ) );
		awaitEvents();
		call( "showContactPicker" );
	}

	@Test
	public void storage() throws Exception
	{
		load( new StorageExtension() );
		call( "isSupported" );
		call( "version" );
		call( "implementation" );
		vV2( 2 );
		System.out.println( "(the example goes on behind the licence check)" );
		((StorageContext) context).v = true;

		// The returned reference object is passed as the first argument to every storageReference_
		// call below.
		FREObject ref = call( "getReference", FREObject.newObject( "games/first.pgn" ) );
		call( "storageReference_getBucket", ref );
		call( "storageReference_getName", ref );
		call( "storageReference_getParent", ref );
		// Builds an input ByteArray: its length is set first so the buffer has room, and the bytes
		// are written only between acquire and release.
		byte[] game = "1. e4 e5 2. Nf3 Nc6".getBytes( StandardCharsets.UTF_8 );
		FREByteArray bytes = FREByteArray.newByteArray();
		bytes.setProperty( "length", FREObject.newObject( game.length ) );
		bytes.acquire();
		bytes.getBytes().put( game );
		bytes.release();
		// The metadata object carries contentType, a keys array, and a values object holding each
		// key's value.
		call( "storageReference_putBytes", ref, bytes, object( "contentType", "application/x-chess-pgn",
				"keys", array( FREObject.newObject( "white" ) ), "values", object( "white", "Ada" ) ) );
		awaitEvents();
		call( "storageReference_getMetadata", ref );
		awaitEvents();
		// The download target is a fresh temporary file whose path is passed as a string.
		File copy = File.createTempFile( "first", ".pgn" );
		call( "storageReference_getFile", ref, FREObject.newObject( copy.getPath() ) );
		awaitEvents();
		// The answer of storageReference_getBytes is kept and handed, with the reference, to
		// downloadTask_getBytes once the download's events are in.
		FREObject download = call( "storageReference_getBytes", ref, FREObject.newObject( 1024 ) );
		awaitEvents();
		// The returned ByteArray is read only while acquired, copying its full length, and the
		// bytes are printed as UTF-8.
		FREByteArray downloaded = (FREByteArray) call( "downloadTask_getBytes", ref, download );
		downloaded.acquire();
		byte[] read = new byte[(int) downloaded.getLength()];
		downloaded.getBytes().get( read );
		downloaded.release();
		System.out.println( "  bytes: " + new String( read, StandardCharsets.UTF_8 ) );
		call( "storageReference_delete", ref );
		awaitEvents();
	}

	@Test
	public void cameraUI() throws Exception
	{
		load( new CameraUIExtension() );
		// The device: a camera app
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Main";
		// Registering the camera app for ACTION_IMAGE_CAPTURE lets isSupported and launch resolve
		// that intent to an activity.
		Shadows.shadowOf( context.getActivity().getPackageManager() ).addResolveInfoForIntent( new Intent( MediaStore.ACTION_IMAGE_CAPTURE ), camera );

		call( "isSupported" );
		call( "version" );
		call( "implementation" );
		vV2( 3 );
		System.out.println( "(the example goes on behind the licence check)" );
		((CameraUIContext) context).v = true;

		call( "authorisationStatus" );
		call( "hasAuthorisation" );
		call( "canOpenDeviceSettings" );
		// With "image", the controller starts ACTION_IMAGE_CAPTURE for a result and answers true.
		call( "launch", FREObject.newObject( "image" ) );
		// The camera app answers with a thumbnail
		Intent started = Shadows.shadowOf( context.getActivity() ).getNextStartedActivityForResult().intent;
		// An 8 by 6 bitmap as the "data" extra, with no data Uri, makes the controller write the
		// thumbnail as a JPEG into its cache folder.
		Bitmap picture = Bitmap.createBitmap( 8, 6, Bitmap.Config.ARGB_8888 );
		Shadows.shadowOf( context.getActivity() ).receiveResult( started, Activity.RESULT_OK, new Intent().putExtra( "data", picture ) );
		// The result is delivered outside call, so its capture event has to be printed here.
		printEvents();
	}
}
