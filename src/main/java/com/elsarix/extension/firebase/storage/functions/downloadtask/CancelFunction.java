/*
 * Cancels one download task. The caller names a reference and a task by identifier, the controller
 * resolves the reference, and the reference resolves its download task. The task's cancel result
 * goes back to the caller as a boolean FREObject.
 */
package com.elsarix.extension.firebase.storage.functions.downloadtask;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;
import com.elsarix.extension.firebase.storage.controller.TaskController;

public class CancelFunction
        implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            StorageContext ctx = (StorageContext) context;

            // Stays false when ctx.v is false or when either lookup returns null, so an unknown
            // reference or task reads as a failed cancel.
            boolean success = false;
            if (ctx.v)
            {
                // Both arguments must be non-null. getAsString on a null argument throws, the
                // catch runs, and the caller gets null instead of false.
                String referenceIdentifier  = args[0].getAsString();
                String taskIdentifier       = args[1].getAsString();

                StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( referenceIdentifier );
                if (ref != null)
                {
                    TaskController task = ref.getDownloadTaskByIdentifier( taskIdentifier );
                    if (task != null)
                    {
                        success = task.cancel();
                    }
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
