/*
 * Disposes one upload task for the native caller: args[0] names the storage reference and args[1]
 * the task, and the reference's disposeUploadTaskByIdentifier result returns as a Boolean.
 */
package com.elsarix.extension.firebase.storage.functions.uploadtask;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;

public class DisposeFunction implements FREFunction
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
				// An unknown reference identifier, or ctx.v being false, leaves the result false.
				if ( ref != null )
				{
					success = ref.disposeUploadTaskByIdentifier( taskIdentifier );
				}
			}

			result = FREObject.newObject( success );
		}
		catch ( Exception e )
		{
			// On any exception handleException runs and null is returned instead of a Boolean.
			FREUtils.handleException( context, e );
		}
		return result;
	}

}
