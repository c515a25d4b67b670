/*
 * Derives the parent of the reference named by args[0], stores that parent with the controller and
 * returns its identifier; for example, a reference at "a/b/c.png" yields one for "a/b". The result
 * is an empty string when ctx.v is false or the identifier is unknown, and null if any step
 * throws.
 */
package com.elsarix.extension.firebase.storage.functions.storagereference;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;
import com.google.firebase.storage.StorageReference;

public class GetParentFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            StorageContext ctx = (StorageContext)context;
            String parentIdentifier = "";
            if ( ctx.v )
            {
                String identifier = args[0].getAsString();
                
                StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( identifier );
                if ( ref != null) {
                    StorageReference parent = ref.getReference().getParent();
                    // Storing the parent is what makes it reachable by an identifier in later
                    // calls such as GetName or Child.
                    parentIdentifier = ctx.controller().storeReference( parent );
                }
            }
            result = FREObject.newObject( parentIdentifier );
        }
        catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }
        return result;
    }

}
