/*
 * Finds the controller for the reference named by args[0] and calls its delete method; the result
 * is never assigned, so the call always yields null.
 */
package com.elsarix.extension.firebase.storage.functions.storagereference;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;

public class DeleteFunction implements FREFunction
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
				// An identifier that matches no reference is ignored without an error.
				if ( ref != null) {
					ref.delete();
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
