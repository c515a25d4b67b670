/*
 * Creates a new ContactsContext on each createContext call and keeps the latest in a static field.
 * The picker activity uses that field to send events; dispose clears it.
 */
package com.elsarix.extension.contacts;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ContactsExtension implements FREExtension
{

    @Override
    public FREContext createContext(String arg0)
    {
        context = new ContactsContext();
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
    
	public static String ID          = "com.elsarix.Contacts";
}
