/*
 * Returns the bucket name of the Firebase reference stored under the identifier in args[0]. An
 * empty string comes back both when ctx.v is false and when the identifier matches no reference,
 * and null comes back if reading the arguments or the bucket throws.
 */
package com.elsarix.extension.firebase.storage.functions.storagereference;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;

public class GetBucketFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            StorageContext ctx = (StorageContext)context;
            // This default is returned on both paths that skip the lookup.
            String value = "";
            if ( ctx.v )
            {
                String identifier = args[0].getAsString();

                StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( identifier );
                if ( ref != null) {
                    value = ref.getReference().getBucket();
                }
            }
            result = FREObject.newObject( value );
        }
        catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }
        return result;
    }

}
