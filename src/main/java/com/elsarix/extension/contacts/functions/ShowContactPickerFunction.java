/*
 * Opens ContactPickerActivity over the AIR activity and returns whether it was launched. Before
 * that, any picker still referenced by ContactsContext.pickerActivity is finished and the
 * reference is cleared.
 */
package com.elsarix.extension.contacts.functions;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.activities.ContactPickerActivity;
import com.elsarix.extension.contacts.utils.Errors;

public class ShowContactPickerFunction implements FREFunction 
{
	
	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs)
	{
		FREObject result = null;
        
        try
        {
        	if ( ContactsContext.pickerActivity != null )
        	{
        		ContactsContext.pickerActivity.finish();
        		ContactsContext.pickerActivity = null;
        	}
        	
            boolean success = false;
            // The launch happens only if ContactPickerActivity reports support for this activity
            // and the intent resolves. resolveActivity returns null when it does not, and
            // startActivity would otherwise throw.
            if (ContactPickerActivity.isSupported( context.getActivity() ))
            {
            	Intent in = new Intent( context.getActivity(), ContactPickerActivity.class );
				if (in.resolveActivity( context.getActivity().getPackageManager() ) != null)
                {

            		context.getActivity().startActivity( in );
            		success = true;
                }
            }
            
        	result = FREObject.newObject( success );
 
        }
        catch ( Exception e )
        {
        	Errors.handleException( context, e );
        }
         
		return result;
	}

}
