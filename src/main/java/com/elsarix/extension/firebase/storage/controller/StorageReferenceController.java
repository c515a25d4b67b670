/*
 * Wraps one Firebase Storage reference under a caller-chosen identifier and runs operations on it
 * for the extension. Metadata fetches and deletes finish asynchronously and are reported through
 * the extension context as StorageReferenceEvent events whose JSON payload carries that
 * identifier. Uploads and downloads start a Firebase task, wrap it in a per-task controller that
 * reports its own events, store the controller under a freshly generated UUID, and return that
 * UUID. Callers use the UUID to look the task up or dispose it later. Upload and download
 * controllers live in separate maps, so each kind of identifier is looked up only through its own
 * methods.
 */
package com.elsarix.extension.firebase.storage.controller;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.elsarix.core.utils.FREUtils;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.storage.events.StorageReferenceEvent;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class StorageReferenceController
{

    public static final String TAG = StorageReferenceController.class.getSimpleName();


    /**
     * Target for every dispatched event; dispose() sets it to null, which the metadata and delete
     * callbacks check before dispatching.
     */
    protected IExtensionContext _extContext;
    /**
     * Identifier of this reference, not of any task; it becomes the "id" key in
     * StorageReferenceEvent payloads.
     */
    protected String _identifier;

    // Variables
    private StorageReference                        _reference;
    /**
     * Live upload controllers keyed by the UUID returned from putFile or putBytes; an entry stays
     * until disposeUploadTaskByIdentifier removes it.
     */
    private HashMap<String, UploadTaskController>   _uploadTasks;
    /**
     * Download controllers of both kinds (file and byte array) share this map, so getFile and
     * getBytes identifiers are resolved the same way.
     */
    private HashMap<String, TaskController>         _downloadTasks;


    /**
     * Constructor
     *
     * @param identifier_   The identifier of this reference
     * @param extContext_   The extension context
     * @param reference_    The reference we represent
     */
    public StorageReferenceController( String identifier_, IExtensionContext extContext_, StorageReference reference_ )
    {
        _identifier = identifier_;
        _extContext = extContext_;
        _reference = reference_;
        _uploadTasks = new HashMap<String, UploadTaskController>();
        _downloadTasks = new HashMap<String, TaskController>();
    }


    /**
     * Clears the identifier, context and reference; after this getReference returns null and
     * pending metadata or delete callbacks send no event.
     */
    public void dispose()
    {
        _identifier = null;
        _extContext = null;
        _reference = null;
    }


    public StorageReference getReference()
    {
        return _reference;
    }


    /**
     * Returns at once; the result arrives later as GET_METADATA_SUCCESS with {"id", "metadata"} or
     * GET_METADATA_ERROR with {"id", "errorMessage"}.
     */
    public void getMetadata()
    {
        FREUtils.log( TAG, "[%s]:getMetadata()", _identifier );
        _reference.getMetadata()
                .addOnSuccessListener(
                        new OnSuccessListener<StorageMetadata>()
                        {
                            @Override
                            public void onSuccess( StorageMetadata metadata )
                            {
                                FREUtils.log( TAG, "[%s]:getMetadata(): onSuccess()", _identifier );
                                // The callback reads _extContext when it fires; after dispose() it
                                // is null and nothing is sent.
                                if (_extContext != null) _extContext.dispatchEvent( StorageReferenceEvent.GET_METADATA_SUCCESS, StorageReferenceEvent.formatMetadataForEvent( _identifier, metadata ) );
                            }
                        }
                )
                .addOnFailureListener(
                        new OnFailureListener()
                        {
                            @Override
                            public void onFailure( @NonNull Exception e )
                            {
                                FREUtils.log( TAG, "[%s]:getMetadata(): onFailure( %s )", _identifier, e.getMessage() );
                                // getMessage() can be null, and JSONObject.put drops a key whose
                                // value is null, so the payload may then hold only "id".
                                if (_extContext != null) _extContext.dispatchEvent( StorageReferenceEvent.GET_METADATA_ERROR, StorageReferenceEvent.formatForErrorEvent( _identifier, e.getMessage() ) );
                            }
                        }
                );
    }



    /**
     * Asynchronous like getMetadata; a success payload carries only {"id": identifier}, since the
     * delete task yields no result.
     */
    public void delete()
    {
        FREUtils.log( TAG, "[%s]:delete()", _identifier );
        _reference.delete()
                .addOnSuccessListener(
                        new OnSuccessListener<Void>()
                        {
                            @Override
                            public void onSuccess( Void result )
                            {
                                FREUtils.log( TAG, "[%s]:delete(): onSuccess()", _identifier );
                                if (_extContext != null) _extContext.dispatchEvent( StorageReferenceEvent.DELETE_SUCCESS, StorageReferenceEvent.formatForEvent( _identifier ) );
                            }
                        }
                )
                .addOnFailureListener(
                        new OnFailureListener()
                        {
                            @Override
                            public void onFailure( @NonNull Exception e )
                            {
                                FREUtils.log( TAG, "[%s]:delete(): onFailure( %s )", _identifier, e.getMessage() );
                                if (_extContext != null) _extContext.dispatchEvent( StorageReferenceEvent.DELETE_ERROR, StorageReferenceEvent.formatForErrorEvent( _identifier, e.getMessage() ) );
                            }
                        }
                );
    }



    // /////////////////////////////////////////////////////////////////////////////////////
    //
    //
    //
    // UPLOAD HANDLERS
    //
    //
    //
    // /////////////////////////////////////////////////////////////////////////////////////



    /**
     * @return the new task identifier, or an empty string on failure
     */
    public String putFile( String path_, StorageMetadata metadata_ )
    {
        FREUtils.log( TAG, "[%s]:putFile( %s, ... )", _identifier, path_ );
        try
        {
            // The argument is parsed as a URI string, so it is handed to Firebase as a Uri rather
            // than opened here as a java.io.File.
            Uri uri = Uri.parse( path_ );
            UploadTask task = null;
            // Metadata is optional; null selects the single-argument overload so Firebase applies
            // its own defaults.
            if (metadata_ != null)
            {
                task = _reference.putFile( uri, metadata_ );
            }
            else
            {
                task = _reference.putFile( uri );
            }

            // A random UUID keeps identifiers distinct across all tasks of all references; it is
            // also the "tid" the task controller puts in its events.
            String tid = UUID.randomUUID().toString();
            // The controller attaches its listeners in its constructor, so events start flowing
            // before the identifier is returned.
            UploadTaskController utc = new UploadTaskController( _extContext, task, tid );
            _uploadTasks.put( tid, utc );
            return tid;
        }
        catch (Exception e)
        {
            FREUtils.handleException( e );
        }

        // Reached only after an exception; an empty string never matches a stored UUID, so a
        // lookup with it returns null.
        return "";
    }


    /**
     * @return the new task identifier, or an empty string on failure
     */
    public String putBytes( byte[] bytes_, StorageMetadata metadata_ )
    {
        // bytes_.length is read here, before the try block, so it is reached whenever the call is
        // made.
        FREUtils.log( TAG, "[%s]:putBytes( [%d], ... )", _identifier, bytes_.length );
        try
        {
            UploadTask task = null;
            if (metadata_ != null)
            {
                task = _reference.putBytes( bytes_, metadata_ );
            }
            else
            {
                task = _reference.putBytes( bytes_ );
            }

            String tid = UUID.randomUUID().toString();
            UploadTaskController utc = new UploadTaskController( _extContext, task, tid );
            _uploadTasks.put( tid, utc );
            return tid;
        }
        catch (Exception e)
        {
            FREUtils.handleException( e );
        }

        return "";
    }


    /**
     * Detaches the controller's listeners and then drops it from the map; a second call with the
     * same identifier finds nothing and returns false.
     */
    public boolean disposeUploadTaskByIdentifier( String tid_ )
    {
        FREUtils.log( TAG, "[%s]:disposeUploadTaskByIdentifier( %s )", _identifier, tid_ );
        UploadTaskController utc = getUploadTaskByIdentifier( tid_ );
        if (utc != null)
        {
            utc.dispose();
            _uploadTasks.remove( tid_ );
            return true;
        }
        return false;
    }


    /**
     * Returns null for an unknown or already-disposed identifier; download identifiers are not
     * found here.
     */
    public UploadTaskController getUploadTaskByIdentifier( String tid_ )
    {
        FREUtils.log( TAG, "[%s]:getUploadTaskByIdentifier( %s )", _identifier, tid_ );
        return _uploadTasks.get( tid_ );
    }


    // /////////////////////////////////////////////////////////////////////////////////////
    //
    //
    //
    // DOWNLOAD HANDLERS
    //
    //
    //
    // /////////////////////////////////////////////////////////////////////////////////////



    public String getFile( String filepath_ )
    {
        FREUtils.log( TAG, "getFile( %s )", filepath_ );
        try
        {
            // createNewFile creates an empty file only when none exists and returns false
            // otherwise; an IOException, for example from a missing parent directory, lands in the
            // catch and yields "".
            File localFile = new File( filepath_ );
            localFile.createNewFile();
            // Firebase writes the downloaded content into this local file as the task runs.
            FileDownloadTask task = _reference.getFile( localFile );

            String tid = UUID.randomUUID().toString();
            // Stored under the TaskController type, so disposal and lookup do not depend on the
            // download kind.
            DownloadTaskController dtc = new DownloadTaskController( _extContext, task, tid );
            _downloadTasks.put( tid, dtc );

            return tid;
        }
        catch (Exception e)
        {
            FREUtils.handleException( e );
        }

        return "";
    }


    public String getBytes( int maxDownloadSizeBytes_ )
    {
        FREUtils.log( TAG, "getBytes( %d )", maxDownloadSizeBytes_ );
        try
        {
            // Firebase fails this task if the stored object is larger than the limit, so the limit
            // must cover the expected object size.
            Task<byte[]> task = _reference.getBytes( maxDownloadSizeBytes_ );

            String tid = UUID.randomUUID().toString();
            BytesDownloadTaskController dtc = new BytesDownloadTaskController( _extContext, task, tid );
            _downloadTasks.put( tid, dtc );

            return tid;
        }
        catch (Exception e)
        {
            FREUtils.handleException( e );
        }

        return "";
    }

    /**
     * Returns false when the identifier is unknown, as disposeUploadTaskByIdentifier does.
     */
    public boolean disposeDownloadTaskByIdentifier( String tid_ )
    {
        FREUtils.log( TAG, "[%s]:disposeDownloadTaskByIdentifier( %s )", _identifier, tid_ );
        TaskController dtc = getDownloadTaskByIdentifier( tid_ );
        if (dtc != null)
        {
            dtc.dispose();
            _downloadTasks.remove( tid_ );
            return true;
        }
        return false;
    }


    /**
     * Returns null for unknown identifiers and for upload identifiers, which live in the other
     * map.
     */
    public TaskController getDownloadTaskByIdentifier( String tid_ )
    {
        FREUtils.log( TAG, "[%s]:getDownloadTaskByIdentifier( %s )", _identifier, tid_ );
        return _downloadTasks.get( tid_ );
    }


}
