/*
 * Hosts the system contact picker and reports its outcome to the AIR side as status events.
 * onCreate stores this activity in ContactsContext.pickerActivity and starts the pick intent for a
 * result. If no activity can handle the intent, it reports an error and finishes. onActivityResult
 * sends a cancel event or the selected contact's id, then a closed event, and then finishes.
 * finish is overridden so the shared static reference is cleared whenever this activity ends.
 * isSupported lets callers check beforehand whether any activity resolves the pick intent.
 */
package com.elsarix.extension.contacts.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.ContactsExtension;
import com.elsarix.extension.contacts.events.ContactsEvent;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.Logger;

import java.util.List;

public class ContactPickerActivity	extends		Activity
{

	/**
	 * Return true if a contact picker is available on this device
	 * 
	 * @param context The context to use
	 * @return boolean true if a contact picker is available
	 */
	public static boolean isSupported(Context context)
	{
		// Stays false if the package query throws, so a failure is reported as unsupported.
		boolean supported = false;
		try
		{
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent(
							Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
			List<ResolveInfo> resolvedList = pm.queryIntentActivities(intent, 0);
	        // Supported when at least one installed activity handles ACTION_PICK on the contacts
	        // URI; flags of 0 apply no filtering.
	        supported = (resolvedList.size() > 0);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
    	return supported;
	}
	
	
    /** 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	Logger.d( TAG, "onCreate" );
        super.onCreate(savedInstanceState);
        try
        {
        	// The field is set before the early return, so a recreated activity can still be
        	// closed by ContactsContext.dispose.
        	ContactsContext.pickerActivity = this;
        	// A recreated activity is still waiting for the picker it started before.
        	if (savedInstanceState != null) return;
            Intent intent = new Intent( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI );
            // resolveActivity returns null when no installed activity handles the intent, and that
            // case goes to the error branch.
            if (intent.resolveActivity(getPackageManager()) != null)
            {
            	startActivityForResult(intent, REQUEST_CODE);
            }
            else
            {
            	if (ContactsExtension.context != null)
            	{
            		ContactsExtension.context.dispatchStatusEventAsync( 	
            							ContactsEvent.CONTACTPICKER_ERROR, 
            							"No activity available" );
            	}
            	// Nothing was started, so the activity closes instead of waiting for a result that
            	// will never come.
            	finish();
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        	if (ContactsExtension.context != null)
        	{
        		ContactsExtension.context.dispatchStatusEventAsync( 	
            							ContactsEvent.CONTACTPICKER_ERROR, 
            							"No activity available" );
        	}
        	finish();
        }
    }
    
    
    
    /**
     * The shared reference is cleared on every finish, including the one called from
     * ContactsContext.dispose.
     */
    public void finish() 
    {
        ContactsContext.pickerActivity = null;
        super.finish();
    }
    

    /** 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Logger.d( TAG, "onActivityResult( %d, %d )", requestCode, resultCode );
    	// A result with any other request code sends no events and only finishes the activity.
    	if ( requestCode == REQUEST_CODE)
        {		
    		switch (resultCode)
    		{
    			case Activity.RESULT_CANCELED :
    				if (ContactsExtension.context != null)
    				{
    					ContactsExtension.context.dispatchStatusEventAsync( ContactsEvent.CONTACTPICKER_CANCEL, "" );
    				}
    				break;
    				
    			case Activity.RESULT_OK :
        			Uri uri = data.getData();
        			if (uri != null)
        			{
        				Logger.d( TAG, "uri=%s", uri.toString() );
        				Cursor c = null;
        				try
        				{
        				    c = getContentResolver().query(uri, null, null, null, null );
        				    if (c != null && c.moveToFirst()) 
        				    {
        				    	// The row's _ID value is sent as decimal text; for example, an id
        				    	// of 42 is dispatched as "42".
        				    	int cid = c.getInt( c.getColumnIndex( ContactsContract.CommonDataKinds.Phone._ID ) );
        				    	if (ContactsExtension.context != null)
                				{   
        				    		ContactsExtension.context.dispatchStatusEventAsync( ContactsEvent.CONTACT_SELECTED, Integer.toString(cid) );
        				    	}
        				    }
        				}
        				finally
        				{
        					// Closing the cursor in finally releases it even if reading the row or
        					// sending the event throws.
        					if (c != null)
        					{
        						c.close();
        					}
        				}
        			}
    				break;
    		}
    		
			// Every result with the matching request code ends with this closed event, including
			// result codes other than OK and CANCELED.
			if (ContactsExtension.context != null)
			{
				ContactsExtension.context.dispatchStatusEventAsync( ContactsEvent.CONTACTPICKER_CLOSED, "" );
        	}
		}
        finish();
    }
    
    
    
    
    
    //
    //  FIELDS
    //
    
    /**
     * Logging tag
     */
    public static String TAG = ContactPickerActivity.class.getSimpleName();
    
    /**
     * The request code for the startActivityForResult that we will use
     */
    private static final int REQUEST_CODE = 343222;
}
