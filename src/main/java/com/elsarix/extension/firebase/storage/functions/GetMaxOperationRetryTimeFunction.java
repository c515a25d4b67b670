/*
 * Reads the maximum operation retry time from the StorageContext's controller and returns it to
 * the caller wrapped as an int FREObject.
 */
package com.elsarix.extension.firebase.storage.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;

public class GetMaxOperationRetryTimeFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            StorageContext ctx = (StorageContext) context;

            // Left at -1 when ctx.v is false. In that case the controller is never touched and the
            // caller still receives a number.
            int value = -1;
            if (ctx.v)
            {
                value = ctx.controller().getMaxOperationRetryTime();
            }

            result = FREObject.newObject( value );
        } catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }

        return result;
    }

}
