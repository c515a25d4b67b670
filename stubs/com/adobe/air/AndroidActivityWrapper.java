// Stand-in for the AIR runtime's AndroidActivityWrapper (not served here): holds the AIR
// application's main activity (HostActivity) and hands its activity results and lifecycle
// changes on to the listeners the extensions register.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidActivityWrapper
{
	public enum ActivityState { STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED }

	private static final AndroidActivityWrapper instance = new AndroidActivityWrapper();

	Activity activity;
	private final List<ActivityResultCallback> resultListeners = new CopyOnWriteArrayList<ActivityResultCallback>();
	private final List<StateChangeCallback> stateListeners = new CopyOnWriteArrayList<StateChangeCallback>();

	public static AndroidActivityWrapper GetAndroidActivityWrapper()
	{
		return instance;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public void addActivityResultListener( ActivityResultCallback listener )
	{
		resultListeners.add( listener );
	}

	public void removeActivityResultListener( ActivityResultCallback listener )
	{
		resultListeners.remove( listener );
	}

	public void addActivityStateChangeListner( StateChangeCallback listener )
	{
		stateListeners.add( listener );
	}

	public void removeActivityStateChangeListner( StateChangeCallback listener )
	{
		stateListeners.remove( listener );
	}

	void activityResult( int requestCode, int resultCode, Intent data )
	{
		for (ActivityResultCallback listener : resultListeners)
		{
			listener.onActivityResult( requestCode, resultCode, data );
		}
	}

	void stateChanged( ActivityState state )
	{
		for (StateChangeCallback listener : stateListeners)
		{
			listener.onActivityStateChanged( state );
		}
	}
}
