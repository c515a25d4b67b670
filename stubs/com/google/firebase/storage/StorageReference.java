// Stand-in for Firebase Storage's StorageReference (not served here): a path in the bucket, with
// its uploads, downloads, metadata and deletion done on the local bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class StorageReference
{
	private final FirebaseStorage storage;
	private final String bucket;
	private final String path;

	StorageReference( FirebaseStorage storage, String bucket, String path )
	{
		this.storage = storage;
		this.bucket = bucket;
		this.path = path;
	}

	FirebaseStorage getStorage()
	{
		return storage;
	}

	/**
	 * The path from the bucket's root, starting with "/"; the root's path is "/".
	 */
	public String getPath()
	{
		return path;
	}

	public String getName()
	{
		return path.substring( path.lastIndexOf( '/' ) + 1 );
	}

	public String getBucket()
	{
		return bucket;
	}

	public StorageReference getRoot()
	{
		return new StorageReference( storage, bucket, "/" );
	}

	/**
	 * Null for the root.
	 */
	public StorageReference getParent()
	{
		if (path.equals( "/" )) return null;
		int last = path.lastIndexOf( '/' );
		return new StorageReference( storage, bucket, last == 0 ? "/" : path.substring( 0, last ) );
	}

	/**
	 * A path below this one; empty segments are dropped.
	 */
	public StorageReference child( String pathString )
	{
		StringBuilder child = new StringBuilder( path.equals( "/" ) ? "" : path );
		for (String segment : pathString.split( "/" ))
		{
			if (!segment.isEmpty()) child.append( '/' ).append( segment );
		}
		return new StorageReference( storage, bucket, child.length() == 0 ? "/" : child.toString() );
	}

	public UploadTask putBytes( byte[] bytes )
	{
		return putBytes( bytes, null );
	}

	public UploadTask putBytes( byte[] bytes, StorageMetadata metadata )
	{
		return new UploadTask( this, bytes, null, metadata );
	}

	/**
	 * Uploads a local file, given as a path or a file:// uri.
	 */
	public UploadTask putFile( Uri uri )
	{
		return putFile( uri, null );
	}

	public UploadTask putFile( Uri uri, StorageMetadata metadata )
	{
		return new UploadTask( this, null, new File( uri.getPath() ), metadata );
	}

	public FileDownloadTask getFile( File destination )
	{
		return new FileDownloadTask( this, destination );
	}

	/**
	 * Fails when the object is larger than maxDownloadSizeBytes.
	 */
	public Task<byte[]> getBytes( final long maxDownloadSizeBytes )
	{
		return new Operation<byte[]>( new Callable<byte[]>()
		{
			@Override
			public byte[] call() throws Exception
			{
				File object = storage.object( path );
				if (object.length() > maxDownloadSizeBytes)
				{
					throw new IOException( "Object is larger than the maximum download size of " + maxDownloadSizeBytes + " bytes" );
				}
				return Files.readAllBytes( object.toPath() );
			}
		} );
	}

	public Task<StorageMetadata> getMetadata()
	{
		return new Operation<StorageMetadata>( new Callable<StorageMetadata>()
		{
			@Override
			public StorageMetadata call() throws Exception
			{
				return storage.metadata( StorageReference.this );
			}
		} );
	}

	public Task<Void> delete()
	{
		return new Operation<Void>( new Callable<Void>()
		{
			@Override
			public Void call() throws Exception
			{
				storage.delete( path );
				return null;
			}
		} );
	}

	/**
	 * A task that does its work on the main looper.
	 */
	private static class Operation<T> extends Task<T>
	{
		/**
		 * The work runs on the main looper here; Firebase does it on background threads and only
		 * calls listeners on the main thread.
		 */
		Operation( final Callable<T> work )
		{
			mainHandler.post( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						setResult( work.call() );
					}
					catch (Exception e)
					{
						setException( e );
					}
				}
			} );
		}
	}
}
