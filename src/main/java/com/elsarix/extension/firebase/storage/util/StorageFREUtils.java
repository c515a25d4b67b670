/*
 * Builds a Firebase StorageMetadata from an object passed through the native bridge, copying five
 * standard text fields and any custom key/value pairs.
 */
package com.elsarix.extension.firebase.storage.util;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.google.firebase.storage.StorageMetadata;

public class StorageFREUtils {
    public static final String TAG = StorageFREUtils.class.getSimpleName();

    /**
     * Returns null for a null object; otherwise the built metadata, with errors from the standard
     * fields propagating to the caller.
     */
    public static StorageMetadata objectToMetadata( FREObject object ) throws Exception {
        StorageMetadata metadata = null;
        if (object != null) {
        	StorageMetadata.Builder builder = new StorageMetadata.Builder();
            // Each standard field is set only when its property is non-null, so omitted fields
            // stay unset on the builder.
            if (object.getProperty("cacheControl") != null) {
                builder.setCacheControl(object.getProperty("cacheControl").getAsString());
            }
            if (object.getProperty("contentDisposition") != null) {
                builder.setContentDisposition(object.getProperty("contentDisposition").getAsString());
            }
            if (object.getProperty("contentEncoding") != null) {
                builder.setContentEncoding(object.getProperty("contentEncoding").getAsString());
            }
            if (object.getProperty("contentLanguage") != null) {
                builder.setContentLanguage(object.getProperty("contentLanguage").getAsString());
            }
            if (object.getProperty("contentType") != null) {
                builder.setContentType(object.getProperty("contentType").getAsString());
            }

            try {
                // Custom metadata arrives as a keys array plus a values object indexed by those
                // keys, the layout metadataToObject writes; e.g. keys ["a"] with values {a: "1"}
                // yields setCustomMetadata("a", "1").
                String[] keys = FREUtils.GetObjectAsArrayOfStrings( (FREArray) object.getProperty("keys") );
                for (int i = 0; i < keys.length; i++) {
                    String value = object.getProperty("values").getProperty(keys[i] ).getAsString();
                    FREUtils.log( TAG, "setCustomMetadata( %s, %s )", keys[i], value );
                    builder.setCustomMetadata( keys[i], value );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            metadata = builder.build();

        }
        return metadata;
    }



}
