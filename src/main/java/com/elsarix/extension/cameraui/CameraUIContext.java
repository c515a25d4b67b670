/*
 * Bridges an AIR application to the camera UI functions and passes Android activity events on to
 * listeners. The constructor registers this context with the activity wrapper for activity results
 * and state changes, and creates an empty listener list. controller() creates one controller on
 * first use and adds it to that list. Activity results and lifecycle changes then reach it along
 * with any listener added through addStateListener. getFunctions maps the names the AIR side calls
 * to function objects, and dispatchEvent sends status events back. dispose must come last: it
 * unregisters from the wrapper, releases the controller and sets the listener list to null.
 */
package com.elsarix.extension.cameraui;

import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.cameraui.controller.CameraUIController;
import com.elsarix.extension.cameraui.functions.CanOpenDeviceSettingsFunction;
import com.elsarix.extension.cameraui.functions.ImplementationFunction;
import com.elsarix.extension.cameraui.functions.IsSupportedFunction;
import com.elsarix.extension.cameraui.functions.LaunchFunction;
import com.elsarix.extension.cameraui.functions.OpenDeviceSettingsFunction;
import com.elsarix.extension.cameraui.functions.VDKFunction;
import com.elsarix.extension.cameraui.functions.VersionFunction;
import com.elsarix.extension.cameraui.functions.authorisation.AuthorisationStatusFunction;
import com.elsarix.extension.cameraui.functions.authorisation.HasAuthorisationFunction;
import com.elsarix.extension.cameraui.functions.authorisation.RequestAuthorisationFunction;
import com.elsarix.core.utils.FREUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The FREContext for this extension that is used to handle communication
 * between the AIR application and the platform specific API implementation.
 */
public class CameraUIContext extends FREContext implements ActivityResultCallback, StateChangeCallback, IExtensionContext
{

    public static final String TAG = CameraUIContext.class.getSimpleName();

    public static final String VERSION = "2.0";
    public static final String IMPLEMENTATION = "Android";
    
    
    public boolean v = false;
    
    
    /**
     * Constructor
     */
    public CameraUIContext()
    {
        super();
        // The wrapper is kept in _aaw so that dispose can remove the same two listeners that are
        // registered here.
        _aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
        _aaw.addActivityResultListener( this );
        _aaw.addActivityStateChangeListner( this );
        
        // The callbacks below send their events to every listener in this list. It starts empty,
        // so events reach no one until controller() or addStateListener adds a listener.
        _stateListeners = new ArrayList<ActivityStateListener>();
    }

    
    
    /**
     * Call when the context is being shut down
     */
    @Override
    public void dispose()
    {
        FREUtils.log(TAG, "dispose()");
        // Each field is nulled after its cleanup and checked before it, so a second dispose call
        // skips work that is already done.
        if (_aaw != null)
        {
            _aaw.removeActivityResultListener(this);
            _aaw.removeActivityStateChangeListner(this);
            _aaw = null;
        }
        
        if (_controller != null)
        {
            // The controller is still in _stateListeners at this point; the list is cleared just
            // below.
            _controller.dispose();
            _controller = null;
        }
        
        if (_stateListeners != null)
        {
            _stateListeners.clear();
            _stateListeners = null;
        }
    }
    
    

    /**
     * Returns the map of functions provided by this context.
     */
    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // A new map is built on each call; each key is the name the AIR side uses to call the
        // matching function object.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        // Test Functions
        functionMap.put("isSupported",              new IsSupportedFunction());
        functionMap.put("version",                  new VersionFunction());
        functionMap.put("implementation",           new ImplementationFunction());
        functionMap.put("vV2",                 new VDKFunction());

        // Authorisation
        functionMap.put("authorisationStatus",      new AuthorisationStatusFunction());
        functionMap.put("hasAuthorisation",         new HasAuthorisationFunction());
        functionMap.put("requestAuthorisation",     new RequestAuthorisationFunction());
        functionMap.put("canOpenDeviceSettings",    new CanOpenDeviceSettingsFunction());
        functionMap.put("openDeviceSettings",       new OpenDeviceSettingsFunction());

        // Camera UI
        functionMap.put("launch",       new LaunchFunction());
        
        return functionMap;
    }
    
    
    //
    //  Controller
    //

    /**
     * Returns the controller for this extension
     */
    public CameraUIController controller()
    {
        // The null check creates and registers the controller only once. Adding it to
        // _stateListeners at the same time lets it receive activity results and lifecycle events.
        if (_controller == null)
        {
            _controller = new CameraUIController(this);
            _stateListeners.add(_controller);
        }
        return _controller;
    }
    
    
    
    //
    //  State Change Listener
    //
    
    public void addStateListener( ActivityStateListener listener )
    {
        // There is no duplicate check, so a listener added twice receives every callback twice.
        _stateListeners.add(listener);
    }
    
    
    
    
    
    //
    //  Activity Callbacks
    //
    
    
    /**
     * Callback for activity results.
     * 
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        FREUtils.log(TAG, "onActivityResult: %d", _stateListeners.size());
        // The catch covers the whole loop, so a Throwable from one listener is printed and the
        // listeners after it in the list get nothing for this result.
        try
        {
            for (ActivityStateListener l : _stateListeners)
            {
                l.onActivityResult(requestCode, resultCode, data);
            }
        }
        catch (Throwable e) { e.printStackTrace(); }
    }
    
    
    /**
     * Callback for activity state changes.
     * 
     */
    @Override
    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state)
    {
        // Each listener gets the one method that matches the state; a state not named in the
        // switch is ignored.
        for (ActivityStateListener l : _stateListeners)
        {
            switch (state)
            {
                case STARTED:
                    l.onStart();
                    break;
                case STOPPED:
                    l.onStop();
                    break;
                case PAUSED:
                    l.onPause();
                    break;
                case RESTARTED:
                    l.onRestart();
                    break;
                case DESTROYED:
                    l.onDestroy();
                    break;
                case RESUMED:
                    l.onResume();
                    break;
            }
        }
    }

    
    /**
     * Callback for configuration changes.
     * 
     */
    @Override
    public void onConfigurationChanged(Configuration arg0)
    {
    }

    
    //
    //  IExtensionContext 
    //
    
    public void dispatchEvent(String code, String data)
    {
        // The status event is queued to the AIR side, and this call returns without waiting for it
        // to be handled.
        dispatchStatusEventAsync(code, data);
    }
    
    private AndroidActivityWrapper _aaw;
    
    private ArrayList<ActivityStateListener> _stateListeners;
    
    private CameraUIController _controller = null;
}
