/*
 * Drives the camera extension under Robolectric through the same name-to-function map the AIR
 * runtime uses. Installed apps are faked by registering resolve entries for intents. Each test
 * starts from a fresh HostActivity, extension and context with v set to true. Camera answers are
 * delivered to the host activity's shadow, and the extension's replies are read from the context's
 * statusEvents list as pairs of event code and JSON payload. The tests cover the support check,
 * image and video capture, cancellation, a missing camera app, the camera permission flow and the
 * settings shortcut.
 */
package com.elsarix.extension.cameraui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.adobe.air.HostActivity;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.permissions.AuthorisationActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraUIExtensionTest
{
	private HostActivity host;
	private CameraUIExtension extension;
	private CameraUIContext context;

	@Before
	public void loadExtension()
	{
		host = Robolectric.setupActivity( HostActivity.class );
		extension = new CameraUIExtension();
		extension.initialize();
		context = (CameraUIContext) extension.createContext( "" );
		// v must be true for calls to act; the first test shows that after vV2 the flag reads
		// false and launch and authorisationStatus stop answering.
		context.v = true;
	}

	@After
	public void disposeExtension()
	{
		context.dispose();
		extension.dispose();
	}

	/**
	 * The function is looked up by name on every call, so an unknown name makes get return null
	 * and the call fail with a NullPointerException rather than an assertion.
	 */
	private FREObject call( String name, FREObject... args )
	{
		return context.getFunctions().get( name ).call( context, args );
	}

	private void install( String action )
	{
		install( new Intent( action ) );
	}

	/**
	 * Until an entry is registered here the shadow package manager resolves nothing, which is how
	 * isSupported, launch and canOpenDeviceSettings are made to answer false.
	 */
	private void install( Intent intent )
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.camera";
		info.activityInfo.name = "com.android.camera.Main";
		shadowOf( host.getPackageManager() ).addResolveInfoForIntent( intent, info );
	}

	/** Launches the camera and has it answer through the AIR activity. */
	private String[] capture( String type, int resultCode, Intent data )
	{
		assertTrue( call( "launch", FREObject.newObject( type ) ).getAsBool() );
		// Launch must start the camera for a result; the expected action is the video capture
		// action only for the type "video" and the image capture action for anything else.
		ShadowActivity.IntentForResult started = shadowOf( host ).getNextStartedActivityForResult();
		assertEquals( type.equals( "video" ) ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction() );
		// Delivering the result to the host activity is what routes the camera's answer back into
		// the extension.
		shadowOf( host ).receiveResult( started.intent, resultCode, data );
		// Exactly one event is expected per capture, and removing it leaves the list empty so a
		// second capture in the same test can check the count again.
		assertEquals( 1, context.statusEvents.size() );
		return context.statusEvents.remove( 0 );
	}

	@Test
	public void identifiesItselfAndRefusesTheKey()
	{
		assertFalse( call( "isSupported" ).getAsBool() );
		install( MediaStore.ACTION_IMAGE_CAPTURE );
		assertTrue( call( "isSupported" ).getAsBool() );
		assertEquals( "2.0", call( "version" ).getAsString() );
		assertEquals( "Android", call( "implementation" ).getAsString() );
		// After vV2 is called with these arguments the test expects v to be false, and from then
		// on launch fails and authorisationStatus returns an empty string even though a camera app
		// is registered.
		assertFalse( call( "vV2", FREObject.newObject( "key" ), FREObject.newObject( 3 ) ).getAsBool() );
		assertFalse( context.v );
		assertFalse( call( "launch", FREObject.newObject( "image" ) ).getAsBool() );
		assertEquals( "", call( "authorisationStatus" ).getAsString() );
	}

	@Test
	public void launchWritesThePictureFromTheCamerasThumbnail() throws Exception
	{
		install( MediaStore.ACTION_IMAGE_CAPTURE );
		// A 4 by 3 bitmap in the "data" extra plays the camera's thumbnail; the written file must
		// decode back to the same 4 by 3 size.
		Bitmap thumbnail = Bitmap.createBitmap( 4, 3, Bitmap.Config.ARGB_8888 );
		thumbnail.eraseColor( Color.GREEN );

		String[] event = capture( "image", Activity.RESULT_OK, new Intent().putExtra( "data", thumbnail ) );
		assertEquals( "cameraui:capture:complete", event[0] );
		JSONObject complete = new JSONObject( event[1] );
		assertEquals( "image", complete.getString( "type" ) );
		File file = new File( complete.getString( "path" ) );
		assertTrue( file.getPath().startsWith( host.getCacheDir().getPath() ) );
		byte[] jpeg = Files.readAllBytes( file.toPath() );
		// 0xFF 0xD8 is the JPEG start-of-image marker, so these two checks confirm the thumbnail
		// was encoded as JPEG before being written under the cache directory.
		assertEquals( (byte) 0xFF, jpeg[0] );
		assertEquals( (byte) 0xD8, jpeg[1] );
		Bitmap written = BitmapFactory.decodeByteArray( jpeg, 0, jpeg.length );
		assertEquals( 4, written.getWidth() );
		assertEquals( 3, written.getHeight() );
	}

	@Test
	public void launchWritesTheVideoFromTheReturnedUri() throws Exception
	{
		install( MediaStore.ACTION_VIDEO_CAPTURE );
		File recorded = new File( host.getFilesDir(), "recorded.mp4" );
		// The file content is compared byte for byte after the extension copies it from the
		// returned Uri, so any bytes would serve.
		byte[] video = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 1, 2, 3 };
		Files.write( recorded.toPath(), video );

		JSONObject complete = new JSONObject( capture( "video", Activity.RESULT_OK, new Intent().setData( Uri.fromFile( recorded ) ) )[1] );
		assertEquals( "video", complete.getString( "type" ) );
		assertTrue( complete.getString( "path" ).endsWith( ".mp4" ) );
		assertArrayEquals( video, Files.readAllBytes( new File( complete.getString( "path" ) ).toPath() ) );
	}

	@Test
	public void launchCancelledOrWithNothingReturned() throws Exception
	{
		install( MediaStore.ACTION_IMAGE_CAPTURE );
		// RESULT_CANCELED gives a cancel event, while RESULT_OK with no Intent at all gives an
		// error event carrying the message checked below.
		assertEquals( "cameraui:capture:cancel", capture( "image", Activity.RESULT_CANCELED, null )[0] );
		String[] error = capture( "image", Activity.RESULT_OK, null );
		assertEquals( "cameraui:capture:error", error[0] );
		assertEquals( "The camera returned no media", new JSONObject( error[1] ).getString( "errorMessage" ) );
	}

	@Test
	public void launchWithoutACameraApp()
	{
		assertFalse( call( "launch", FREObject.newObject( "image" ) ).getAsBool() );
		// With no registered camera app, launch must answer false and start no activity at all.
		assertNull( shadowOf( host ).getNextStartedActivityForResult() );
	}

	@Test
	public void authorisationBeforeAndAfterAGrantAndTheRequestsEvent()
	{
		Application application = (Application) host.getApplicationContext();
		// Without a grant the status is not_determined; requestAuthorisation starts
		// AuthorisationActivity, which must ask for CAMERA alone.
		assertEquals( "not_determined", call( "authorisationStatus" ).getAsString() );
		assertFalse( call( "hasAuthorisation" ).getAsBool() );

		assertTrue( call( "requestAuthorisation" ).getAsBool() );
		AuthorisationActivity authorisation = Robolectric.buildActivity( AuthorisationActivity.class, shadowOf( host ).getNextStartedActivity() ).setup().get();
		String[] requested = shadowOf( authorisation ).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals( new String[] { Manifest.permission.CAMERA }, requested );
		// The grant is applied to the shadow application before the result callback, so the
		// authorisation:changed event and the later status and hasAuthorisation calls all see it
		// as authorised.
		shadowOf( application ).grantPermissions( Manifest.permission.CAMERA );
		authorisation.onRequestPermissionsResult( 11, requested, new int[] { PackageManager.PERMISSION_GRANTED } );

		assertArrayEquals( new String[] { "authorisation:changed", "{\"status\":\"authorised\"}" }, context.statusEvents.get( 0 ) );
		assertEquals( "authorised", call( "authorisationStatus" ).getAsString() );
		assertTrue( call( "hasAuthorisation" ).getAsBool() );
	}

	@Test
	public void deviceSettingsOpenThisAppsPage()
	{
		assertFalse( call( "canOpenDeviceSettings" ).getAsBool() );
		assertFalse( call( "openDeviceSettings" ).getAsBool() );

		// The registered intent must carry the package data URI; before it is registered, both
		// canOpenDeviceSettings and openDeviceSettings answer false and nothing is started.
		install( new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts( "package", "air.modernchess", null ) ) );
		assertTrue( call( "canOpenDeviceSettings" ).getAsBool() );
		assertTrue( call( "openDeviceSettings" ).getAsBool() );
		Intent settings = shadowOf( host ).getNextStartedActivity();
		assertEquals( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction() );
		assertEquals( "package:air.modernchess", settings.getDataString() );
	}
}
