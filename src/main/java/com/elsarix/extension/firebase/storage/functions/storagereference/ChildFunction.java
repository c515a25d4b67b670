/*
 * Looks up the reference stored under the identifier in args[0], derives the reference at the
 * relative path in args[1] below it, and returns the identifier under which the controller stores
 * that child. The result is an empty string when ctx.v is false or no reference matches, and null
 * if any step throws.
 */
package com.elsarix.extension.firebase.storage.functions.storagereference;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;
import com.google.firebase.storage.StorageReference;

public class ChildFunction implements FREFunction 
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			StorageContext ctx = (StorageContext)context;
			String childIdentifier = "";
			if ( ctx.v )
			{
				String identifier = args[0].getAsString();
				String path = args[1].getAsString();

				StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( identifier );
				if ( ref != null) {
					StorageReference child = ref.getReference().child( path );
					// The returned string is what later calls pass as args[0] to reach the child.
					childIdentifier = ctx.controller().storeReference( child );
				}
			}
			result = FREObject.newObject( childIdentifier );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		return result;
	}

}
