package com.elsarix.extension.contacts.permissions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.contacts.utils.Logger;

/**
 * Checks and requests runtime permissions through the extension context; the constructor stores
 * that context in a static field that AuthorisationActivity reads later.
 */
public class Authorisation
{

	private static final String TAG = Authorisation.class.getSimpleName();
	
	
	public static IExtensionContext		extContext = null;
	
	
	public Authorisation( IExtensionContext context )
	{
		// Each new instance replaces the shared context, so the most recently constructed one
		// wins.
		extContext = context;
	}

	
	
	/**
	 * Check if the application has the specified permissions
	 * 
	 * @param permissions
	 * @return
	 */
	public boolean hasPermissions( String[] permissions )
	{
		Logger.d( TAG, "hasPermissions()" );
		
		// True only when every permission is granted; an empty array gives true.
		boolean result = true;
		for (int i = 0; i < permissions.length; ++i)
		{
			if (!hasPermission( permissions[i] ))
			{
				result = false;
			}
		}
		return result;
	}
	
	
	
	public boolean hasPermission( String permission )
	{
		int response = 0;
		boolean result = true;

		// From API 23 permissions are granted at runtime, so the live grant state is queried; on
		// older APIs install-time grants are checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			response = ContextCompat.checkSelfPermission(extContext.getActivity(), permission);
			if (response != PackageManager.PERMISSION_GRANTED)
			{
				result = false;
			}
		}
		else 
		{
			response = extContext.getActivity().checkCallingOrSelfPermission( permission );
			if (response != PackageManager.PERMISSION_GRANTED)
			{
				result = false;
			}
		}
		Logger.d( TAG, "hasPermission( %s )=%s", permission, result?"true":"false" );
		return result;
	}
	
	
	
	/**
	 * Request authorisation for the specified permissions
	 * 
	 * @param permissions
	 * @return
	 */
	public boolean requestPermissions( String[] permissions )
	{
		Logger.d( TAG, "requestPermissions()" );
		
		// Below API 23 nothing is launched and no event is dispatched, yet true is still returned;
		// the return value never reflects the outcome.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			//	Launch the authorisation activity which will request the permissions
			//
			Intent i = new Intent( extContext.getActivity(), AuthorisationActivity.class );
			i.putExtra( AuthorisationActivity.EXTRA_PERMISSIONS, permissions );
			extContext.getActivity().startActivity( i );
		}
		return true;
	}

	
	
	/**
	 * Check whether one of the permissions requested should be explained
	 * to the user as to why the permission is required.
	 *
	 * @param permissions
	 * @return
	 */
	public boolean shouldExplainPermissions( String[] permissions )
	{
		Logger.d( TAG, "shouldExplainPermissions()" );
		
		// True if any permission needs a rationale; an empty array gives false.
		boolean result = false;
		for (int i = 0; i < permissions.length; ++i)
		{
			if (shouldExplainPermission( permissions[i] ))
			{
				result = true;
			}
		}
		return result;
	}
	
	

	/**
	 * Should explain
	 * 
	 * @param permission
	 * @return
	 */
	public boolean shouldExplainPermission( String permission )
	{
		Logger.d( TAG, "shouldExplainPermission( %s )", permission );
		return ActivityCompat.shouldShowRequestPermissionRationale( extContext.getActivity(), permission );
	}
	
	
}
