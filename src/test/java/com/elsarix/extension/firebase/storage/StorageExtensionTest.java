/*
 * Exercises StorageExtension under Robolectric. Each operation is a function looked up by name in
 * StorageContext's function map and called with FREObject arguments. References and tasks travel
 * as the string identifiers those functions return, and an unknown identifier yields an empty
 * string, false or null instead of an exception. Asynchronous results arrive as status events in
 * context.statusEvents. A test starts an operation, runs the main looper with idle() and then
 * reads the events by code. loadExtension and disposeExtension give every test a new extension,
 * context and bucket folder.
 */
package com.elsarix.extension.firebase.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.adobe.air.HostActivity;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageExtensionTest
{
	/**
	 * JUnit creates a new temporary folder before each test and deletes it afterwards, so each
	 * test starts with an empty bucket folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StorageExtension extension;
	private StorageContext context;

	@Before
	public void loadExtension()
	{
		// Points the extension's storage at a bucket folder inside this test's temporary folder;
		// it is set before the extension is created and cleared in disposeExtension.
		System.setProperty( "firebase.storage.folder", folder.getRoot().getPath() + "/bucket" );
		// Creating HostActivity runs its onCreate, which registers it with AndroidActivityWrapper,
		// so the context's getActivity() has an activity to return from here on.
		Robolectric.setupActivity( HostActivity.class );
		extension = new StorageExtension();
		extension.initialize();
		context = (StorageContext) extension.createContext( "" );
		// Each test starts with v true, set directly here rather than through vV2, which the first
		// test shows leaving it false.
		context.v = true;
	}

	@After
	public void disposeExtension()
	{
		// Disposed in the reverse order of creation, with the property cleared last so a later
		// test class doesn't inherit this test's folder path.
		context.dispose();
		extension.dispose();
		System.clearProperty( "firebase.storage.folder" );
	}

	/**
	 * Calls the function registered under this name with this context, passing the arguments as
	 * given, null elements included.
	 */
	private FREObject call( String name, FREObject... args )
	{
		return context.getFunctions().get( name ).call( context, args );
	}

	/**
	 * Wraps each argument as an FREObject string and reads the answer as a string, e.g.
	 * getReference with "images/board.png" gives "/images/board.png".
	 */
	private String string( String name, String... args )
	{
		FREObject[] values = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) values[i] = FREObject.newObject( args[i] );
		return call( name, values ).getAsString();
	}

	/**
	 * Sends a reference identifier and a task identifier, the two arguments every uploadTask_ and
	 * downloadTask_ function here takes, and reads back the boolean answer.
	 */
	private boolean task( String name, String reference, String task )
	{
		return call( name, FREObject.newObject( reference ), FREObject.newObject( task ) ).getAsBool();
	}

	/**
	 * Sizing through the length property must come first, because acquire() wraps a buffer of that
	 * size; getBytes() only works between acquire() and release(), so the bytes are written in
	 * that window.
	 */
	private static FREByteArray byteArray( byte[] bytes )
	{
		FREByteArray array = FREByteArray.newByteArray();
		array.setProperty( "length", FREObject.newObject( bytes.length ) );
		array.acquire();
		array.getBytes().put( bytes );
		array.release();
		return array;
	}

	private static byte[] bytes( int length )
	{
		byte[] bytes = new byte[length];
		// Values vary along the array: index 37 gives 259, stored as the byte 3, and the pattern
		// repeats every 256 bytes.
		for (int i = 0; i < length; i++) bytes[i] = (byte) (i * 7);
		return bytes;
	}

	private String putBytes( String reference, byte[] bytes )
	{
		// Passes null as the third argument, where putFile in metadataSetOnUploadIsReadBack passes
		// metadata; the task identifier comes back, empty for an unknown reference.
		return call( "storageReference_putBytes", FREObject.newObject( reference ), byteArray( bytes ), null ).getAsString();
	}

	private static void idle()
	{
		// Tests read events only after calling this; in uploadPauseResumeAndCancel a pause made
		// before it still stops the upload at 0 bytes.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/** A reference to an object of this many bytes, uploaded, with its upload events cleared. */
	private String storedObject( String path, int length )
	{
		String ref = string( "getReference", path );
		putBytes( ref, bytes( length ) );
		idle();
		// Dropping the upload's progress, success and complete events lets only() in the caller
		// count just the events of the caller's own operations.
		context.statusEvents.clear();
		return ref;
	}

	/** The payloads of the events with this code, in order, as JSON. */
	private List<JSONObject> events( String code ) throws Exception
	{
		List<JSONObject> payloads = new ArrayList<JSONObject>();
		for (String[] event : context.statusEvents)
		{
			// The code field names the event, e.g. uploadtask:success, and the level field carries
			// its JSON payload.
			if (event[0].equals( code )) payloads.add( new JSONObject( event[1] ) );
		}
		return payloads;
	}

	private JSONObject only( String code ) throws Exception
	{
		List<JSONObject> payloads = events( code );
		// Fails with the code as message when the event came zero times or more than once, so it
		// also catches an event sent twice.
		assertEquals( code, 1, payloads.size() );
		return payloads.get( 0 );
	}

	// Jobs

	@Test
	public void identifiesItselfAndRefusesTheKey()
	{
		assertTrue( call( "isSupported" ).getAsBool() );
		assertEquals( "1.0", call( "version" ).getAsString() );
		assertEquals( "Android", call( "implementation" ).getAsString() );
		assertFalse( call( "vV2", FREObject.newObject( "key" ), FREObject.newObject( 2 ) ).getAsBool() );
		assertFalse( context.v );
		// After the refused vV2 call has left v false, getReference answers an empty string even
		// for a plain path.
		assertEquals( "", string( "getReference", "images" ) );
	}

	@Test
	public void referencesKnowTheirPlace()
	{
		String board = string( "getReference", "images/board.png" );
		assertEquals( "/images/board.png", board );
		assertEquals( "board.png", string( "storageReference_getName", board ) );
		assertEquals( "/images/board.png", string( "storageReference_getPath", board ) );
		assertEquals( "local-bucket", string( "storageReference_getBucket", board ) );
		assertEquals( "/images", string( "storageReference_getParent", board ) );
		assertEquals( "/", string( "storageReference_getRoot", board ) );
		// Empty segments and a trailing slash in the child path are dropped: "moves//1/" under
		// /images/board.png becomes /images/board.png/moves/1.
		assertEquals( "/images/board.png/moves/1", string( "storageReference_child", board, "moves//1/" ) );
		assertEquals( board, string( "getReferenceFromUrl", "gs://local-bucket/images/board.png" ) );
		assertEquals( "", string( "storageReference_getParent", "/" ) );

		call( "storageReference_dispose", FREObject.newObject( board ) );
		// Once disposed, the identifier is unknown and the getters answer an empty string.
		assertEquals( "", string( "storageReference_getName", board ) );
	}

	@Test
	public void bytesUploadedComeBackEqualAsAFileAndAsBytes() throws Exception
	{
		byte[] data = bytes( 40000 );
		String ref = string( "getReference", "games/1.pgn" );
		String upload = putBytes( ref, data );
		idle();

		JSONObject success = only( "uploadtask:success" );
		assertEquals( upload, success.getString( "tid" ) );
		assertEquals( 40000, success.getJSONObject( "snapshot" ).getLong( "bytesTransferred" ) );
		assertEquals( 40000, success.getJSONObject( "snapshot" ).getJSONObject( "metadata" ).getLong( "size" ) );
		assertEquals( upload, only( "uploadtask:complete" ).getString( "tid" ) );
		List<JSONObject> progress = events( "uploadtask:progress" );
		assertTrue( progress.size() >= 3 );
		// The first progress event reports 16384 of 40000 bytes; at that step the upload reports
		// 16384, 32768 and 40000, hence at least three events.
		assertEquals( 16384, progress.get( 0 ).getJSONObject( "snapshot" ).getLong( "bytesTransferred" ) );
		assertTrue( events( "uploadtask:error" ).isEmpty() );

		File file = new File( folder.getRoot(), "1.pgn" );
		// The target file lies in the temporary root, outside the bucket folder named by the
		// property.
		String download = string( "storageReference_getFile", ref, file.getPath() );
		idle();
		assertEquals( download, only( "downloadtask:success" ).getString( "tid" ) );
		assertEquals( 40000, only( "downloadtask:complete" ).getJSONObject( "snapshot" ).getLong( "totalByteCount" ) );
		assertArrayEquals( data, Files.readAllBytes( file.toPath() ) );
		context.statusEvents.clear();

		// The second argument is the largest size accepted: 50000 is above the 40000 stored, while
		// getBytesOverItsLimitFails shows a limit one below the size failing.
		String bytesTask = call( "storageReference_getBytes", FREObject.newObject( ref ), FREObject.newObject( 50000 ) ).getAsString();
		idle();
		assertEquals( 40000, only( "downloadtask:success" ).getJSONObject( "snapshot" ).getLong( "bytesTransferred" ) );
		// Takes the reference and the download task identifier and hands back the bytes as an
		// FREByteArray, which must be acquired before its buffer can be read.
		FREByteArray downloaded = (FREByteArray) call( "downloadTask_getBytes", FREObject.newObject( ref ), FREObject.newObject( bytesTask ) );
		downloaded.acquire();
		byte[] copy = new byte[(int) downloaded.getLength()];
		downloaded.getBytes().get( copy );
		downloaded.release();
		assertArrayEquals( data, copy );
	}

	@Test
	public void metadataSetOnUploadIsReadBack() throws Exception
	{
		File source = folder.newFile( "board.png" );
		byte[] data = bytes( 1000 );
		Files.write( source.toPath(), data );
		// Metadata is a plain Object whose properties name the fields; custom metadata goes as a
		// keys array plus a values object keyed by those names.
		FREObject metadata = FREObject.newObject( "Object", null );
		metadata.setProperty( "contentType", FREObject.newObject( "image/png" ) );
		metadata.setProperty( "cacheControl", FREObject.newObject( "no-cache" ) );
		FREArray keys = FREArray.newArray( 2 );
		keys.setObjectAt( 0, FREObject.newObject( "player" ) );
		keys.setObjectAt( 1, FREObject.newObject( "moves" ) );
		FREObject values = FREObject.newObject( "Object", null );
		values.setProperty( "player", FREObject.newObject( "white" ) );
		values.setProperty( "moves", FREObject.newObject( "42" ) );
		metadata.setProperty( "keys", keys );
		metadata.setProperty( "values", values );

		String ref = string( "getReference", "boards/board.png" );
		// The reference, a local file path and the metadata object; the task identifier is not
		// kept because only the metadata is read back.
		call( "storageReference_putFile", FREObject.newObject( ref ), FREObject.newObject( source.getPath() ), metadata );
		idle();
		call( "storageReference_getMetadata", FREObject.newObject( ref ) );
		idle();

		JSONObject event = only( "storagereference:getMetadata:success" );
		assertEquals( ref, event.getString( "id" ) );
		JSONObject read = event.getJSONObject( "metadata" );
		assertEquals( "image/png", read.getString( "contentType" ) );
		assertEquals( "no-cache", read.getString( "cacheControl" ) );
		// contentLanguage was never set, so it is absent from the read metadata.
		assertFalse( read.has( "contentLanguage" ) );
		assertEquals( "player", read.getJSONArray( "keys" ).getString( 0 ) );
		assertEquals( "moves", read.getJSONArray( "keys" ).getString( 1 ) );
		assertEquals( "white", read.getJSONObject( "values" ).getString( "player" ) );
		assertEquals( "42", read.getJSONObject( "values" ).getString( "moves" ) );
		assertEquals( 1000, read.getLong( "size" ) );
		assertEquals( "board.png", read.getString( "name" ) );
		assertEquals( "/boards/board.png", read.getString( "path" ) );
		assertEquals( "local-bucket", read.getString( "bucket" ) );
		// The expected hash is the MD5 digest of the uploaded bytes, Base64-encoded without line
		// breaks.
		assertEquals( Base64.encodeToString( MessageDigest.getInstance( "MD5" ).digest( data ), Base64.NO_WRAP ), read.getString( "md5Hash" ) );
		assertTrue( read.getLong( "updatedTime" ) > 0 );
	}

	@Test
	public void uploadPauseResumeAndCancel() throws Exception
	{
		String ref = string( "getReference", "games/2.pgn" );
		String upload = putBytes( ref, bytes( 40000 ) );
		// Paused before the looper has run at all: the paused event reports 0 bytes and no
		// progress event is sent.
		assertTrue( task( "uploadTask_pause", ref, upload ) );
		idle();
		assertTrue( task( "uploadTask_isPaused", ref, upload ) );
		assertFalse( task( "uploadTask_isInProgress", ref, upload ) );
		assertEquals( 0, only( "uploadtask:paused" ).getJSONObject( "snapshot" ).getLong( "bytesTransferred" ) );
		assertTrue( events( "uploadtask:progress" ).isEmpty() );

		assertTrue( task( "uploadTask_resume", ref, upload ) );
		// isInProgress is already true after resume, before the looper runs again.
		assertTrue( task( "uploadTask_isInProgress", ref, upload ) );
		idle();
		assertEquals( 40000, only( "uploadtask:success" ).getJSONObject( "snapshot" ).getLong( "totalByteCount" ) );
		// A finished upload can no longer be cancelled, so cancel answers false.
		assertFalse( task( "uploadTask_cancel", ref, upload ) );
		context.statusEvents.clear();

		String cancelled = putBytes( ref, bytes( 100 ) );
		// Cancelled before any looper run, the upload ends with one error event and a complete
		// event without a snapshot, and never reaches success.
		assertTrue( task( "uploadTask_cancel", ref, cancelled ) );
		assertTrue( task( "uploadTask_isCanceled", ref, cancelled ) );
		idle();
		assertEquals( cancelled, only( "uploadtask:error" ).getString( "tid" ) );
		JSONObject complete = only( "uploadtask:complete" );
		assertEquals( cancelled, complete.getString( "tid" ) );
		assertFalse( complete.has( "snapshot" ) );
		assertTrue( events( "uploadtask:success" ).isEmpty() );

		assertTrue( task( "uploadTask_dispose", ref, cancelled ) );
		// Dispose answers true only once; after it the task identifier is unknown, so isCanceled
		// answers false even though the task was cancelled.
		assertFalse( task( "uploadTask_dispose", ref, cancelled ) );
		assertFalse( task( "uploadTask_isCanceled", ref, cancelled ) );
	}

	@Test
	public void downloadPauseResumeCancelAndDispose() throws Exception
	{
		String ref = storedObject( "games/3.pgn", 40000 );

		File file = new File( folder.getRoot(), "3.pgn" );
		String download = string( "storageReference_getFile", ref, file.getPath() );
		// Running a single looper task moves the download to its first 16384 bytes before the
		// pause, which is the count the paused event reports.
		shadowOf( Looper.getMainLooper() ).runOneTask();
		assertTrue( task( "downloadTask_pause", ref, download ) );
		idle();
		assertTrue( task( "downloadTask_isPaused", ref, download ) );
		assertEquals( 16384, only( "downloadtask:paused" ).getJSONObject( "snapshot" ).getLong( "bytesTransferred" ) );
		assertTrue( task( "downloadTask_resume", ref, download ) );
		idle();
		assertEquals( download, only( "downloadtask:success" ).getString( "tid" ) );
		// Once the download has succeeded it is no longer in progress.
		assertFalse( task( "downloadTask_isInProgress", ref, download ) );
		context.statusEvents.clear();

		String cancelled = string( "storageReference_getFile", ref, file.getPath() );
		assertTrue( task( "downloadTask_cancel", ref, cancelled ) );
		assertTrue( task( "downloadTask_isCanceled", ref, cancelled ) );
		idle();
		assertEquals( cancelled, only( "downloadtask:error" ).getString( "tid" ) );
		// As with uploads, a download cancelled before the looper runs gives an error event and a
		// complete event with no snapshot.
		assertFalse( only( "downloadtask:complete" ).has( "snapshot" ) );

		assertTrue( task( "downloadTask_dispose", ref, cancelled ) );
		assertFalse( task( "downloadTask_dispose", ref, cancelled ) );
	}

	@Test
	public void deleteThenGetMetadataFails() throws Exception
	{
		String ref = storedObject( "games/4.pgn", 10 );
		call( "storageReference_delete", FREObject.newObject( ref ) );
		idle();
		assertEquals( ref, only( "storagereference:delete:success" ).getString( "id" ) );

		call( "storageReference_getMetadata", FREObject.newObject( ref ) );
		// Both requests are queued before one idle(); each fails once the object has been deleted,
		// and each failure event carries the reference identifier as id.
		call( "storageReference_delete", FREObject.newObject( ref ) );
		idle();
		assertEquals( ref, only( "storagereference:getMetadata:error" ).getString( "id" ) );
		assertEquals( ref, only( "storagereference:delete:error" ).getString( "id" ) );
	}

	@Test
	public void maxRetryTimesKeepWhatWasSet()
	{
		call( "setMaxDownloadRetryTime", FREObject.newObject( 1000 ) );
		call( "setMaxUploadRetryTime", FREObject.newObject( 2000 ) );
		call( "setMaxOperationRetryTime", FREObject.newObject( 3000 ) );
		assertEquals( 1000, call( "getMaxDownloadRetryTime" ).getAsInt() );
		assertEquals( 2000, call( "getMaxUploadRetryTime" ).getAsInt() );
		assertEquals( 3000, call( "getMaxOperationRetryTime" ).getAsInt() );
	}

	// Rules and error paths

	@Test
	public void unknownReferencesAndTasksGiveNothing()
	{
		String ref = string( "getReference", "games/5.pgn" );
		// An identifier never handed out answers like a disposed one: empty strings, false, or
		// null for the bytes.
		assertEquals( "", string( "storageReference_getName", "/nowhere" ) );
		assertEquals( "", string( "storageReference_child", "/nowhere", "x" ) );
		assertEquals( "", putBytes( "/nowhere", bytes( 1 ) ) );
		assertFalse( task( "uploadTask_pause", ref, "no-task" ) );
		assertFalse( task( "uploadTask_dispose", "/nowhere", "no-task" ) );
		assertFalse( task( "downloadTask_cancel", ref, "no-task" ) );
		assertFalse( task( "downloadTask_dispose", ref, "no-task" ) );
		assertNull( call( "downloadTask_getBytes", FREObject.newObject( ref ), FREObject.newObject( "no-task" ) ) );
		// A URL for any bucket other than local-bucket gives no reference.
		assertEquals( "", string( "getReferenceFromUrl", "gs://other-bucket/games/5.pgn" ) );
	}

	@Test
	public void anEmptyLocationIsTheRootAndOnePathSharesOneIdentifier()
	{
		// An empty path names the root, whose identifier is "/" and whose name is empty.
		assertEquals( "/", string( "getReference", "" ) );
		assertEquals( "", string( "storageReference_getName", "/" ) );
		String games = string( "getReference", "games" );
		// Leading and trailing slashes don't matter: "games", "/games/" and the parent of
		// games/6.pgn give one identifier, so identifiers compare as strings.
		assertEquals( games, string( "getReference", "/games/" ) );
		assertEquals( games, string( "storageReference_getParent", string( "getReference", "games/6.pgn" ) ) );
	}

	@Test
	public void disposingWhileARequestRunsSendsNothingLater() throws Exception
	{
		String ref = storedObject( "games/8.pgn", 10 );

		String download = call( "storageReference_getBytes", FREObject.newObject( ref ), FREObject.newObject( 100 ) ).getAsString();
		// The download task is disposed, two requests are started and the reference is disposed,
		// all before the looper runs; afterwards no event arrives for any of them.
		assertTrue( task( "downloadTask_dispose", ref, download ) );
		call( "storageReference_getMetadata", FREObject.newObject( ref ) );
		call( "storageReference_delete", FREObject.newObject( ref ) );
		call( "storageReference_dispose", FREObject.newObject( ref ) );
		idle();
		assertTrue( context.statusEvents.isEmpty() );
	}

	@Test
	public void getBytesOverItsLimitFails() throws Exception
	{
		String ref = storedObject( "games/7.pgn", 2000 );

		// The stored object is 2000 bytes and the limit 1999, one short, so the download fails
		// with an error event, a complete event carrying errorMessage, and no bytes to fetch.
		String download = call( "storageReference_getBytes", FREObject.newObject( ref ), FREObject.newObject( 1999 ) ).getAsString();
		idle();
		assertEquals( download, only( "downloadtask:error" ).getString( "tid" ) );
		assertTrue( only( "downloadtask:complete" ).has( "errorMessage" ) );
		assertTrue( events( "downloadtask:success" ).isEmpty() );
		assertNull( call( "downloadTask_getBytes", FREObject.newObject( ref ), FREObject.newObject( download ) ) );
	}
}
