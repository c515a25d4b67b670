/*
 * Logs each column of the cursor's current row for debugging, choosing the getter from the
 * column's stored type.
 */
package com.elsarix.extension.contacts.controller;

import android.database.Cursor;

import com.elsarix.extension.contacts.utils.Logger;

public class CursorDebug 
{
	
	public final static String TAG = CursorDebug.class.getSimpleName();

	/**
	 * The cursor must already sit on a valid row, because each value is read from the current
	 * position.
	 */
	public static void cursor_listColumns( Cursor cursor )
	{
		Logger.d(TAG, " +++++ ENTRY ++++++++++++++++++++++++ " );
		for (int i = 0; i < cursor.getColumnCount(); i++)
		{
			// Integers, strings and floats are printed with their values. Blobs, nulls and any
			// other type print only "..." after the column name.
			switch( cursor.getType(i) )
			{
			case Cursor.FIELD_TYPE_INTEGER:
				Logger.d(TAG, "cursor[%d] %s = %d", i, cursor.getColumnName(i), cursor.getInt(i));
				break;
			case Cursor.FIELD_TYPE_STRING:
				Logger.d(TAG, "cursor[%d] %s = %s", i, cursor.getColumnName(i), cursor.getString(i));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				Logger.d(TAG, "cursor[%d] %s = %f", i, cursor.getColumnName(i), cursor.getFloat(i));
				break;
			
			case Cursor.FIELD_TYPE_BLOB:
			case Cursor.FIELD_TYPE_NULL:
			default:
				Logger.d(TAG, "cursor[%d] %s = ...", i, cursor.getColumnName(i));
				break;
			}
		}
		Logger.d(TAG, " ++++++++++++++++++++++++++++++++++++ " );
	}
	
}
