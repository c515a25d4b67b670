/*
 * Calls VDK.v with the key and extension number from the first two arguments and returns its
 * answer. Any failure reading the arguments or inside that call counts as false. The finally block
 * stores the answer in the context's v flag whatever happens.
 */
package com.elsarix.extension.cameraui.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.VDK;
import com.elsarix.extension.cameraui.CameraUIContext;

/**
 * Sets the context's v flag, which every licensed function checks before doing its work.
 */
public class VDKFunction implements FREFunction 
{

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject result = null;
		Boolean success = false;
		try
		{
			try 
			{
				String key = args[0].getAsString();
				int extensionId = args[1].getAsInt();
				success = VDK.v(context.getActivity(), key, extensionId);
			} 
			catch (Exception e){}
			result = FREObject.newObject( success );			
		}
		catch (Exception e)
		{
		}
		finally
		{
			((CameraUIContext) context).v = success;
		}
		return result;
	}

}
