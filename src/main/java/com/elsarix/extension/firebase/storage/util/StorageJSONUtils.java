/*
 * Turns Firebase Storage task snapshots and metadata into org.json objects. Both snapshot
 * converters always write the two byte counts and add other fields only when the source value is
 * non-null. The upload converter nests metadataToObject's output under "metadata", and that
 * method's keys/values layout for custom metadata is the one StorageFREUtils.objectToMetadata
 * reads back.
 */
package com.elsarix.extension.firebase.storage.util;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.UploadTask;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageJSONUtils {

    /**
     * Example: 512 of 2048 bytes sent with no error gives {bytesTransferred: 512, totalByteCount:
     * 2048} plus whichever URI or metadata fields are already non-null.
     */
    public static JSONObject uploadTaskSnapshotToObject(UploadTask.TaskSnapshot taskSnapshot) throws Exception {
        JSONObject object = new JSONObject();
        object.put("bytesTransferred", taskSnapshot.getBytesTransferred());
		object.put("totalByteCount", taskSnapshot.getTotalByteCount());
		// The download URL and session URI are stored through toString, so the JSON holds plain
		// text rather than Uri objects.
		if (taskSnapshot.getDownloadUrl() != null) {
            object.put("downloadUrl", taskSnapshot.getDownloadUrl().toString());
        }
        if (taskSnapshot.getUploadSessionUri() != null) {
            object.put("uploadSessionUri", taskSnapshot.getUploadSessionUri().toString());
        }
        // Only the error's message is kept; its type and stack trace are dropped.
        if (taskSnapshot.getError() != null) {
            object.put("errorMessage", taskSnapshot.getError().getMessage() );
        }
        if ( taskSnapshot.getMetadata() != null ) {
            object.put( "metadata", metadataToObject( taskSnapshot.getMetadata() ) );
        }
		return object;
	}

    /**
     * Download snapshots carry only the byte counts and an optional error message; no URLs or
     * metadata are written.
     */
    public static JSONObject fileDownloadTaskSnapshotToObject(FileDownloadTask.TaskSnapshot taskSnapshot) throws Exception {
        JSONObject object = new JSONObject();
        object.put("bytesTransferred", taskSnapshot.getBytesTransferred());
        object.put("totalByteCount", taskSnapshot.getTotalByteCount());
        if (taskSnapshot.getError() != null) {
            object.put("errorMessage", taskSnapshot.getError().getMessage() );
        }
        return object;
    }

	public static JSONObject metadataToObject(StorageMetadata storageMetadata) throws Exception {
        JSONObject object = new JSONObject();
        // Size and both timestamps are written unconditionally; every other standard field appears
        // only when non-null, so readers must treat a missing key as unset.
        object.put("size", storageMetadata.getSizeBytes());
        object.put("creationTime", storageMetadata.getCreationTimeMillis());
        object.put("updatedTime", storageMetadata.getUpdatedTimeMillis());

        if (storageMetadata.getName() != null) {
            object.put("name", storageMetadata.getName());
        }
        if (storageMetadata.getPath() != null) {
            object.put("path", storageMetadata.getPath());
        }
        if (storageMetadata.getContentDisposition() != null) {
            object.put("contentDisposition", storageMetadata.getContentDisposition());
        }
        if (storageMetadata.getContentType() != null) {
            object.put("contentType", storageMetadata.getContentType());
        }
        if (storageMetadata.getContentEncoding() != null) {
            object.put("contentEncoding", storageMetadata.getContentEncoding());
        }
        if (storageMetadata.getContentLanguage() != null) {
            object.put("contentLanguage", storageMetadata.getContentLanguage());
        }
        if (storageMetadata.getCacheControl() != null) {
            object.put("cacheControl", storageMetadata.getCacheControl());
        }
        if (storageMetadata.getBucket() != null) {
            object.put("bucket", storageMetadata.getBucket());
        }
        if (storageMetadata.getDownloadUrl() != null) {
            object.put("downloadUrl", storageMetadata.getDownloadUrl());
        }
        if (storageMetadata.getGeneration() != null) {
            object.put("generation", storageMetadata.getGeneration());
        }
        if (storageMetadata.getMetadataGeneration() != null) {
            object.put("metadataGeneration", storageMetadata.getMetadataGeneration());
        }
        if (storageMetadata.getMd5Hash() != null) {
            object.put("md5Hash", storageMetadata.getMd5Hash());
        }

		// Custom metadata is split into a keys array and a values object so objectToMetadata can
		// walk the array and look each key up; e.g. owner=x gives keys ["owner"] and values
		// {owner: "x"}.
		JSONObject customValues = new JSONObject();
        JSONArray customKeys = new JSONArray();
		Set<String> keys = storageMetadata.getCustomMetadataKeys();
		for ( String key : keys) {
            customKeys.put(key);
			customValues.put(key, storageMetadata.getCustomMetadata(key));
		}
        // Both are written even with no custom metadata, as an empty array and an empty object.
        object.put("keys", customKeys);
        object.put("values", customValues);

        return object;
    }
}
