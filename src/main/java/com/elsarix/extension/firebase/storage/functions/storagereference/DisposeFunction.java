/*
 * Passes the identifier in args[0] to the controller's disposeByIdentifier when ctx.v is true and
 * always returns null; any exception goes to FREUtils.handleException along with the context.
 */
package com.elsarix.extension.firebase.storage.functions.storagereference;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;

public class DisposeFunction implements FREFunction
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
				ctx.controller().disposeByIdentifier(identifier);
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		return result;
	}

}
