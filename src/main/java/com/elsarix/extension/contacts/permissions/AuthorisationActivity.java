package com.elsarix.extension.contacts.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.elsarix.extension.contacts.permissions.events.AuthorisationEvent;
import com.elsarix.extension.contacts.utils.Logger;

/**
 * 	We are unable to launch the dialog onto the main activity
 * 	so the solution is to launch our own concealed activity
 *	record on to the current activity, this activity will then request
 *	the specified permissions, handle any response and dispatch
 *	the result through the extension context
 * 
 */
public class AuthorisationActivity 
	extends Activity 
{

	/**
	 * Intent extra key under which the permission array is passed in.
	 */
	public static final String	EXTRA_PERMISSIONS = "extra_permissions";
	

	/**
	 * Arbitrary request code; results carrying a different code are not dispatched.
	 */
	private static final int 	PERMISSIONS_REQUEST = 11;
	
	private static final String TAG = AuthorisationActivity.class.getSimpleName();
	
	
	private 						String[] 	_permissions;	
	
	

	@Override
    protected void onCreate( Bundle savedInstanceState ) 
	{
        super.onCreate( savedInstanceState );
        
        Bundle extras = getIntent().getExtras();
        
        // Throws if the activity is started without extras.
        _permissions = extras.getStringArray( EXTRA_PERMISSIONS );
    }
	
    
	
	@Override
	protected void onStart()
	{
		// Requesting in onStart means the request is repeated whenever the activity is started
		// again before it finishes.
		super.onStart();
		
		//
		//	Request permissions
		//
		ActivityCompat.requestPermissions( this, _permissions, PERMISSIONS_REQUEST );
	}
	
	
	
	
	
	/**
	 * Once we have a response we dispatch the resulting status as an event
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
	{
		Logger.d( TAG, "onRequestPermissionsResult( %d, %s, %s )", requestCode, "", "" );

		
		// Precedence: a hard denial ("denied") overrides "should_explain", which overrides
		// "authorised". For example, rationale-then-denied gives "denied". An interrupted request
		// comes back with empty arrays and gives "not_determined".
		String status = grantResults.length > 0 ? "authorised" : "not_determined";
		for (int i = 0; i < permissions.length; ++i)
		{
			Logger.d( TAG, "%s=%d", permissions[i], grantResults[i] );
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
			{
				if (status.equals( "denied" ))
				{
					//	Once we get a single denied we do not want to change it
				}
				//
				//	We can detect if we need to show an informative dialog (rationale)
				//
				else if (ActivityCompat.shouldShowRequestPermissionRationale( this, permissions[i] ))
				{
					status = "should_explain";
				}
				else
				{
					status = "denied";
				}
			}
		}
		
		if (PERMISSIONS_REQUEST == requestCode)
		{
			// The context is static and may be unset if no Authorisation was ever created.
			if (Authorisation.extContext != null)
			{
				Authorisation.extContext.dispatchEvent( "authorisation:changed", AuthorisationEvent.formatForEvent( status ) );
			}
		}
		
		// Finishes whatever the request code, so the helper activity never lingers.
		finish();
		
		
	}
	
	
}
