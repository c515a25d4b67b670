/*
 * Converts args[2] into StorageMetadata and hands it, together with the location string in
 * args[1], to putFile on the controller of the reference named by args[0]. It returns the upload
 * identifier that putFile yields. The result is an empty string when ctx.v is false or no
 * reference matches, and exceptions go to FREUtils.handleException(e).
 */
package com.elsarix.extension.firebase.storage.functions.storagereference;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;
import com.elsarix.extension.firebase.storage.util.StorageFREUtils;
import com.google.firebase.storage.StorageMetadata;

public class PutFileFunction implements FREFunction 
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			StorageContext ctx = (StorageContext)context;
			String uploadIdentifier = "";
			if ( ctx.v )
			{
				String identifier = args[0].getAsString();
				String uri = args[1].getAsString();
				// The metadata is converted before the lookup, so a malformed args[2] throws even
				// when the identifier is unknown.
				StorageMetadata metadata = StorageFREUtils.objectToMetadata( args[2] );

				StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( identifier );
				if ( ref != null) {
					uploadIdentifier = ref.putFile( uri, metadata );
				}
			}
			result = FREObject.newObject( uploadIdentifier );
		}
		catch (Exception e)
		{
			FREUtils.handleException( e );
		}
		return result;
	}

}
