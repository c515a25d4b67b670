/*
 * Turns a URL string from the caller into a reference identifier through the controller's
 * getReferenceFromUrl, and returns that identifier as a string FREObject.
 */
package com.elsarix.extension.firebase.storage.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;

public class GetReferenceFromUrlFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            StorageContext ctx = (StorageContext) context;

            // The caller receives this empty string when ctx.v is false.
            String identifier = "";
            if (ctx.v)
            {
                // A null argument is passed on to the controller as a null URL instead of throwing
                // here.
                String url = (args[0] == null ? null : args[0].getAsString());

                identifier = ctx.controller().getReferenceFromUrl( url );
            }

            result = FREObject.newObject( identifier );
        } catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }

        return result;
    }

}
