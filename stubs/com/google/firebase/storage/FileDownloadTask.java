// Stand-in for Firebase Storage's FileDownloadTask (not served here): copies the reference's
// object from the local bucket into a local file; fails when there is no object.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot>
{
	private final StorageReference reference;
	private final File destination;
	private long totalByteCount = -1;

	FileDownloadTask( StorageReference reference, File destination )
	{
		this.reference = reference;
		this.destination = destination;
	}

	@Override
	void open() throws Exception
	{
		File object = reference.getStorage().object( reference.getPath() );
		totalByteCount = object.length();
		in = new FileInputStream( object );
		out = new FileOutputStream( destination );
	}

	@Override
	void finish()
	{
	}

	@Override
	void abort()
	{
	}

	@Override
	TaskSnapshot snapshot()
	{
		return new TaskSnapshot();
	}

	public class TaskSnapshot
	{
		private final long transferred = bytesTransferred;
		private final long total = totalByteCount;
		private final Exception error = getException();

		public long getBytesTransferred() { return transferred; }
		public long getTotalByteCount() { return total; }
		public Exception getError() { return error; }
	}
}
