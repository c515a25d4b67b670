/*
 * Holds the FirebaseStorage instance and a table of StorageReferenceController objects keyed by
 * reference path, and turns reference requests into string identifiers the caller can pass back
 * later. getReference and getReferenceFromUrl resolve a reference. storeReference then files it
 * under its path, reusing any existing entry for the same path, and returns that path as the
 * identifier. An empty string means no reference was obtained. The retry-time setters and getters
 * go straight to FirebaseStorage.getInstance(), with failures passed to FREUtils.handleException.
 */
package com.elsarix.extension.firebase.storage.controller;

import android.content.Context;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.core.utils.IExtensionContext;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.HashMap;

public class StorageController extends ActivityStateListener
{
    public static final String TAG = StorageController.class.getSimpleName();


    private IExtensionContext _extContext;

    private FirebaseStorage _storage;
    /**
     * Maps identifier (the reference path) to its controller. Only storeReference adds entries and
     * only disposeByIdentifier removes them.
     */
    private HashMap<String, StorageReferenceController> _references;


    public StorageController( IExtensionContext extensionContext )
    {
        super();
        _extContext = extensionContext;
        _references = new HashMap<String, StorageReferenceController>();
        // FirebaseStorage.getInstance() returns the default app's storage, so the default Firebase
        // app must already be initialised when the controller is constructed.
        _storage = FirebaseStorage.getInstance();
    }


    public void dispose()
    {
        // Once _storage is cleared, later getReference and getReferenceFromUrl calls throw inside
        // their try blocks and return an empty string.
        if ( _storage != null )
        {
            _storage = null;
        }
        _extContext = null;
    }


    /**
     * Indicates whether storage can be used on this device.
     */
    public static boolean isSupported( Context context )
    {
        return true;
    }


    //################################################################################
    //################################################################################
    //	Storage Methods
    //################################################################################
    //################################################################################

    public String getReference( String location )
    {
        FREUtils.log( TAG, "getReference( %s )", location );

        try
        {
            StorageReference reference;
            // A null or empty location selects the root reference. Otherwise the string is taken
            // as a path below the root, for example "images/a.png".
            if (location != null && location.length() > 0)
            {
                reference = _storage.getReference( location );
            }
            else
            {
                reference = _storage.getReference();
            }
            return storeReference( reference );
        }
        catch ( Exception e )
        {
            FREUtils.handleException( e );
        }
        // Reached only when resolving or storing threw. The empty string is the same value
        // storeReference returns for a null reference, so callers see a single "no reference"
        // marker.
        return "";
    }

    public String getReferenceFromUrl( String fullUrl )
    {
        FREUtils.log( TAG, "getReferenceFromUrl( %s )", fullUrl );

        try
        {
            // A null or empty URL skips the lookup and falls through to the empty string. A URL
            // the library rejects throws and ends up at the same result.
            if (fullUrl != null && fullUrl.length() > 0)
            {
                StorageReference reference = _storage.getReferenceFromUrl( fullUrl );
                return storeReference( reference );
            }
        }
        catch ( Exception e )
        {
            FREUtils.handleException( e );
        }
        return "";
    }

    public void setMaxDownloadRetryTime( int milliseconds )
    {
        try
        {
            // Uses getInstance() rather than _storage, so the setting still reaches the default
            // instance after dispose() has cleared the field.
            FirebaseStorage.getInstance().setMaxDownloadRetryTimeMillis( milliseconds );
        }
        catch ( Exception e )
        {
            FREUtils.handleException( e );
        }
    }

    public void setMaxOperationRetryTime( int milliseconds )
    {
        try
        {
            FirebaseStorage.getInstance().setMaxOperationRetryTimeMillis( milliseconds );
        }
        catch ( Exception e )
        {
            FREUtils.handleException( e );
        }
    }

    public void setMaxUploadRetryTime( int milliseconds )
    {
        try
        {
            FirebaseStorage.getInstance().setMaxUploadRetryTimeMillis( milliseconds );
        }
        catch ( Exception e )
        {
            FREUtils.handleException( e );
        }
    }

    public int getMaxDownloadRetryTime()
    {
        int time = -1;
        try
        {
            // The library reports milliseconds as a long, and the cast keeps only the low 32 bits.
            // Values up to 2147483647 (about 24.8 days) come through unchanged. -1 is returned
            // only if the call throws.
            time = (int) FirebaseStorage.getInstance().getMaxDownloadRetryTimeMillis();
        }
        catch ( Exception e )
        {
            FREUtils.handleException( e );
        }
        return time;
    }

    public int getMaxOperationRetryTime()
    {
        int time = -1;
        try
        {
            time = (int) FirebaseStorage.getInstance().getMaxOperationRetryTimeMillis();
        }
        catch ( Exception e )
        {
            FREUtils.handleException( e );
        }
        return time;
    }

    public int getMaxUploadRetryTime()
    {
        int time = -1;
        try
        {
            time = (int) FirebaseStorage.getInstance().getMaxUploadRetryTimeMillis();
        }
        catch ( Exception e )
        {
            FREUtils.handleException( e );
        }
        return time;
    }


    //################################################################################
    //################################################################################
    //	References
    //################################################################################
    //################################################################################

    public StorageReferenceController getReferenceByIdentifier( String identifier )
    {
        FREUtils.log( TAG, "getReferenceFromIdentifier( %s )", identifier );
        // Returns null for an identifier that was never stored or has already been disposed.
        return _references.get( identifier );
    }

    public void disposeByIdentifier( String identifier )
    {
        FREUtils.log( TAG, "disposeByIdentifier( %s )", identifier );
        StorageReferenceController ref = _references.get( identifier );
        // An unknown identifier is ignored. A known one is disposed before it is removed, so the
        // map never holds a disposed controller.
        if (ref != null)
        {
            ref.dispose();
            _references.remove( identifier );
        }
    }

    public String storeReference( StorageReference reference )
    {
        String identifier;
        if (reference == null)
        {
            identifier = "";
        }
        else
        {
            identifier = generateIdentifierForReference( reference );
            // Duplicates by path are collapsed: a second reference to an already stored path keeps
            // the first controller and discards the new reference, and both calls return the same
            // identifier. For example, two getReference("a/b") calls yield one controller.
            if (!_references.containsKey(identifier))
            {
                StorageReferenceController ref = new StorageReferenceController( identifier, _extContext, reference );
                _references.put(identifier, ref);
            }
        }

        return identifier;
    }


    private String generateIdentifierForReference( StorageReference reference )
    {
        // The path itself serves as the key, and a null path is mapped to "/".
        return reference.getPath() == null ? "/" : reference.getPath();
    }

}
