/*
 * Wraps a FileDownloadTask, which writes a storage object to a local file. It relays each of the
 * task's callbacks (progress, pause, success, failure, completion) to the extension context as
 * DownloadTaskEvent events tagged with the identifier. The constructor registers the controller
 * for all five callbacks, and dispose() removes the same five before clearing its references. The
 * control and status methods pass straight through to the task and return false once dispose() has
 * cleared it. Snapshots become event payloads through DownloadTaskEvent.formatSnapshotForEvent.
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
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;

public class DownloadTaskController
    implements TaskController, OnFailureListener, OnCompleteListener<FileDownloadTask.TaskSnapshot>,
               OnSuccessListener<FileDownloadTask.TaskSnapshot>, OnPausedListener<FileDownloadTask.TaskSnapshot>,
               OnProgressListener<FileDownloadTask.TaskSnapshot>
{
    public static final String TAG = DownloadTaskController.class.getSimpleName();


    private IExtensionContext _extContext;
    private String _identifier;
    private FileDownloadTask _task;


    public DownloadTaskController( IExtensionContext extContext, FileDownloadTask task, String identifier )
    {
        _extContext = extContext;
        _identifier = identifier;
        _task = task;
        _task.addOnCompleteListener( this );
        _task.addOnSuccessListener( this );
        _task.addOnProgressListener( this );
        _task.addOnPausedListener( this );
        _task.addOnFailureListener( this );
    }


    //################################################################################
    //################################################################################
    //	STORAGE TASK INTERFACE
    //################################################################################
    //################################################################################

    @Override
    public void dispose()
    {
        // The listeners are removed before the context is cleared, so later task callbacks no
        // longer reach handlers that dispatch through that context.
        _task.removeOnCompleteListener( this );
        _task.removeOnSuccessListener( this );
        _task.removeOnProgressListener( this );
        _task.removeOnPausedListener( this );
        _task.removeOnFailureListener( this );
        _extContext = null;
        _task = null;
    }

    public FileDownloadTask getTask()
    {
        return _task;
    }

    @Override
    public boolean cancel()
    {
        // The null check turns a call after dispose() into false instead of a call on a cleared
        // task. Before dispose() the result is whatever the task itself reports. The same pattern
        // holds for the other control and status methods below.
        return _task != null && _task.cancel();
    }

    @Override
    public boolean pause()
    {
        return _task != null && _task.pause();
    }

    @Override
    public boolean resume()
    {
        return _task != null && _task.resume();
    }

    @Override
    public boolean isPaused()
    {
        return _task != null && _task.isPaused();
    }

    @Override
    public boolean isInProgress()
    {
        return _task != null && _task.isInProgress();
    }

    @Override
    public boolean isCanceled()
    {
        return _task != null && _task.isCanceled();
    }

    //################################################################################
    //################################################################################
    //	GET TASK BYTES
    //################################################################################
    //################################################################################

    public byte[] getBytes()
    {
        // Always a fresh zero-length array: a file download writes its data to the task's file, so
        // there is nothing in memory to return.
        return new byte[0];
    }

    //################################################################################
    //################################################################################
    //	HANDLERS
    //################################################################################
    //################################################################################

    @Override
    public void onFailure( @NonNull Exception e )
    {
        FREUtils.log( TAG, "[%s]:onFailure( %s )", _identifier, e.getMessage() );

        _extContext.dispatchEvent
                ( DownloadTaskEvent.ERROR,
                  DownloadTaskEvent.formatErrorForEvent( _identifier, e.getMessage()) );
    }

    @Override
    public void onSuccess( FileDownloadTask.TaskSnapshot taskSnapshot )
    {
        FREUtils.log( TAG, "[%s]:onSuccess( %s )", _identifier, "" );

        _extContext.dispatchEvent
                ( DownloadTaskEvent.SUCCESS,
                  DownloadTaskEvent.formatSnapshotForEvent(_identifier, taskSnapshot) );
    }

    @Override
    public void onComplete( @NonNull Task<FileDownloadTask.TaskSnapshot> task )
    {
        FREUtils.log( TAG, "[%s]:onComplete( %s )", _identifier, "" );
        FileDownloadTask.TaskSnapshot taskSnapshot = null;
        try
        {
            // On a failed task getResult() throws. The exception goes to FREUtils.handleException
            // and taskSnapshot stays null, so COMPLETE is still dispatched, with null handed to
            // the formatter.
            taskSnapshot = task.getResult();
        }
        catch (Exception e)
        {
            FREUtils.handleException(e);
        }
        _extContext.dispatchEvent
                ( DownloadTaskEvent.COMPLETE,
                  DownloadTaskEvent.formatSnapshotForEvent(_identifier, taskSnapshot) );
    }

    @Override
    public void onPaused( FileDownloadTask.TaskSnapshot taskSnapshot )
    {
        FREUtils.log( TAG, "[%s]:onPaused( %s )", _identifier, "" );

        _extContext.dispatchEvent
                ( DownloadTaskEvent.PAUSED,
                  DownloadTaskEvent.formatSnapshotForEvent(_identifier, taskSnapshot) );
    }

    @Override
    public void onProgress( FileDownloadTask.TaskSnapshot taskSnapshot )
    {
        FREUtils.log( TAG, "[%s]:onProgress( %s )", _identifier, "" );

        // Sent for every progress callback, so a large file can produce many PROGRESS events. Each
        // one carries the snapshot the task reported at that moment.
        _extContext.dispatchEvent
                ( DownloadTaskEvent.PROGRESS,
                  DownloadTaskEvent.formatSnapshotForEvent(_identifier, taskSnapshot) );
    }

}
