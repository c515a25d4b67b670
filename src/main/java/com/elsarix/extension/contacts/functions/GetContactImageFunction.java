/*
 * Loads a contact's photo and returns it to ActionScript as bitmap data. ContactsImageHelper opens
 * a photo stream for the contact id through the activity's ContentResolver, BitmapFactory decodes
 * it, and FREImageUtils converts the Bitmap. A null result covers several cases: ctx.v is false,
 * there is no stream, the data cannot be decoded, or an exception was handled.
 */
package com.elsarix.extension.contacts.functions;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.ContactsImageHelper;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.FREImageUtils;

import java.io.InputStream;

public class GetContactImageFunction implements FREFunction 
{
	
	public static String TAG = GetContactDetailsFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREObject result = null;
	         
        try
        {
        	ContactsContext ctx = (ContactsContext) context;
            if (ctx.v)
            {
                int contactId = args[0].getAsInt();
            	ContentResolver resolver = context.getActivity().getContentResolver();
            	InputStream is = ContactsImageHelper.openPhoto( contactId, resolver );
            	// A null stream skips decoding and leaves the result null.
            	if (is != null)
            	{
                	Bitmap image = BitmapFactory.decodeStream(is);
                	// decodeStream returns null when the bytes are not a decodable image.
                	if (image != null)
                	{
                		result = FREImageUtils.bitmapToFREBitmapData( image );
                	}
            	}
            }
        }
        catch ( Exception e )
        {
         	Errors.handleException( context, e );
        }
         
		return result;
	}

}
