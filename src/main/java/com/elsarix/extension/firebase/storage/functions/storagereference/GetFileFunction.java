/*
 * Hands the location string in args[1] to getFile on the controller of the reference named by
 * args[0], and returns the identifier string it yields. The result is empty when ctx.v is false or
 * no reference matches, and null on an exception.
 */
package com.elsarix.extension.firebase.storage.functions.storagereference;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;

public class GetFileFunction implements FREFunction 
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
				// The location string is passed on unchanged; no check is made on it here.
				String uri = args[1].getAsString();

				StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( identifier );
				if ( ref != null) {
					downloadIdentifier = ref.getFile( uri );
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
