/*
 * Serves a CameraUI context's functions. Support, permission and settings checks answer at once,
 * while launch starts a capture activity whose result comes back later through onActivityResult.
 * That result is copied into the cache folder's cameraui directory and reported as a JSON event.
 * The media type chosen by the last launch is kept in _type and shapes both the file name and
 * every event payload. Permission work goes to an Authorisation built on the same extension
 * context, and after dispose clears that context, late capture results are ignored.
 */
package com.elsarix.extension.cameraui.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.contacts.permissions.Authorisation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Launches the device's camera from the AIR activity and reports the captured media, which is
 * written to the app's cache folder, as an event; also checks and requests the camera permission
 * and opens this app's page in the system settings.
 */
public class CameraUIController extends ActivityStateListener
{
    public static final String TAG = CameraUIController.class.getSimpleName();

    /**
     * Event codes sent through dispatchEvent; each carries the JSON built by format.
     */
    public static final String CAPTURE_COMPLETE    = "cameraui:capture:complete";
    public static final String CAPTURE_CANCEL      = "cameraui:capture:cancel";
    public static final String CAPTURE_ERROR       = "cameraui:capture:error";

    /**
     * onActivityResult compares against this code so results of other requests made through the
     * same activity are ignored.
     */
    private static final int REQUEST_CAPTURE = 4711;
    private static final String[] PERMISSIONS = { Manifest.permission.CAMERA };


    private IExtensionContext _extContext;
    private Authorisation _auth;
    /**
     * Set by launch and read when the result arrives, so a result is treated as the type of the
     * most recent launch; it starts as image.
     */
    private String _type = "image";


    public CameraUIController( IExtensionContext extensionContext )
    {
        _extContext = extensionContext;
        _auth = new Authorisation( _extContext );
    }


    /**
     * Only the context is cleared; onActivityResult checks for this and drops any result that
     * arrives afterwards.
     */
    public void dispose()
    {
        _extContext = null;
    }


    /**
     * Whether an app on the device can take a picture.
     */
    public boolean isSupported()
    {
        Activity activity = _extContext.getActivity();
        return new Intent( MediaStore.ACTION_IMAGE_CAPTURE ).resolveActivity( activity.getPackageManager() ) != null;
    }


    //
    //  Authorisation
    //

    public String authorisationStatus()
    {
        // Returns "authorised" when the permission is held. Otherwise it returns "should_explain"
        // when Authorisation says to explain it, and "not_determined" in every other case.
        return _auth.hasPermissions( PERMISSIONS ) ? "authorised"
                : _auth.shouldExplainPermissions( PERMISSIONS ) ? "should_explain" : "not_determined";
    }

    public boolean hasAuthorisation()
    {
        return _auth.hasPermissions( PERMISSIONS );
    }

    public boolean requestAuthorisation()
    {
        return _auth.requestPermissions( PERMISSIONS );
    }


    //
    //  Device settings
    //

    private Intent settingsIntent()
    {
        // Targets this app's details page through a package: Uri built from the activity's package
        // name.
        return new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts( "package", _extContext.getActivity().getPackageName(), null ) );
    }

    public boolean canOpenDeviceSettings()
    {
        return settingsIntent().resolveActivity( _extContext.getActivity().getPackageManager() ) != null;
    }

    public boolean openDeviceSettings()
    {
        // Resolution is checked first, so a device with no settings activity answers false instead
        // of starting an intent nothing handles.
        if (!canOpenDeviceSettings()) return false;
        _extContext.getActivity().startActivity( settingsIntent() );
        return true;
    }


    //
    //  Camera
    //

    /**
     * Starts the camera for a picture, or for a video when type is "video"; the result arrives in
     * onActivityResult.
     */
    public boolean launch( String type )
    {
        FREUtils.log( TAG, "launch( %s )", type );
        // Any value other than "video", null included, falls back to image; "VIDEO" gives an image
        // capture, since the match is case-sensitive.
        _type = "video".equals( type ) ? "video" : "image";
        Intent intent = new Intent( _type.equals( "video" ) ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE );
        Activity activity = _extContext.getActivity();
        // Returns false without starting anything when no app handles the capture intent.
        if (intent.resolveActivity( activity.getPackageManager() ) == null) return false;
        activity.startActivityForResult( intent, REQUEST_CAPTURE );
        return true;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Results for other request codes, or ones arriving after dispose, are left alone.
        if (requestCode != REQUEST_CAPTURE || _extContext == null) return;
        FREUtils.log( TAG, "onActivityResult( %d )", resultCode );
        try
        {
            // Any code but RESULT_OK, such as the user backing out, sends a cancel event with no
            // path.
            if (resultCode != Activity.RESULT_OK)
            {
                _extContext.dispatchEvent( CAPTURE_CANCEL, format( null, null ) );
                return;
            }
            // A content Uri is preferred; the "data" extra is used only when it is a Bitmap and no
            // Uri came back.
            Uri uri = data == null ? null : data.getData();
            Object thumbnail = data == null || data.getExtras() == null ? null : data.getExtras().get( "data" );
            if (uri == null && !(thumbnail instanceof Bitmap))
            {
                throw new IllegalStateException( "The camera returned no media" );
            }
            File folder = new File( _extContext.getActivity().getCacheDir(), "cameraui" );
            folder.mkdirs();
            // The name takes the current time in milliseconds and the launched type's extension:
            // .mp4 for video, .jpg otherwise.
            File file = new File( folder, "capture_" + System.currentTimeMillis() + (_type.equals( "video" ) ? ".mp4" : ".jpg") );
            try (OutputStream out = new FileOutputStream( file ))
            {
                if (uri != null)
                {
                    try (InputStream in = _extContext.getActivity().getContentResolver().openInputStream( uri ))
                    {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns no more bytes.
                        for (int n; (n = in.read( buffer )) > 0; ) out.write( buffer, 0, n );
                    }
                }
                else
                {
                    ((Bitmap) thumbnail).compress( Bitmap.CompressFormat.JPEG, 90, out );
                }
            }
            _extContext.dispatchEvent( CAPTURE_COMPLETE, format( file.getAbsolutePath(), null ) );
        }
        catch (Exception e)
        {
            // Any failure, including a result with no media, is logged and reported as an error
            // event carrying the exception's message.
            FREUtils.handleException( e );
            _extContext.dispatchEvent( CAPTURE_ERROR, format( null, e.getMessage() ) );
        }
    }

    /**
     * The event payload: the media type, with the file's path or an error message when given.
     */
    private String format( String path, String errorMessage )
    {
        // JSONObject.put with a null value removes the key, so a cancel event holds only the type,
        // for example {"type":"image"}; "{}" is returned if building the JSON fails.
        String format = "{}";
        try
        {
            JSONObject json = new JSONObject();
            json.put( "type", _type );
            json.put( "path", path );
            json.put( "errorMessage", errorMessage );
            format = json.toString();
        }
        catch (Exception e) {}
        return format;
    }
}
