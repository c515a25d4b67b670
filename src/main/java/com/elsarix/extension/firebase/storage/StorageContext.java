/*
 * Serves as the native side of a Firebase Storage extension for Adobe AIR: it hands the runtime a
 * table of named functions and owns one lazily built StorageController that does the storage work.
 * On construction it registers itself with the shared AndroidActivityWrapper for activity results
 * and lifecycle changes. It forwards each of these to the controller, but only once controller()
 * has created one. Events bound for ActionScript leave through dispatchEvent, which falls back to
 * a delayed retry on the main thread when the direct dispatch throws. dispose() releases the
 * controller and unregisters from the wrapper.
 */
package com.elsarix.extension.firebase.storage;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.storage.controller.StorageController;
import com.elsarix.extension.firebase.storage.functions.GetMaxDownloadRetryTimeFunction;
import com.elsarix.extension.firebase.storage.functions.GetMaxOperationRetryTimeFunction;
import com.elsarix.extension.firebase.storage.functions.GetMaxUploadRetryTimeFunction;
import com.elsarix.extension.firebase.storage.functions.GetReferenceFromUrlFunction;
import com.elsarix.extension.firebase.storage.functions.GetReferenceFunction;
import com.elsarix.extension.firebase.storage.functions.ImplementationFunction;
import com.elsarix.extension.firebase.storage.functions.IsSupportedFunction;
import com.elsarix.extension.firebase.storage.functions.SetMaxDownloadRetryTimeFunction;
import com.elsarix.extension.firebase.storage.functions.SetMaxOperationRetryTimeFunction;
import com.elsarix.extension.firebase.storage.functions.SetMaxUploadRetryTimeFunction;
import com.elsarix.extension.firebase.storage.functions.VDKFunction;
import com.elsarix.extension.firebase.storage.functions.VersionFunction;
import com.elsarix.extension.firebase.storage.functions.storagereference.ChildFunction;
import com.elsarix.extension.firebase.storage.functions.storagereference.DeleteFunction;
import com.elsarix.extension.firebase.storage.functions.storagereference.DisposeFunction;
import com.elsarix.extension.firebase.storage.functions.storagereference.GetBucketFunction;
import com.elsarix.extension.firebase.storage.functions.storagereference.GetBytesFunction;
import com.elsarix.extension.firebase.storage.functions.storagereference.GetFileFunction;
import com.elsarix.extension.firebase.storage.functions.storagereference.GetMetadataFunction;
import com.elsarix.extension.firebase.storage.functions.storagereference.GetNameFunction;
import com.elsarix.extension.firebase.storage.functions.storagereference.GetParentFunction;
import com.elsarix.extension.firebase.storage.functions.storagereference.GetPathFunction;
import com.elsarix.extension.firebase.storage.functions.storagereference.GetRootFunction;
import com.elsarix.extension.firebase.storage.functions.storagereference.PutBytesFunction;
import com.elsarix.extension.firebase.storage.functions.storagereference.PutFileFunction;
import com.elsarix.extension.firebase.storage.functions.uploadtask.CancelFunction;
import com.elsarix.extension.firebase.storage.functions.uploadtask.IsCanceledFunction;
import com.elsarix.extension.firebase.storage.functions.uploadtask.IsInProgressFunction;
import com.elsarix.extension.firebase.storage.functions.uploadtask.IsPausedFunction;
import com.elsarix.extension.firebase.storage.functions.uploadtask.PauseFunction;
import com.elsarix.extension.firebase.storage.functions.uploadtask.ResumeFunction;

import java.util.HashMap;
import java.util.Map;

