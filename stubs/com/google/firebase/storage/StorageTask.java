// Stand-in for Firebase Storage's controllable task (not served here): moves the bytes a chunk at a
// time on the main looper, telling its progress listeners after each chunk, and can be paused,
// resumed and cancelled; a cancelled task fails.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class StorageTask<ResultT> extends Task<ResultT>
{
	static final int CHUNK_SIZE = 16 * 1024;

	private final List<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<OnProgressListener<? super ResultT>>();
	private final List<OnPausedListener<? super ResultT>> pausedListeners = new CopyOnWriteArrayList<OnPausedListener<? super ResultT>>();

	protected InputStream in;
	protected OutputStream out;
	protected long bytesTransferred;
	private boolean paused, canceled, scheduled;

	StorageTask()
	{
		schedule();
	}

	/**
	 * Opens the streams before the first chunk.
	 */
	abstract void open() throws Exception;

	/**
	 * Runs once every byte has moved, before the task succeeds.
	 */
	abstract void finish() throws Exception;

	/**
	 * Runs when the task fails or is cancelled.
	 */
	abstract void abort();

	abstract ResultT snapshot();

	private void schedule()
	{
		if (scheduled) return;
		scheduled = true;
		mainHandler.post( new Runnable()
		{
			@Override
			public void run()
			{
				scheduled = false;
				step();
			}
		} );
	}

	private void step()
	{
		if (paused || isComplete()) return;
		try
		{
			if (in == null) open();
			byte[] chunk = new byte[CHUNK_SIZE];
			// Each chunk is read and written on the main looper here, blocking it, while Firebase
			// Storage moves the bytes on background threads.
			int n = in.read( chunk );
			if (n > 0)
			{
				out.write( chunk, 0, n );
				bytesTransferred += n;
				ResultT progress = snapshot();
				for (OnProgressListener<? super ResultT> listener : progressListeners) listener.onProgress( progress );
				schedule();
				return;
			}
			close();
			finish();
			setResult( snapshot() );
		}
		catch (Exception e)
		{
			fail( e );
		}
	}

	private void close()
	{
		for (Closeable stream : new Closeable[] { in, out })
		{
			try
			{
				if (stream != null) stream.close();
			}
			catch (IOException e) {}
		}
	}

	private void fail( Exception e )
	{
		close();
		abort();
		setException( e );
	}

	public boolean pause()
	{
		if (paused || isComplete()) return false;
		paused = true;
		mainHandler.post( new Runnable()
		{
			@Override
			public void run()
			{
				ResultT snapshot = snapshot();
				for (OnPausedListener<? super ResultT> listener : pausedListeners) listener.onPaused( snapshot );
			}
		} );
		return true;
	}

	public boolean resume()
	{
		if (!paused || isComplete()) return false;
		paused = false;
		schedule();
		return true;
	}

	public boolean cancel()
	{
		if (isComplete()) return false;
		canceled = true;
		// A cancelled task fails here with a CancellationException, while in Firebase Storage it
		// fails with a StorageException whose error code is ERROR_CANCELED.
		fail( new CancellationException( "The task was cancelled" ) );
		return true;
	}

	public boolean isPaused()
	{
		return paused && !isComplete();
	}

	public boolean isInProgress()
	{
		return !paused && !isComplete();
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public StorageTask<ResultT> addOnProgressListener( OnProgressListener<? super ResultT> listener )
	{
		progressListeners.add( listener );
		return this;
	}

	public StorageTask<ResultT> addOnPausedListener( OnPausedListener<? super ResultT> listener )
	{
		pausedListeners.add( listener );
		return this;
	}

	public StorageTask<ResultT> removeOnProgressListener( OnProgressListener<? super ResultT> listener )
	{
		progressListeners.remove( listener );
		return this;
	}

	public StorageTask<ResultT> removeOnPausedListener( OnPausedListener<? super ResultT> listener )
	{
		pausedListeners.remove( listener );
		return this;
	}

	public StorageTask<ResultT> removeOnSuccessListener( OnSuccessListener<? super ResultT> listener )
	{
		removeListener( listener );
		return this;
	}

	public StorageTask<ResultT> removeOnFailureListener( OnFailureListener listener )
	{
		removeListener( listener );
		return this;
	}

	public StorageTask<ResultT> removeOnCompleteListener( OnCompleteListener<ResultT> listener )
	{
		removeListener( listener );
		return this;
	}
}
