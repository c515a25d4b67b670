// Stand-in for the AIR application's main activity (the AIR runtime is not served here): it
// registers with AndroidActivityWrapper, whose activity FREContext.getActivity() returns, and
// forwards its activity results and lifecycle to the wrapper's listeners.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * onConfigurationChanged is not forwarded, so StateChangeCallback.onConfigurationChanged never
 * runs, unlike in AIR.
 */
public class HostActivity extends Activity
{
	private final AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		wrapper.activity = this;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		wrapper.stateChanged( AndroidActivityWrapper.ActivityState.STARTED );
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		wrapper.stateChanged( AndroidActivityWrapper.ActivityState.RESTARTED );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		wrapper.stateChanged( AndroidActivityWrapper.ActivityState.RESUMED );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		wrapper.stateChanged( AndroidActivityWrapper.ActivityState.PAUSED );
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		wrapper.stateChanged( AndroidActivityWrapper.ActivityState.STOPPED );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		wrapper.stateChanged( AndroidActivityWrapper.ActivityState.DESTROYED );
		if (wrapper.activity == this) wrapper.activity = null;
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		wrapper.activityResult( requestCode, resultCode, data );
	}
}
