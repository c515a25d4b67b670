/*
 * Holds the event names and JSON payload builders for download tasks. Each builder puts the task
 * identifier under "tid" and adds an error message or a snapshot object. Any exception while
 * building is swallowed and the builder returns the string "{}".
 */
package com.elsarix.extension.firebase.storage.events;

import com.elsarix.extension.firebase.storage.util.StorageJSONUtils;
import com.google.firebase.storage.FileDownloadTask;

import org.json.JSONObject;

public class DownloadTaskEvent
{

    public static final String SUCCESS                  = "downloadtask:success";
    public static final String ERROR                    = "downloadtask:error";
    public static final String COMPLETE                 = "downloadtask:complete";
    public static final String PAUSED                   = "downloadtask:paused";
    public static final String PROGRESS                 = "downloadtask:progress";


    /**
     * Delegates with a null snapshot, so the result is just {"tid": ...}.
     */
    public static String formatForEvent( String tid_ )
    {
        return formatSnapshotForEvent( tid_, null );
    }


    public static String formatErrorForEvent( String tid_, String errorMessage_ )
    {
        String format = "{}";
        try
        {
            JSONObject json = new JSONObject();
            json.put( "tid", tid_ );
            // A null message is removed by JSONObject.put, leaving only "tid".
            json.put( "errorMessage", errorMessage_ );
            format = json.toString();
        }
        catch (Exception e) {}
        return format;
    }


    public static String formatSnapshotForEvent( String tid_, FileDownloadTask.TaskSnapshot snapshot_ )
    {
        String format = "{}";
        try
        {
            JSONObject json = new JSONObject();
            json.put( "tid", tid_ );
            if (snapshot_ != null)
            {
                // File download snapshots are converted by StorageJSONUtils, so their fields
                // follow that converter.
                json.put( "snapshot", StorageJSONUtils.fileDownloadTaskSnapshotToObject( snapshot_ ) );
            }
            format = json.toString();
        }
        catch (Exception e) {}
        return format;
    }


    /**
     * A byte download has no snapshot, so one is built from the array: both counts equal its
     * length. For example, 2048 bytes give {"tid": t, "snapshot": {"bytesTransferred": 2048,
     * "totalByteCount": 2048}}.
     */
    public static String formatByteArrayForEvent( String tid_, byte[] bytes_ )
    {
        String format = "{}";
        try
        {
            JSONObject json = new JSONObject();
            json.put( "tid", tid_ );
            JSONObject snapshotJson = new JSONObject();
            snapshotJson.put( "bytesTransferred", bytes_.length );
            snapshotJson.put( "totalByteCount", bytes_.length );

            json.put( "snapshot", snapshotJson );
            format = json.toString();
        }
        catch (Exception e) {}
        return format;
    }


}
