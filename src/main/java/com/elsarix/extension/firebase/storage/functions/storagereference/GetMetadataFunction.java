/*
 * Asks the controller of the reference named by args[0] to fetch its metadata. Any value from
 * getMetadata is not used here, and the function always yields null.
 */
package com.elsarix.extension.firebase.storage.functions.storagereference;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;

public class GetMetadataFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			StorageContext ctx = (StorageContext)context;
			if ( ctx.v )
			{
				String identifier = args[0].getAsString();
				
				StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( identifier );
				// Unknown identifiers are skipped silently.
				if ( ref != null) {
					ref.getMetadata();
				}
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		return result;
	}

}
