/*
 * Derives the root reference of the bucket that holds the reference named by args[0], stores it
 * with the controller and returns its identifier, so the root can serve as a starting point for
 * Child calls. The result is an empty string when ctx.v is false or the identifier is unknown, and
 * null on an exception.
 */
package com.elsarix.extension.firebase.storage.functions.storagereference;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;
import com.google.firebase.storage.StorageReference;

public class GetRootFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            StorageContext ctx = (StorageContext)context;
            String rootIdentifier = "";
            if ( ctx.v )
            {
                String identifier = args[0].getAsString();
                
                StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( identifier );
                if ( ref != null) {
                    StorageReference root = ref.getReference().getRoot();
                    rootIdentifier = ctx.controller().storeReference( root );
                }
            }
            result = FREObject.newObject( rootIdentifier );
        }
        catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }
        return result;
    }

}
