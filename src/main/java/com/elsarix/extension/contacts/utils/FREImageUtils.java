package com.elsarix.extension.contacts.utils;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;

import java.nio.ByteOrder;

public class FREImageUtils
{
	
	/**
	 * Copies the bitmap's pixels into a new BitmapData of the same size; each pixel is written as
	 * a 32-bit ARGB value in the device's byte order, as BitmapData holds it.
	 */
	public static FREBitmapData bitmapToFREBitmapData( Bitmap bitmap ) throws Exception
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels( pixels, 0, width, 0, 0, width, height );
		
		FREBitmapData bitmapData = FREBitmapData.newBitmapData( width, height, true, new Byte[] { 0, 0, 0, 0 } );
		bitmapData.acquire();
		try
		{
			bitmapData.getBits().order( ByteOrder.nativeOrder() ).asIntBuffer().put( pixels );
		}
		finally
		{
			bitmapData.release();
		}
		return bitmapData;
	}
	
}
