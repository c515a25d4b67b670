// Stand-in for Google Play services' Task (not served here): the result of an asynchronous
// operation. It completes once, with a result or an exception, and then calls its success or
// failure listeners and its complete listeners on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Task<TResult>
{
	protected final Handler mainHandler = new Handler( Looper.getMainLooper() );

	private final List<OnSuccessListener<? super TResult>> successListeners = new CopyOnWriteArrayList<OnSuccessListener<? super TResult>>();
	private final List<OnFailureListener> failureListeners = new CopyOnWriteArrayList<OnFailureListener>();
	private final List<OnCompleteListener<TResult>> completeListeners = new CopyOnWriteArrayList<OnCompleteListener<TResult>>();

	private boolean complete;
	private TResult result;
	private Exception exception;

	public Task<TResult> addOnSuccessListener( OnSuccessListener<? super TResult> listener )
	{
		successListeners.add( listener );
		return this;
	}

	public Task<TResult> addOnFailureListener( OnFailureListener listener )
	{
		failureListeners.add( listener );
		return this;
	}

	public Task<TResult> addOnCompleteListener( OnCompleteListener<TResult> listener )
	{
		completeListeners.add( listener );
		return this;
	}

	protected void removeListener( Object listener )
	{
		successListeners.remove( listener );
		failureListeners.remove( listener );
		completeListeners.remove( listener );
	}

	public boolean isComplete()
	{
		return complete;
	}

	public boolean isSuccessful()
	{
		return complete && exception == null;
	}

	public Exception getException()
	{
		return exception;
	}

	/**
	 * Throws when the task has not completed or has failed.
	 */
	public TResult getResult()
	{
		if (!complete) throw new IllegalStateException( "Task is not yet complete" );
		// A failed task throws IllegalStateException here, while Play services' Task throws
		// RuntimeExecutionException.
		if (exception != null) throw new IllegalStateException( exception );
		return result;
	}

	protected void setResult( TResult value )
	{
		complete( value, null );
	}

	protected void setException( Exception e )
	{
		complete( null, e );
	}

	private void complete( TResult value, Exception e )
	{
		if (complete) return;
		complete = true;
		result = value;
		exception = e;
		// Listeners are read only when this callback runs, so one added after it has run is never
		// called here, while Play services' Task still calls listeners added after completion.
		mainHandler.post( new Runnable()
		{
			@Override
			public void run()
			{
				if (exception == null)
				{
					for (OnSuccessListener<? super TResult> listener : successListeners) listener.onSuccess( result );
				}
				else
				{
					for (OnFailureListener listener : failureListeners) listener.onFailure( exception );
				}
				for (OnCompleteListener<TResult> listener : completeListeners) listener.onComplete( Task.this );
			}
		} );
	}
}
