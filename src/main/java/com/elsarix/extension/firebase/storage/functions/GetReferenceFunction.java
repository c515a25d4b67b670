/*
 * Gets a reference identifier for a location string through the controller's getReference and
 * returns it as a string FREObject. Each call and the current ctx.v value are logged under the
 * elsarix tag.
 */
package com.elsarix.extension.firebase.storage.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;

public class GetReferenceFunction
        implements FREFunction
{


    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREUtils.log( "elsarix", "GetReferenceFunction" );
        FREObject result = null;

        try
        {
            StorageContext ctx = (StorageContext) context;

            // Stays empty when ctx.v is false.
            String identifier = "";
            FREUtils.log( "elsarix", "ctx.v=%b", ctx.v );
            if (ctx.v)
            {
                // A null argument reaches getReference as a null location instead of failing at
                // this point.
                String location = (args[0] == null ? null : args[0].getAsString());

                identifier = ctx.controller().getReference( location );
            }

            result = FREObject.newObject( identifier );
        } catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }

        return result;
    }

}
