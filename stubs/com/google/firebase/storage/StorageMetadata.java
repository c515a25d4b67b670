// Stand-in for Firebase Storage's StorageMetadata (not served here): what an upload sets (content
// fields, custom metadata) and what the stored object gives (size, times, name, path, bucket, md5
// hash, generations, download url).
package com.google.firebase.storage;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class StorageMetadata
{
	String cacheControl, contentDisposition, contentEncoding, contentLanguage, contentType;
	final Map<String, String> custom = new LinkedHashMap<String, String>();

	long sizeBytes, creationTimeMillis, updatedTimeMillis;
	String name, path, bucket, md5Hash, generation, metadataGeneration;
	Uri downloadUrl;

	public String getCacheControl() { return cacheControl; }
	public String getContentDisposition() { return contentDisposition; }
	public String getContentEncoding() { return contentEncoding; }
	public String getContentLanguage() { return contentLanguage; }
	public String getContentType() { return contentType; }
	public Set<String> getCustomMetadataKeys() { return custom.keySet(); }
	public String getCustomMetadata( String key ) { return custom.get( key ); }

	public long getSizeBytes() { return sizeBytes; }
	public long getCreationTimeMillis() { return creationTimeMillis; }
	public long getUpdatedTimeMillis() { return updatedTimeMillis; }
	public String getName() { return name; }
	public String getPath() { return path; }
	public String getBucket() { return bucket; }
	public String getMd5Hash() { return md5Hash; }
	public String getGeneration() { return generation; }
	public String getMetadataGeneration() { return metadataGeneration; }
	public Uri getDownloadUrl() { return downloadUrl; }

	public static class Builder
	{
		private final StorageMetadata metadata = new StorageMetadata();

		public Builder setCacheControl( String value ) { metadata.cacheControl = value; return this; }
		public Builder setContentDisposition( String value ) { metadata.contentDisposition = value; return this; }
		public Builder setContentEncoding( String value ) { metadata.contentEncoding = value; return this; }
		public Builder setContentLanguage( String value ) { metadata.contentLanguage = value; return this; }
		public Builder setContentType( String value ) { metadata.contentType = value; return this; }
		public Builder setCustomMetadata( String key, String value ) { metadata.custom.put( key, value ); return this; }

		public StorageMetadata build()
		{
			return metadata;
		}
	}
}
