/*
 * Takes a reference identifier and a task identifier from the caller and resolves the reference
 * through the controller. Finding and disposing of the task is left to that reference's
 * disposeDownloadTaskByIdentifier.
 */
package com.elsarix.extension.firebase.storage.functions.downloadtask;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;

/**
 * Removes a download task from its reference, answering whether it was found and disposed.
 */
public class DisposeFunction
        implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            StorageContext ctx = (StorageContext) context;

            // Remains false when ctx.v is false or when no reference matches the first identifier.
            boolean success = false;
            if (ctx.v)
            {
                // A null argument makes getAsString throw. The exception goes to
                // FREUtils.handleException and result stays null rather than false.
                String referenceIdentifier  = args[0].getAsString();
                String taskIdentifier       = args[1].getAsString();

                StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( referenceIdentifier );
                if (ref != null)
                {
                    // An unknown task identifier yields false.
                    success = ref.disposeDownloadTaskByIdentifier( taskIdentifier );
                }
            }

            result = FREObject.newObject( success );
        } catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }

        return result;
    }

}
