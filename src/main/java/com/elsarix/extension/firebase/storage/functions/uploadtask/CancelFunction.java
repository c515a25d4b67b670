/*
 * Cancels one upload task for the native caller: args[0] names the storage reference and args[1]
 * the task under it, and the task's cancel() result comes back as a Boolean.
 */
package com.elsarix.extension.firebase.storage.functions.uploadtask;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;
import com.elsarix.extension.firebase.storage.controller.UploadTaskController;

public class CancelFunction implements FREFunction
{
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			StorageContext ctx = (StorageContext) context;

			boolean success = false;
			if ( ctx.v )
			{
				String referenceIdentifier = args[0].getAsString();
				String taskIdentifier = args[1].getAsString();

				StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( referenceIdentifier );
				// An unknown reference or task identifier, or ctx.v being false, leaves success
				// false instead of failing.
				if ( ref != null )
				{
					UploadTaskController task = ref.getUploadTaskByIdentifier( taskIdentifier );
					if ( task != null )
					{
						success = task.cancel();
					}
				}
			}

			result = FREObject.newObject( success );
		}
		catch ( Exception e )
		{
			// Exceptions, such as too few arguments, go to handleException and the call then
			// returns null, not false.
			FREUtils.handleException( context, e );
		}
		return result;
	}

}
