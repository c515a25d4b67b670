/*
 * Exposes the contacts feature to an AIR application as named functions and sends status events
 * back to it. getFunctions registers the functions the AIR side can call, and controller() creates
 * a single controller bound to this context on first use. The static pickerActivity field is
 * shared with the picker activity, which sets it in onCreate and clears it in finish. That lets
 * dispose close a picker that is still open. dispose then disposes and drops the controller, so a
 * later controller() call builds a new one.
 */
package com.elsarix.extension.contacts;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.contacts.activities.ContactPickerActivity;
import com.elsarix.extension.contacts.controller.ContactsController;
import com.elsarix.extension.contacts.functions.AddContactFunction;
import com.elsarix.extension.contacts.functions.AddContactWithUIFunction;
import com.elsarix.extension.contacts.functions.AuthorisationStatusFunction;
import com.elsarix.extension.contacts.functions.GetContactDetailsFunction;
import com.elsarix.extension.contacts.functions.GetContactImageFunction;
import com.elsarix.extension.contacts.functions.GetContactListAsJSONFunction;
import com.elsarix.extension.contacts.functions.GetContactListBasicAsyncFunction;
import com.elsarix.extension.contacts.functions.GetContactListBasicFunction;
import com.elsarix.extension.contacts.functions.GetContactListExtendedAsyncFunction;
import com.elsarix.extension.contacts.functions.GetContactListExtendedFunction;
import com.elsarix.extension.contacts.functions.GetContactListModifiedSinceAsJSONFunction;
import com.elsarix.extension.contacts.functions.GetContactListModifiedSinceFunction;
import com.elsarix.extension.contacts.functions.GetLoadedContactsFunction;
import com.elsarix.extension.contacts.functions.GetNumContactsFunction;
import com.elsarix.extension.contacts.functions.HasAccessFunction;
import com.elsarix.extension.contacts.functions.ImplementationFunction;
import com.elsarix.extension.contacts.functions.IsSupportedFunction;
import com.elsarix.extension.contacts.functions.RequestAccessFunction;
import com.elsarix.extension.contacts.functions.SaveContactImageFunction;
import com.elsarix.extension.contacts.functions.SaveContactImagesFunction;
import com.elsarix.extension.contacts.functions.ShowContactPickerFunction;
import com.elsarix.extension.contacts.functions.VDKFunction;
import com.elsarix.extension.contacts.functions.VersionFunction;

import java.util.HashMap;
import java.util.Map;

public class ContactsContext extends FREContext implements IExtensionContext
{
	
	public static String				VERSION         = "4.0";
    public static String				IMPLEMENTATION  = "Android";
    
    public boolean v = false;
    
    
    
    // Use this Activity for our ContactPicker
    public static ContactPickerActivity pickerActivity = null;
    
    
    

    /**
     * Call when the context is being shut down
     */
    @Override
    public void dispose()
    {
    	// The picker's finish override already sets this field to null; the assignment after it
    	// keeps the field cleared here as well.
    	if (pickerActivity != null)
    	{
    		pickerActivity.finish();
    		pickerActivity = null;
    	}
    	
        // Once the controller is dropped, the next controller() call creates a fresh one for this
        // context.
        if (_controller != null)
        {
            _controller.dispose();
            _controller = null;
        }
    }
    
    

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // A new map is built on each call; a name the AIR side calls that is not a key here has no
        // function behind it.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        // Test Functions
        functionMap.put("isSupported",            new IsSupportedFunction());
        functionMap.put("version",                new VersionFunction());
        functionMap.put("implementation",         new ImplementationFunction());
        functionMap.put("vV2",               new VDKFunction());

        
        // Authorisation
        functionMap.put("authorisationStatus",    new AuthorisationStatusFunction());
        functionMap.put("hasAccess",              new HasAccessFunction());
        functionMap.put("requestAccess",          new RequestAccessFunction());

        
        // Contact Management
        functionMap.put("showContactPicker",                    new ShowContactPickerFunction());
        functionMap.put("getContactDetails",                    new GetContactDetailsFunction());
        functionMap.put("getContactListBasic",                  new GetContactListBasicFunction());
        functionMap.put("getContactListBasicAsync",             new GetContactListBasicAsyncFunction());
        functionMap.put("getContactListExtended",               new GetContactListExtendedFunction());
        functionMap.put("getContactListExtendedAsync",          new GetContactListExtendedAsyncFunction());
        functionMap.put("getContactListAsJSON",                 new GetContactListAsJSONFunction());
        functionMap.put("getContactListModifiedSince",          new GetContactListModifiedSinceFunction());
        functionMap.put("getContactListModifiedSinceAsJSON",    new GetContactListModifiedSinceAsJSONFunction());
        functionMap.put("saveContactImages",                    new SaveContactImagesFunction());
        functionMap.put("saveContactImage",                     new SaveContactImageFunction());
        functionMap.put("getContactImage",                      new GetContactImageFunction());
        functionMap.put("getNumContacts",                       new GetNumContactsFunction());
        functionMap.put("getLoadedContacts",                    new GetLoadedContactsFunction());
        functionMap.put("addContact",                           new AddContactFunction());
        functionMap.put("addContactWithUI",                     new AddContactWithUIFunction());
        
        
        return functionMap;
    }
    
    
    
    //
    //  CONTROLLER
    //
    
    
    public ContactsController controller()
    {
        // Created on first use and reused afterwards. Unlike the camera context, nothing here
        // registers it for activity callbacks.
        if (_controller == null)
        {
            _controller = new ContactsController(this);
        }
        return _controller;
    }

    
    //
    //  IExtensionContext 
    //
    
    public void dispatchEvent(String code, String data)
    {
        // The status event is queued to the AIR side, and this call returns without waiting for it
        // to be handled.
        dispatchStatusEventAsync(code, data);
    }
    
    
    //
    //  FIELDS
    //
    
    private ContactsController			_controller         = null;

}
