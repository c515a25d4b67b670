// Stand-in for the AIR runtime's FREContext (not served here). getActivity() is the activity
// playing the AIR application's main activity; status events are kept in order in statusEvents,
// where the host's part reads them, each as { code, level }.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FREContext
{
	public final List<String[]> statusEvents = new CopyOnWriteArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
	}

	public void dispatchStatusEventAsync( String code, String level )
	{
		// Recorded at once; AIR delivers it later as a StatusEvent.
		statusEvents.add( new String[] { code, level } );
	}
}
