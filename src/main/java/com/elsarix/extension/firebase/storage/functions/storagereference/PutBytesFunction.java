/*
 * Copies the AIR byte array in args[1] into a Java array and turns args[2] into StorageMetadata.
 * It then hands both to putBytes on the controller of the reference named by args[0] and returns
 * the upload identifier that putBytes yields. The result is empty when ctx.v is false or no
 * reference matches; exceptions are reported through FREUtils.handleException(e).
 */
package com.elsarix.extension.firebase.storage.functions.storagereference;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.firebase.storage.StorageContext;
import com.elsarix.extension.firebase.storage.controller.StorageReferenceController;
import com.elsarix.extension.firebase.storage.util.StorageFREUtils;
import com.google.firebase.storage.StorageMetadata;

public class PutBytesFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			StorageContext ctx = (StorageContext)context;
			String uploadIdentifier = "";
			if ( ctx.v )
			{
				String identifier = args[0].getAsString();
				FREByteArray data = (FREByteArray)args[1];
				// The metadata is built and the bytes are copied before the reference lookup, so
				// this work is done even for an unknown identifier.
				StorageMetadata metadata = StorageFREUtils.objectToMetadata( args[2] );

				// A FREByteArray must be acquired before its length and buffer are read, and
				// released before other FRE calls are made.
				data.acquire();
				// getLength returns a long, so it is cast to int; for example, a 1024-byte
				// ByteArray gives a 1024-element array, which ByteBuffer.get fills completely.
				byte bytes[] = new byte[(int)data.getLength()];
				data.getBytes().get( bytes );
				data.release();

				StorageReferenceController ref = ctx.controller().getReferenceByIdentifier( identifier );
				if ( ref != null) {
					uploadIdentifier = ref.putBytes( bytes, metadata );
				}
			}
			result = FREObject.newObject( uploadIdentifier );
		}
		catch (Exception e)
		{
			FREUtils.handleException( e );
		}
		return result;
	}

}
