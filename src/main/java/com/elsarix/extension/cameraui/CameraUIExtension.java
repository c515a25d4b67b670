/*
 * Creates the camera extension's context and keeps the latest one in a static field, which dispose
 * clears; initialize does nothing.
 */
package com.elsarix.extension.cameraui;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class CameraUIExtension implements FREExtension
{

    @Override
    public FREContext createContext(String arg0)
    {
        context = new CameraUIContext();
        return context;
    }

    @Override
    public void dispose()
    {
        context = null;
    }

    @Override
    public void initialize()
    {
    }


    
    //
    //  FIELDS
    //
    
    public static FREContext context;
}
