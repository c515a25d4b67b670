// Stand-in for Firebase Storage's UploadTask (not served here): copies bytes or a local file into
// the local bucket, then makes it the reference's object with the upload's metadata.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot>
{
	private final StorageReference reference;
	private final byte[] bytes;
	private final File file;
	private final StorageMetadata uploadMetadata;
	private final long totalByteCount;
	private File upload;
	private StorageMetadata stored;

	UploadTask( StorageReference reference, byte[] bytes, File file, StorageMetadata metadata )
	{
		this.reference = reference;
		this.bytes = bytes;
		this.file = file;
		this.uploadMetadata = metadata;
		this.totalByteCount = bytes != null ? bytes.length : file.length();
	}

	@Override
	void open() throws Exception
	{
		upload = reference.getStorage().newUploadFile();
		out = new FileOutputStream( upload );
		in = bytes != null ? new ByteArrayInputStream( bytes ) : new FileInputStream( file );
	}

	@Override
	void finish() throws Exception
	{
		reference.getStorage().store( reference.getPath(), upload, uploadMetadata );
		stored = reference.getStorage().metadata( reference );
	}

	@Override
	void abort()
	{
		if (upload != null) upload.delete();
	}

	@Override
	TaskSnapshot snapshot()
	{
		return new TaskSnapshot();
	}

	public class TaskSnapshot
	{
		private final long transferred = bytesTransferred;
		private final StorageMetadata metadata = stored;
		private final Exception error = getException();

		public long getBytesTransferred() { return transferred; }
		public long getTotalByteCount() { return totalByteCount; }
		public Exception getError() { return error; }

		/**
		 * The stored object's metadata, once the upload has succeeded.
		 */
		public StorageMetadata getMetadata() { return metadata; }

		public Uri getDownloadUrl() { return metadata == null ? null : metadata.getDownloadUrl(); }

		/**
		 * Uploads here are not resumable sessions, so there is none.
		 */
		public Uri getUploadSessionUri() { return null; }
	}
}
