// Stand-in for Firebase Storage (not served here, and no Cloud Storage bucket is reachable): the
// bucket is a local folder. The system property firebase.storage.folder names the folder (default
// <java.io.tmpdir>/firebase-storage) and firebase.storage.bucket the bucket's name (default
// local-bucket). Objects lie in <folder>/objects and what their uploads set in <folder>/metadata,
// each under its URL-encoded path.
package com.google.firebase.storage;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.UUID;

public class FirebaseStorage
{
	private static FirebaseStorage instance;

	/**
	 * These retry limits are only stored here and nothing retries, unlike Firebase Storage, which
	 * retries failed operations until these limits run out.
	 */
	private long maxDownloadRetryTimeMillis = 600000;
	private long maxUploadRetryTimeMillis = 600000;
	private long maxOperationRetryTimeMillis = 120000;

	public static synchronized FirebaseStorage getInstance()
	{
		if (instance == null) instance = new FirebaseStorage();
		return instance;
	}

	public StorageReference getReference()
	{
		return new StorageReference( this, bucket(), "/" );
	}

	public StorageReference getReference( String location )
	{
		return getReference().child( location );
	}

	/**
	 * Takes gs://<bucket>/<path> urls of this storage's bucket.
	 */
	public StorageReference getReferenceFromUrl( String fullUrl )
	{
		Uri url = Uri.parse( fullUrl );
		if (!"gs".equals( url.getScheme() )) throw new IllegalArgumentException( "Not a gs:// url: " + fullUrl );
		if (!bucket().equals( url.getAuthority() )) throw new IllegalArgumentException( "The url's bucket is not " + bucket() );
		return getReference( url.getPath() == null ? "" : url.getPath() );
	}

	public long getMaxDownloadRetryTimeMillis() { return maxDownloadRetryTimeMillis; }
	public long getMaxUploadRetryTimeMillis() { return maxUploadRetryTimeMillis; }
	public long getMaxOperationRetryTimeMillis() { return maxOperationRetryTimeMillis; }
	public void setMaxDownloadRetryTimeMillis( long millis ) { maxDownloadRetryTimeMillis = millis; }
	public void setMaxUploadRetryTimeMillis( long millis ) { maxUploadRetryTimeMillis = millis; }
	public void setMaxOperationRetryTimeMillis( long millis ) { maxOperationRetryTimeMillis = millis; }

	//	The local bucket

	String bucket()
	{
		return System.getProperty( "firebase.storage.bucket", "local-bucket" );
	}

	private File folder( String part )
	{
		File folder = new File( System.getProperty( "firebase.storage.folder",
				new File( System.getProperty( "java.io.tmpdir" ), "firebase-storage" ).getPath() ), part );
		folder.mkdirs();
		return folder;
	}

	private File file( String part, String path ) throws IOException
	{
		return new File( folder( part ), URLEncoder.encode( path, "UTF-8" ) );
	}

	/**
	 * The stored object at a path; fails when there is none.
	 */
	File object( String path ) throws IOException
	{
		File object = file( "objects", path );
		if (!object.isFile()) throw new IOException( "Object does not exist at location " + path );
		return object;
	}

	File newUploadFile()
	{
		return new File( folder( "uploads" ), UUID.randomUUID().toString() );
	}

	/**
	 * Makes an uploaded file the object at a path, keeping what the upload's metadata sets.
	 */
	void store( String path, File upload, StorageMetadata metadata ) throws Exception
	{
		JSONObject set = new JSONObject();
		JSONObject custom = new JSONObject();
		if (metadata != null)
		{
			set.put( "cacheControl", metadata.cacheControl );
			set.put( "contentDisposition", metadata.contentDisposition );
			set.put( "contentEncoding", metadata.contentEncoding );
			set.put( "contentLanguage", metadata.contentLanguage );
			set.put( "contentType", metadata.contentType );
			for (String key : metadata.custom.keySet()) custom.put( key, metadata.custom.get( key ) );
		}
		set.put( "custom", custom );
		Files.write( file( "metadata", path ).toPath(), set.toString().getBytes( StandardCharsets.UTF_8 ) );
		Files.move( upload.toPath(), file( "objects", path ).toPath(), StandardCopyOption.REPLACE_EXISTING );
	}

	void delete( String path ) throws IOException
	{
		Files.delete( object( path ).toPath() );
		file( "metadata", path ).delete();
	}

	/**
	 * The stored object's metadata: what its upload set, and what the stored bytes give.
	 */
	StorageMetadata metadata( StorageReference reference ) throws Exception
	{
		File object = object( reference.getPath() );
		StorageMetadata metadata = new StorageMetadata();
		File setFile = file( "metadata", reference.getPath() );
		if (setFile.isFile())
		{
			JSONObject set = new JSONObject( new String( Files.readAllBytes( setFile.toPath() ), StandardCharsets.UTF_8 ) );
			metadata.cacheControl = set.optString( "cacheControl", null );
			metadata.contentDisposition = set.optString( "contentDisposition", null );
			metadata.contentEncoding = set.optString( "contentEncoding", null );
			metadata.contentLanguage = set.optString( "contentLanguage", null );
			metadata.contentType = set.optString( "contentType", null );
			JSONObject custom = set.getJSONObject( "custom" );
			for (Iterator<String> keys = custom.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				metadata.custom.put( key, custom.getString( key ) );
			}
		}
		metadata.sizeBytes = object.length();
		// Creation and update times both come from the file's last-modified time, so they are
		// always equal here, while Firebase Storage reports the object's real creation time.
		metadata.creationTimeMillis = object.lastModified();
		metadata.updatedTimeMillis = object.lastModified();
		metadata.generation = Long.toString( object.lastModified() * 1000 );
		// The metadata generation is fixed at "1" here, while Firebase Storage raises it each time
		// an object's metadata changes.
		metadata.metadataGeneration = "1";
		metadata.name = reference.getName();
		metadata.path = reference.getPath();
		metadata.bucket = reference.getBucket();
		metadata.downloadUrl = Uri.fromFile( object );
		MessageDigest md5 = MessageDigest.getInstance( "MD5" );
		try (InputStream in = new FileInputStream( object ))
		{
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read( buffer )) > 0; ) md5.update( buffer, 0, n );
		}
		metadata.md5Hash = Base64.encodeToString( md5.digest(), Base64.NO_WRAP );
		return metadata;
	}
}
