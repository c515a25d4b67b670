/*
 * Calls VDK.v with the activity, a key string and an int id. It stores the boolean outcome in the
 * StorageContext's v flag, which every other function here checks, and returns that outcome as a
 * boolean FREObject.
 */
package com.elsarix.extension.firebase.storage.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.VDK;
import com.elsarix.extension.firebase.storage.StorageContext;

public class VDKFunction
        implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        //	Verify the extension key
        Boolean success = false;
        try
        {
            String key          = args[0].getAsString();
            int    extensionId  = args[1].getAsInt();

            success = VDK.v( context.getActivity(), key, extensionId );
        }
        catch (Exception e)
        {
        }
        finally
        {
            // Runs in finally so that ctx.v is written even when reading the arguments or VDK.v
            // throws. In that case success is still false.
            StorageContext ctx = (StorageContext) context;
            ctx.v = success;
        }

        try
        {
            result = FREObject.newObject( success );
        }
        catch (Exception e)
        {
        }

        return result;
    }


}