public class StorageContext
		    extends FREContext
		    implements IExtensionContext, ActivityResultCallback, StateChangeCallback
{
	public static final String	TAG					= StorageContext.class.getSimpleName();
	public static final String	IMPLEMENTATION		= "Android";
	public static final String	VERSION				= "1.0";

	public boolean					v				= false;

	private StorageController			_controller		= null;
	/**
	 * Fetched once at field initialisation, before the constructor body runs, so the listener
	 * registration there can already use it. dispose() sets it to null after unregistering.
	 */
	private AndroidActivityWrapper		_aaw			= AndroidActivityWrapper.GetAndroidActivityWrapper();

	//	Extension Context -----------------------------------------------------------------------------------------------

	public StorageContext()
	{
		// Registration happens per context instance, so each constructed context receives activity
		// results and state changes until dispose() removes both listeners.
		_aaw.addActivityResultListener( this );
		_aaw.addActivityStateChangeListner( this );
	}

	@Override
	public void dispose()
	{
		// Only a controller that controller() has actually created is disposed; a context that
		// never served a storage call skips this block.
		if (_controller != null)
		{
			_controller.dispose();
			_controller = null;
		}

		// A second dispose() skips this block because _aaw is already null, so the listener
		// removal runs once.
		if (_aaw != null)
		{
			_aaw.removeActivityResultListener( this );
			_aaw.removeActivityStateChangeListner( this );
			_aaw = null;
		}

	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A new map holding new function objects is built on every call. The keys are the names
		// the ActionScript side passes when it calls into the extension, so renaming one here
		// breaks that call.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		//
		//	Context
		functionMap.put( "isSupported",					new IsSupportedFunction() );
		functionMap.put( "version",						new VersionFunction() );
		functionMap.put( "implementation",				new ImplementationFunction() );
		functionMap.put( "vV2",							new VDKFunction() );

		//
		// Storage
		functionMap.put( "getReference",				new GetReferenceFunction() );
		functionMap.put( "getReferenceFromUrl",				new GetReferenceFromUrlFunction() );
		functionMap.put( "setMaxDownloadRetryTime",				new SetMaxDownloadRetryTimeFunction() );
		functionMap.put( "setMaxOperationRetryTime",				new SetMaxOperationRetryTimeFunction() );
		functionMap.put( "setMaxUploadRetryTime",				new SetMaxUploadRetryTimeFunction() );
		functionMap.put( "getMaxDownloadRetryTime",				new GetMaxDownloadRetryTimeFunction() );
		functionMap.put( "getMaxOperationRetryTime",				new GetMaxOperationRetryTimeFunction() );
		functionMap.put( "getMaxUploadRetryTime",				new GetMaxUploadRetryTimeFunction() );

		//
		// Storage Reference
		functionMap.put( "storageReference_dispose",				new DisposeFunction() );
		functionMap.put( "storageReference_child",				new ChildFunction() );
		functionMap.put( "storageReference_delete",				new DeleteFunction() );
		functionMap.put( "storageReference_getBucket",				new GetBucketFunction() );
		functionMap.put( "storageReference_getName",				new GetNameFunction() );
		functionMap.put( "storageReference_getPath",				new GetPathFunction() );
		functionMap.put( "storageReference_getParent",				new GetParentFunction() );
		functionMap.put( "storageReference_getRoot",				new GetRootFunction() );
		functionMap.put( "storageReference_getMetadata",				new GetMetadataFunction() );
		functionMap.put( "storageReference_putFile",				new PutFileFunction() );
		functionMap.put( "storageReference_putBytes",			new PutBytesFunction() );
		functionMap.put( "storageReference_getFile",			new GetFileFunction() );
		functionMap.put( "storageReference_getBytes",				new GetBytesFunction() );


		//
		// Storage Upload Task
		functionMap.put( "uploadTask_dispose",			new com.elsarix.extension.firebase.storage.functions.uploadtask.DisposeFunction() );
		functionMap.put( "uploadTask_cancel",			new CancelFunction() );
		functionMap.put( "uploadTask_pause",			new PauseFunction() );
		functionMap.put( "uploadTask_resume",			new ResumeFunction() );

		functionMap.put( "uploadTask_isCanceled",		new IsCanceledFunction() );
		functionMap.put( "uploadTask_isInProgress",		new IsInProgressFunction() );
		functionMap.put( "uploadTask_isPaused",			new IsPausedFunction() );

		//
		//	Storage Download Task
		functionMap.put( "downloadTask_dispose",			new com.elsarix.extension.firebase.storage.functions.downloadtask.DisposeFunction() );
		functionMap.put( "downloadTask_cancel",			new com.elsarix.extension.firebase.storage.functions.downloadtask.CancelFunction() );
		functionMap.put( "downloadTask_pause",			new com.elsarix.extension.firebase.storage.functions.downloadtask.PauseFunction() );
		functionMap.put( "downloadTask_resume",			new com.elsarix.extension.firebase.storage.functions.downloadtask.ResumeFunction() );

		functionMap.put( "downloadTask_isCanceled",		new com.elsarix.extension.firebase.storage.functions.downloadtask.IsCanceledFunction() );
		functionMap.put( "downloadTask_isInProgress",		new com.elsarix.extension.firebase.storage.functions.downloadtask.IsInProgressFunction() );
		functionMap.put( "downloadTask_isPaused",			new com.elsarix.extension.firebase.storage.functions.downloadtask.IsPausedFunction() );

		functionMap.put( "downloadTask_getBytes", new com.elsarix.extension.firebase.storage.functions.downloadtask.GetBytesFunction() );

		return functionMap;
	}

	//
	//	ACTIVITY RESULT	-------------------------------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results that arrive before any function has called controller() are dropped, since there
		// is nothing yet to forward them to.
		if (_controller != null)
		{
			_controller.onActivityResult( requestCode, resultCode, data );
		}
	}

	//
	// STATE

	@Override
	public void onActivityStateChanged( AndroidActivityWrapper.ActivityState state )
	{
		// Lifecycle changes are ignored until the controller exists. Each listed state maps to the
		// matching controller hook, and any other state passes through the switch without action.
		if ( _controller != null )
		{
			switch ( state )
			{
				case STARTED:
				{
					_controller.onStart();
				}
				break;
				case STOPPED:
				{
					_controller.onStop();
				}
				break;

				case PAUSED:
				{
					_controller.onPause();
				}
				break;
				case RESTARTED:
				{
					_controller.onRestart();
				}
				break;
				case DESTROYED:
				{
					_controller.onDestroy();
				}
				break;
				case RESUMED:
				{
					_controller.onResume();
				}
				break;
			}
		}
	}

	/**
	 * Not used.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{

	}

	//	Internal --------------------------------------------------------------------------------------------------------

	public StorageController controller()
	{
		// Lazily creates the controller on first use and returns the same instance afterwards.
		// After dispose() has cleared the field, the next call creates a new one.
		if (_controller == null)
		{
			FREUtils.log( TAG, "creating controller" );
			_controller = new StorageController( this );
		}
		return _controller;
	}

	@Override
	public void dispatchEvent(final String code, final String data)
	{
		// If the direct dispatch throws, the event is not simply dropped; it is queued for another
		// attempt after a delay.
		try
		{
			dispatchStatusEventAsync(code, data);
		}
		catch (Exception e)
		{
			// Retry later on the main thread through the current extension context
			Handler handler = new Handler( Looper.getMainLooper() );
			// The runnable is posted to the main looper's queue about 500 ms later, regardless of
			// which thread called dispatchEvent.
			handler.postDelayed(
					new Runnable()
					{
						@Override
						public void run()
						{
							// The retry goes through the static StorageExtension.context as read
							// when the runnable runs, not through this instance. The event
							// therefore reaches whichever context is current at that moment.
							StorageExtension.context.dispatchEvent( code, data );
						}
					}, 500
			);
		}
	}
}
