/*
 * Holds the event names and JSON payload builders for operations on a whole storage reference,
 * namely metadata fetches and deletes. Payloads key the reference identifier as "id", unlike task
 * events, which use "tid". Builders return "{}" if building fails.
 */
package com.elsarix.extension.firebase.storage.events;

import com.elsarix.extension.firebase.storage.util.StorageJSONUtils;
import com.google.firebase.storage.StorageMetadata;

import org.json.JSONObject;

public class StorageReferenceEvent
{

    public static final String GET_METADATA_SUCCESS             = "storagereference:getMetadata:success";
    public static final String GET_METADATA_ERROR               = "storagereference:getMetadata:error";

    public static final String DELETE_SUCCESS                   = "storagereference:delete:success";
    public static final String DELETE_ERROR                     = "storagereference:delete:error";


    public static String formatForEvent( String identifier_ )
    {
        String format = "{}";
        try
        {
            JSONObject json = new JSONObject();
            json.put( "id", identifier_ );
            format = json.toString();
        }
        catch (Exception e) {}
        return format;
    }


    /**
     * A null errorMessage_ drops that key, so the payload can be just {"id": ...}.
     */
    public static String formatForErrorEvent( String identifier_, String errorMessage_ )
    {
        String format = "{}";
        try
        {
            JSONObject json = new JSONObject();
            json.put( "id", identifier_ );
            json.put( "errorMessage", errorMessage_ );
            format = json.toString();
        }
        catch (Exception e) {}
        return format;
    }


    /**
     * Nests the metadata as an object built by StorageJSONUtils under "metadata"; if that
     * conversion throws, the whole result is "{}", with no "id" either.
     */
    public static String formatMetadataForEvent( String identifier_, StorageMetadata metadata_ )
    {
        String format = "{}";
        try
        {
            JSONObject json = new JSONObject();
            json.put( "id", identifier_ );
            json.put( "metadata", StorageJSONUtils.metadataToObject( metadata_ ) );
            format = json.toString();
        }
        catch (Exception e) {}
        return format;
    }


}
