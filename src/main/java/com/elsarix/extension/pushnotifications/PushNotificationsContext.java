/*
 * Native context whose function map exposes one name, vV2, backed by VDKFunction. It holds a
 * public boolean v that starts false, and dispose releases nothing.
 */
package com.elsarix.extension.pushnotifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.extension.pushnotifications.functions.VDKFunction;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationsContext extends FREContext
{

    public boolean v = false;


    @Override
    public void dispose()
    {
    }


    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // A new map and a new VDKFunction are built on every getFunctions call.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("vV2",               new VDKFunction());
        return functionMap;
    }

}
