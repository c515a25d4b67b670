/*
 * Copies contact photo thumbnails into files in a directory through a CursorLoader, then reports
 * the saved paths as a JSON event. onCreateLoader stores the target directory in _path, creates it
 * if missing, and queries the Contacts table for one contact when the arguments hold a contact id,
 * or for all contacts otherwise. onLoadFinished streams each thumbnail to "<path>/<id>.jpg" and
 * dispatches SAVE_IMAGES_COMPLETE with a list of contactId and imagePath pairs, or
 * SAVE_IMAGES_ERROR on failure. _path is shared between the two callbacks, so onLoadFinished
 * relies on onCreateLoader having run on the same instance.
 */
package com.elsarix.extension.contacts.controller;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.contacts.events.ContactsEvent;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveImagesLoaderManager implements LoaderManager.LoaderCallbacks<Cursor>
{
	
	public final static String TAG = SaveImagesLoaderManager.class.getSimpleName();
	
	//
	//
	//	Loader
	//
	//
	
	public final static int LOADER_ID = 16;
	
	/**
	 * Bundle keys read by onCreateLoader. ARG_PATH is the target directory and is required.
	 * ARG_CONTACTID is an optional int that limits the query to one contact.
	 */
	public final static String ARG_CONTACTID		= "contactId";
	public final static String ARG_PATH 			= "path";
	
	

    
	private IExtensionContext _extContext;
	private String _path;
	
	
	public SaveImagesLoaderManager( IExtensionContext context )
	{
		_extContext = context;
	}
	
	/**
	 * Overwrites the destination file with the bytes behind the URI, copying 1024 bytes at a time.
	 * A null URI does nothing. Errors are reported rather than thrown, so callers carry on as if
	 * the copy succeeded.
	 */
	private void saveFileFromContentUri(Uri resource, String toDestination) 
	{
		if (resource != null)
		{
			Logger.d(TAG, "saveFileFromContentUri( %s, %s )", resource.getPath(), toDestination);
			
			BufferedOutputStream bos = null;
			BufferedInputStream bis = null;
			try
			{
				ContentResolver resolver = _extContext.getActivity().getContentResolver();
				bis = new BufferedInputStream(resolver.openInputStream(resource));
				bos = new BufferedOutputStream(new FileOutputStream(toDestination, false));
				byte[] buf = new byte[1024];
				int bytesRead;
				// read returns -1 at end of stream, which ends the loop. A read of 0 bytes writes
				// nothing.
				while ((bytesRead = bis.read(buf)) >= 0)
					bos.write(buf, 0, bytesRead);
			} 
			catch (Exception e) 
			{
				Errors.handleException(e);
			}
			finally
			{
				try 
				{
					if (bis != null)
						bis.close();
					if (bos != null)
						bos.close();
				} 
				catch (IOException e) 
				{
					Errors.handleException(e);
				}
			}
		}
	}
       
	
	
    // LoaderCallbacks
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
    	CursorLoader loader = null;
    	
    	// Only LOADER_ID builds a loader. Any other id returns null.
    	switch( id )
    	{
    	case LOADER_ID:
    		
    		_path = args.getString(ARG_PATH);
    		
    		//	...	make sure the directory exists
    		File path = new File(_path);
    		if (!path.exists())
    		{
    			// mkdirs also creates any missing parent directories.
    			path.mkdirs();
    		}
    		
    		
    		if ( args.containsKey(ARG_CONTACTID) )
    		{
    			// The id is bound as text to the "?" placeholder. For example, id 42 gives the
    			// selection "_id = ?" with the argument "42".
    			int contactId = args.getInt(ARG_CONTACTID);
    			String selection = String.format("%s = ?", 
							BaseColumns._ID
						);
    			
    			Logger.d(TAG, "onCreateLoader(): save contact (%d) image: %s", contactId, _path);
    			
				loader = new CursorLoader(
						_extContext.getActivity(),
						ContactsContract.Contacts.CONTENT_URI,
						new String[] {
										 	BaseColumns._ID, 
										 	ContactsContract.Contacts.PHOTO_URI,
										 	ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
										},
						selection, 
	    				new String[] { 		Long.toString(contactId) }, // "?"
	    				null
	    				);
				 
    		}
    		else
    		{
    			Logger.d(TAG, "onCreateLoader(): save contact images: %s", _path);
    			
    			loader = new CursorLoader(
						_extContext.getActivity(),
						ContactsContract.Contacts.CONTENT_URI,
						new String[] {
										 	BaseColumns._ID, 
										 	ContactsContract.Contacts.PHOTO_URI,
										 	ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
										},
						null,
	    				null, 
	    				null
	    				);
    		}
    		break;
    	}
    	return loader;
    }
    
    
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
    	try
    	{
    		JSONArray array = new JSONArray();
    		
	    	cursor.moveToFirst();
	    	do
			{
	    		// Logs every column of every row, so logging cost grows with the number of
	    		// contacts.
	    		CursorDebug.cursor_listColumns(cursor);
	    		
	    		int contactId = cursor.getInt( cursor.getColumnIndex(BaseColumns._ID) );
	    		// Locale.UK keeps the id in ASCII digits. For example, a path of "/data/imgs" and
	    		// id 42 give "/data/imgs/42.jpg".
	    		String filename = String.format(Locale.UK, "%s/%d.jpg", _path, contactId);
	    		String s = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
	    		// Contacts without a thumbnail URI are skipped and do not appear in the result
	    		// array. Only the thumbnail is copied.
	    		if ( s != null )
	    		{
	    			Uri	uri = Uri.parse( s );
	    			saveFileFromContentUri( uri, filename );
	    			// The entry is added even if the copy failed, because saveFileFromContentUri
	    			// reports errors itself instead of throwing.
	    			JSONObject obj = new JSONObject();
	    			obj.put("contactId", contactId);
	    			obj.put("imagePath", filename);
	    			array.put(obj);
	    		}
	    	}
	    	while (cursor.moveToNext());
	    	
	    	JSONObject data = new JSONObject();
	    	data.put("images", array);
	    	// The payload is the string form of an object whose "images" key holds the array. With
	    	// no thumbnails, the array is empty.
	    	_extContext.dispatchEvent(ContactsEvent.SAVE_IMAGES_COMPLETE, data.toString());
    	}
    	catch(Exception e)
    	{
    		Errors.handleException(e);
			// Any exception, such as reading from an empty cursor, ends the loop and sends only
			// the error event with the exception's message.
			_extContext.dispatchEvent(ContactsEvent.SAVE_IMAGES_ERROR, e.getLocalizedMessage());
    	}
    	// The cursor belongs to the loader, which closes it.
    }
	
    
    
    /**
     * The cursor is not kept beyond onLoadFinished, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }
	
}
