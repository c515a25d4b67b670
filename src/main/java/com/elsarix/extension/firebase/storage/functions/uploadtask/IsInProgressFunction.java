/*
 * Reports whether one upload task is in progress: args[0] selects the storage reference, args[1]
 * the task under it, and task.isInProgress() is returned as a Boolean.
 */
package com.elsarix.extension.firebase.storage.functions.uploadtask;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;
import com.elsarix.extension.firebase.storage.controller.UploadTaskController;

public class IsInProgressFunction implements FREFunction
{
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			StorageContext ctx = (StorageContext) context;

			boolean success = false;
			// With ctx.v false, or no matching reference or task, the answer is false, so false
			// does not prove the task exists.
			if ( ctx.v )
			{
				String referenceIdentifier = args[0].getAsString();
				String taskIdentifier = args[1].getAsString();

				StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( referenceIdentifier );
				if ( ref != null )
				{
					UploadTaskController task = ref.getUploadTaskByIdentifier( taskIdentifier );
					if ( task != null )
					{
						success = task.isInProgress();
					}
				}
			}

			result = FREObject.newObject( success );
		}
		catch ( Exception e )
		{
			// Failures reach handleException and the caller gets null rather than a Boolean.
			FREUtils.handleException( context, e );
		}
		return result;
	}

}
