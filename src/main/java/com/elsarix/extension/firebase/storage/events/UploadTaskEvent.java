/*
 * Holds the event names and JSON payload builders for upload tasks, matching the download event
 * shapes. Each payload keys the task identifier as "tid" and may add an error message or a
 * snapshot object converted by StorageJSONUtils. A failure while building yields "{}".
 */
package com.elsarix.extension.firebase.storage.events;

import com.elsarix.extension.firebase.storage.util.StorageJSONUtils;
import com.google.firebase.storage.UploadTask;

import org.json.JSONObject;

public class UploadTaskEvent
{

    public static final String SUCCESS                  = "uploadtask:success";
    public static final String ERROR                    = "uploadtask:error";
    public static final String COMPLETE                 = "uploadtask:complete";
    public static final String PAUSED                   = "uploadtask:paused";
    public static final String PROGRESS                 = "uploadtask:progress";


    /**
     * Produces {"tid": ...} alone, the same as calling formatSnapshotForEvent with a null
     * snapshot.
     */
    public static String formatForEvent( String tid_ )
    {
        String format = "{}";
        try
        {
            JSONObject json = new JSONObject();
            json.put( "tid", tid_ );
            format = json.toString();
        }
        catch (Exception e) {}
        return format;
    }


    public static String formatErrorForEvent( String tid_, String errorMessage_ )
    {
        String format = "{}";
        try
        {
            JSONObject json = new JSONObject();
            json.put( "tid", tid_ );
            // As with the other error formatters, a null message drops the key.
            json.put( "errorMessage", errorMessage_ );
            format = json.toString();
        }
        catch (Exception e) {}
        return format;
    }


    public static String formatSnapshotForEvent( String tid_, UploadTask.TaskSnapshot snapshot_ )
    {
        String format = "{}";
        try
        {
            JSONObject json = new JSONObject();
            json.put( "tid", tid_ );
            // A null snapshot (onComplete of a failed or cancelled task) omits the key, as the
            // download formatter does.
            if (snapshot_ != null)
            {
                json.put( "snapshot", StorageJSONUtils.uploadTaskSnapshotToObject( snapshot_ ) );
            }
            format = json.toString();
        }
        catch (Exception e) {}
        return format;
    }


}
