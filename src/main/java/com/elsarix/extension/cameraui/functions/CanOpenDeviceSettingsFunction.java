/*
 * Answers whether the device can show this app's settings page, returning false without asking the
 * controller while the context's v flag is unset. An exception is only logged, and the function
 * then returns null.
 */
package com.elsarix.extension.cameraui.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.cameraui.CameraUIContext;

public class CanOpenDeviceSettingsFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            CameraUIContext ctx = (CameraUIContext) context;
            boolean success = false;
            if (ctx.v)
            {
                success = ctx.controller().canOpenDeviceSettings();
            }
            result = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }
        return result;
    }

}
