/*
 * Builds a new PushNotificationsContext on each createContext call and keeps the latest one in the
 * static context field. That field stays reachable until dispose sets it to null; initialize does
 * nothing.
 */
package com.elsarix.extension.pushnotifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PushNotificationsExtension implements FREExtension
{

    @Override
    public FREContext createContext(String arg0)
    {
        context = new PushNotificationsContext();
        return context;
    }

    @Override
    public void dispose()
    {
        context = null;
    }

    @Override
    public void initialize()
    {
    }


    
    //
    //  FIELDS
    //
    
    public static FREContext context;
}
