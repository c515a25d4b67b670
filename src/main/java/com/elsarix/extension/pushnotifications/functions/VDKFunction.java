/*
 * Native extension function that passes a string and an integer from its first two arguments to
 * VDK.v, returns the boolean outcome and stores it on the PushNotificationsContext.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.VDK;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;

public class VDKFunction implements FREFunction 
{


	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		FREObject result	= null;
		// Stays false if reading the arguments or the call throws, since those exceptions are
		// swallowed.
		Boolean success		= false;
		
		try
		{
			String vdk		= args[0].getAsString();
			int extensionId	= args[1].getAsInt();
			success = VDK.v( context.getActivity(), vdk, extensionId );
		}
		catch ( Exception e ) 
		{
		}
		// If wrapping the boolean fails, null is returned, but the finally block still stores
		// success on the context.
		try 
		{
			result = FREObject.newObject( success.booleanValue() );
		} 
		catch (Exception e) 
		{
		}
	    finally
	    {
	    	((PushNotificationsContext)context).v = success;
	    }
	    
		return result;
	}
	

}
