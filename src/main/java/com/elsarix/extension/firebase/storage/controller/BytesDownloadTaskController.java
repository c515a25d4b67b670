/*
 * Wraps a Task that downloads an object into memory as a byte array, and reports its outcome to
 * the extension context as DownloadTaskEvent events tagged with the given identifier. The
 * constructor attaches itself as the task's complete, success and failure listener. On success the
 * bytes are kept, so getBytes() can return them after the event. The pause, resume, cancel and
 * status methods only log and return false, because a plain Task offers none of these controls.
 * After dispose() each handler returns at once, since each first checks that the context is still
 * set.
 */
package com.elsarix.extension.firebase.storage.controller;

import android.support.annotation.NonNull;

import com.elsarix.core.utils.FREUtils;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.storage.events.DownloadTaskEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class BytesDownloadTaskController
    implements TaskController, OnFailureListener, OnCompleteListener<byte[]>, OnSuccessListener<byte[]>
{
    public static final String TAG = BytesDownloadTaskController.class.getSimpleName();


    private IExtensionContext _extContext;
    private String _identifier;
    private Task<byte[]> _task;

    /**
     * Stays null until onSuccess stores the downloaded array; getBytes() returns null before then
     * and again after dispose().
     */
    private byte[] _bytes;


    public BytesDownloadTaskController( IExtensionContext extContext, Task<byte[]> task, String identifier )
    {
        _extContext = extContext;
        _identifier = identifier;
        _task = task;
        _task.addOnCompleteListener( this );
        _task.addOnSuccessListener( this );
        _task.addOnFailureListener( this );

        _bytes = null;
    }


    //################################################################################
    //################################################################################
    //	STORAGE TASK INTERFACE
    //################################################################################
    //################################################################################

    @Override
    public void dispose()
    {
        // Listeners stay attached to the task (it offers no removal); the handlers send nothing
        // once _extContext is null.
        FREUtils.log( TAG, "[%s]:dispose()", _identifier );
        _extContext = null;
        _task = null;
        _bytes = null;
    }

    public Task<byte[]> getTask()
    {
        return _task;
    }

    @Override
    public boolean cancel()
    {
        FREUtils.log( TAG, "[%s]:cancel()", _identifier );
        // Always false: no cancellation is attempted and the wrapped task is left untouched.
        return false;
    }

    @Override
    public boolean pause()
    {
        FREUtils.log( TAG, "[%s]:pause()", _identifier );
        return false;
    }

    @Override
    public boolean resume()
    {
        FREUtils.log( TAG, "[%s]:resume()", _identifier );
        return false;
    }

    @Override
    public boolean isPaused()
    {
        FREUtils.log( TAG, "[%s]:isPaused()", _identifier );
        return false;
    }

    @Override
    public boolean isInProgress()
    {
        FREUtils.log( TAG, "[%s]:isInProgress()", _identifier );
        // Reports false even while the download is still running, since no state is read from the
        // task.
        return false;
    }

    @Override
    public boolean isCanceled()
    {
        FREUtils.log( TAG, "[%s]:isCanceled()", _identifier );
        return false;
    }

    //################################################################################
    //################################################################################
    //	GET TASK BYTES
    //################################################################################
    //################################################################################

    public byte[] getBytes()
    {
        return _bytes;
    }

    //################################################################################
    //################################################################################
    //	HANDLERS
    //################################################################################
    //################################################################################

    @Override
    public void onFailure( @NonNull Exception e )
    {
        if (_extContext == null) return;
        FREUtils.log( TAG, "[%s]:onFailure( %s )", _identifier, e.getMessage() );

        _extContext.dispatchEvent
                ( DownloadTaskEvent.ERROR,
                  DownloadTaskEvent.formatErrorForEvent( _identifier, e.getMessage()) );
    }

    @Override
    public void onSuccess( byte[] bytes )
    {
        if (_extContext == null) return;
        FREUtils.log( TAG, "[%s]:onSuccess( %s )", _identifier, "" );

        // Cached before dispatching, so a getBytes() call made in response to the SUCCESS event
        // already sees the data.
        _bytes = bytes;

        _extContext.dispatchEvent
                ( DownloadTaskEvent.SUCCESS,
                  DownloadTaskEvent.formatByteArrayForEvent(_identifier, bytes) );
    }

    @Override
    public void onComplete( @NonNull Task<byte[]> task )
    {
        if (_extContext == null) return;
        FREUtils.log( TAG, "[%s]:onComplete( %s )", _identifier, "" );
        byte[] bytes = null;
        try
        {
            // The result is read from the task passed in rather than from _bytes, so this handler
            // does not depend on onSuccess having run first. On a failed task getResult() throws,
            // and the catch sends COMPLETE with the error message instead of bytes.
            bytes = task.getResult();
            _extContext.dispatchEvent
                    ( DownloadTaskEvent.COMPLETE,
                      DownloadTaskEvent.formatByteArrayForEvent(_identifier, bytes) );
        }
        catch (Exception e)
        {
            // A failed download therefore produces both ERROR from onFailure and a COMPLETE event
            // that carries the error text.
            _extContext.dispatchEvent
                    ( DownloadTaskEvent.COMPLETE,
                      DownloadTaskEvent.formatErrorForEvent(_identifier, e.getMessage()) );
        }

    }

}
