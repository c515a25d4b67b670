/*
 * Returns the boolean from StorageController.isSupported for the context's activity, wrapped as an
 * FREObject for the AIR caller. If that call or the wrapping throws, FREUtils.handleException
 * receives the exception and null is returned instead.
 */
package com.elsarix.extension.firebase.storage.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.controller.StorageController;

public class IsSupportedFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            result = FREObject.newObject( StorageController.isSupported( context.getActivity() ) );
        } catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }

        return result;
    }

}
