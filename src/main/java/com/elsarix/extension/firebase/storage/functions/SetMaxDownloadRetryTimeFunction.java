/*
 * Passes a retry time in milliseconds from the caller to the controller's setMaxDownloadRetryTime,
 * but only when ctx.v is true.
 */
package com.elsarix.extension.firebase.storage.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;

public class SetMaxDownloadRetryTimeFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            StorageContext ctx = (StorageContext) context;

            if (ctx.v)
            {
                // Calling getAsInt on a null argument throws, so the controller is not called and
                // the exception goes to the catch.
                int milliseconds = args[0].getAsInt();

                ctx.controller().setMaxDownloadRetryTime( milliseconds );
            }

        } catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }

        // result is never assigned, so the caller always receives null.
        return result;
    }

}
