/*
 * Asks the controller of the reference named by args[0] to fetch its bytes with the size limit in
 * args[1], and returns the identifier string that getBytes yields. The result is an empty string
 * when ctx.v is false or the reference is unknown, and null if anything throws.
 */
package com.elsarix.extension.firebase.storage.functions.storagereference;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;

public class GetBytesFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			StorageContext ctx = (StorageContext)context;
			String downloadIdentifier = "";
			if ( ctx.v )
			{
				String identifier = args[0].getAsString();
				// The limit is read as an int and passed unchanged to the controller.
				int maxDownloadSizeBytes = args[1].getAsInt();

				StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( identifier );
				if ( ref != null) {
					downloadIdentifier = ref.getBytes( maxDownloadSizeBytes );
				}
			}
			result = FREObject.newObject( downloadIdentifier );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		return result;
	}

}
