package com.elsarix.extension.firebase.storage;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class StorageExtension implements FREExtension
{

    @Override
    public FREContext createContext(String arg0)
    {
        // Each new context replaces the static reference, which StorageContext.dispatchEvent
        // retries through.
        context = new StorageContext();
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
    
    public static StorageContext context;
}
