/*
 * Returns the controller's camera permission status string while the v flag is set. With the flag
 * unset it returns an empty string without asking. Exceptions are logged and the function returns
 * null.
 */
package com.elsarix.extension.cameraui.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.cameraui.CameraUIContext;

public class AuthorisationStatusFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            CameraUIContext ctx = (CameraUIContext) context;
            String status = "";
            if (ctx.v)
            {
                status = ctx.controller().authorisationStatus();
            }
            result = FREObject.newObject( status );
        }
        catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }
        return result;
    }

}
