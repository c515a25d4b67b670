/*
 * Binds one Firebase upload task to a string identifier and turns its callbacks into extension
 * events. The constructor registers this object as the task's success, failure, completion, pause
 * and progress listener. Each callback dispatches an UploadTaskEvent whose JSON payload carries
 * the identifier as "tid". dispose() removes the same five listeners and drops the task, after
 * which every control and query method returns false.
 */
package com.elsarix.extension.firebase.storage.controller;

import android.support.annotation.NonNull;

import com.elsarix.core.utils.FREUtils;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.storage.events.UploadTaskEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

public class UploadTaskController
        implements OnFailureListener,
                    OnCompleteListener<UploadTask.TaskSnapshot>,
                    OnSuccessListener<UploadTask.TaskSnapshot>,
                    OnPausedListener<UploadTask.TaskSnapshot>,
                    OnProgressListener<UploadTask.TaskSnapshot>
{

    public static final String TAG = UploadTaskController.class.getSimpleName();


    // Variables
    private IExtensionContext   _extContext;
    private UploadTask          _task;
    private String              _identifier;


    /**
     * Constructor
     *
     * @param extContext_   The extension context
     * @param task_         The upload task
     * @param identifier_   The identifier
     */
    public UploadTaskController( IExtensionContext extContext_, UploadTask task_, String identifier_ )
    {
        _extContext = extContext_;
        _identifier = identifier_;
        _task = task_;

        // Listeners go on in the constructor, so the owner receives every event from creation on
        // without a separate start call.
        _task.addOnCompleteListener( this );
        _task.addOnSuccessListener( this );
        _task.addOnProgressListener( this );
        _task.addOnPausedListener( this );
        _task.addOnFailureListener( this );
    }


    /**
     * Must mirror the constructor: any listener added there but not removed here would keep
     * dispatching after disposal.
     */
    public void dispose()
    {
        _task.removeOnCompleteListener( this );
        _task.removeOnSuccessListener( this );
        _task.removeOnProgressListener( this );
        _task.removeOnPausedListener( this );
        _task.removeOnFailureListener( this );
        _extContext = null;
        _task = null;
    }


    // /////////////////////////////////////////////////////////////////////////////////////
    //
    //
    //
    // OPERATIONS
    //
    //
    //
    // /////////////////////////////////////////////////////////////////////////////////////



    public UploadTask getTask()
    {
        return _task;
    }


    /**
     * The null check covers a disposed controller; otherwise the task's own answer about whether
     * the request was accepted is returned.
     */
    public boolean cancel()
    {
        return _task != null ? _task.cancel() : false;
    }


    public boolean pause()
    {
        return _task != null ? _task.pause() : false;
    }


    public boolean resume()
    {
        return _task != null ? _task.resume() : false;
    }


    public boolean isPaused()
    {
        return _task != null ? _task.isPaused() : false;
    }


    public boolean isInProgress()
    {
        return _task != null ? _task.isInProgress() : false;
    }


    public boolean isCanceled()
    {
        return _task != null ? _task.isCanceled() : false;
    }



    // /////////////////////////////////////////////////////////////////////////////////////
    //
    //
    //
    // EVENT HANDLERS
    //
    //
    //
    // /////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void onFailure( @NonNull Exception e )
    {
        FREUtils.log( TAG, "[%s]:onFailure( %s )", _identifier, e.getMessage() );
        // Payload is {"tid", "errorMessage"}; with a null message the key is dropped and only
        // "tid" remains.
        _extContext.dispatchEvent( UploadTaskEvent.ERROR, UploadTaskEvent.formatErrorForEvent( _identifier, e.getMessage() ) );
    }


    @Override
    public void onSuccess( UploadTask.TaskSnapshot taskSnapshot )
    {
        FREUtils.log( TAG, "[%s]:onSuccess( %s )", _identifier, "" );
        _extContext.dispatchEvent( UploadTaskEvent.SUCCESS, UploadTaskEvent.formatSnapshotForEvent( _identifier, taskSnapshot ) );
    }


    /**
     * Fires once the task ends, whether it succeeded, failed or was cancelled, so COMPLETE follows
     * a SUCCESS or an ERROR event.
     */
    @Override
    public void onComplete( @NonNull Task<UploadTask.TaskSnapshot> task )
    {
        FREUtils.log( TAG, "[%s]:onComplete( %s )", _identifier, "" );
        // getResult() throws for failed or canceled tasks
        UploadTask.TaskSnapshot snapshot = task.isSuccessful() ? task.getResult() : null;
        _extContext.dispatchEvent( UploadTaskEvent.COMPLETE, UploadTaskEvent.formatSnapshotForEvent( _identifier, snapshot ) );
    }


    @Override
    public void onPaused( UploadTask.TaskSnapshot taskSnapshot )
    {
        FREUtils.log( TAG, "[%s]:onPaused( %s )", _identifier, "" );
        _extContext.dispatchEvent( UploadTaskEvent.PAUSED, UploadTaskEvent.formatSnapshotForEvent( _identifier, taskSnapshot ) );
    }


    /**
     * Called repeatedly while bytes move; each call sends a full snapshot, so the receiver gets
     * running totals rather than increments.
     */
    @Override
    public void onProgress( UploadTask.TaskSnapshot taskSnapshot )
    {
        FREUtils.log( TAG, "[%s]:onProgress( %s )", _identifier, "" );
        _extContext.dispatchEvent( UploadTaskEvent.PROGRESS, UploadTaskEvent.formatSnapshotForEvent( _identifier, taskSnapshot ) );
    }


}
